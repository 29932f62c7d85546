/*
 * Static helpers that wrap Android's MediaParser and ActivityManager calls. Most of them pass a
 * fixed parameter key and a value to MediaParser.setParameter, several of them under the
 * ts-specific key prefix. One helper runs advance, and one reads the process exit history. The
 * receiver is always the first argument, and each helper does one platform call.
 */
package app.ui;

public abstract class MediaParserUtils {
    public static void setIgnoreAacStream(android.media.MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreAacStream", bool);
    }

    public static void setIgnoreAvcStream(android.media.MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreAvcStream", bool);
    }

    public static void setOverrideInBandCaptionDeclarations(android.media.MediaParser mediaParser, Boolean bool) {
        // This key spells mediaParser with a capital P, as does exposeCaptionFormats below, unlike
        // the other keys here.
        mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", bool);
    }

    public static java.util.List getProcessExitReasons(android.app.ActivityManager activityManager, String str) {
        // A pid of 0 matches any process of the package, and the list holds at most the five most
        // recent exit records.
        return activityManager.getHistoricalProcessExitReasons(str, 0, 5);
    }

    public static void setHlsMode(android.media.MediaParser mediaParser) {
        // This sets the transport-stream mode parameter to the string hls.
        mediaParser.setParameter("android.media.mediaparser.ts.mode", "hls");
    }

    public static void advanceParser(android.media.MediaParser mediaParser, android.media.MediaParser.SeekableInputReader seekableInputReader) throws java.io.IOException {
        // Any IOException from reading the input propagates to the caller. The boolean that
        // advance returns is dropped.
        mediaParser.advance(seekableInputReader);
    }

    public static void setEagerlyExposeTrackType(android.media.MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", bool);
    }

    public static void setExposeCaptionFormats(android.media.MediaParser mediaParser, Object obj) {
        // The value is passed as Object, not Boolean, unlike the other setters.
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", obj);
    }

    public static void setIgnoreTimestampOffset(android.media.MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaparser.ignoreTimestampOffset", bool);
    }

    public static void setIgnoreSpliceInfoStream(android.media.MediaParser mediaParser, Boolean bool) {
        mediaParser.setParameter("android.media.mediaparser.ts.ignoreSpliceInfoStream", bool);
    }
}
