package app.ui;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

/**
 * It queries the same decoder list as Media3's default selector and returns it reordered by
 * CollectionUtils.x2. A query failure propagates to the player.
 */
public final class DecoderInfoSelector implements MediaCodecSelector {
	@Override
	public final List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
			throws MediaCodecUtil.DecoderQueryException {
		List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
		return app.collections.CollectionUtils.sortedWith(decoderInfos, new androidx.recyclerview.widget.ItemComparator(8));
	}
}
