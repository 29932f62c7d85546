/*
 * Static wrappers, each around one Android media API call: MediaFormat lookups with fallback
 * values, creating a performance point or a media session, getting the downloads collection URI,
 * and setting the audio capture policy.
 */
package app.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public abstract class MediaApiHelper {
    public static float getPixelAspectRatio(MediaFormat format) {
        // Returns 1.0, meaning square pixels, when the format has no pixel aspect ratio key.
        return format.getFloat("pixel-width-height-ratio-float", 1.0F);
    }

    public static int getCaptionServiceNumber(MediaFormat format) {
        // Returns -1 when the format carries no caption service number.
        return format.getInteger("caption-service-number", -1);
    }

    public static long getSubsampleOffsetUs(MediaFormat format) {
        // Returns Long.MAX_VALUE when the format has no subsample offset.
        return format.getLong("subsample-offset-us-long", Long.MAX_VALUE);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static MediaSession createMediaSession(Context context, String tag, Bundle sessionInfo) {
        return new MediaSession(context, tag, sessionInfo);
    }

    public static Uri getDownloadsContentUri() {
        // external_primary is the MediaStore volume name for primary shared storage.
        return MediaStore.Downloads.getContentUri("external_primary");
    }

    public static void setCapturePolicy(AudioAttributes.Builder builder, int policy) {
        builder.setAllowedCapturePolicy(policy);
    }

    public static void noOp() {
    }
}
