package androidx.recyclerview.widget

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import app.cynovan.ActorResult
import app.cynovan.HosterFilter
import app.ui.SagaResult
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.sources.EpisodeResult
import com.ixvevel.cerystreamv2.sources.HosterResult
import com.ixvevel.cerystreamv2.sources.SeasonResult
import java.io.File
import java.util.Locale

/**
 * The sort orders handed to sortedWith, chosen by mode; both elements are cast to the type that
 * mode sorts.
 */
class ItemComparator(val mode: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (mode) {
        // Actors by name, case-insensitive.
        1, 2, 7 -> compareValues((a as ActorResult).name.lowercase(Locale.ROOT), (b as ActorResult).name.lowercase(Locale.ROOT))
        // Newest downloaded APK first.
        3 -> compareValues((b as File).lastModified(), (a as File).lastModified())
        4 -> compareValues((a as HistoryFilm).title.lowercase(Locale.ROOT), (b as HistoryFilm).title.lowercase(Locale.ROOT))
        // Films with a streamable (non-torrent) source first; the title score breaks ties.
        5, 6 -> compareValues((b as HistoryFilm).hasNative(), (a as HistoryFilm).hasNative())
        // Software decoders first: this selector is used once a hardware decoder has failed.
        8 -> compareValues(!(a as MediaCodecInfo).softwareOnly, !(b as MediaCodecInfo).softwareOnly)
        9 -> compareValues((a as SagaResult).name.lowercase(Locale.ROOT), (b as SagaResult).name.lowercase(Locale.ROOT))
        // The sort bar's two orders, as SortController applies them to short lists.
        10 -> compareValues((b as? HistoryFilm)?.year ?: 0, (a as? HistoryFilm)?.year ?: 0)
        11 -> compareValues((a as? HistoryFilm)?.title?.lowercase() ?: "", (b as? HistoryFilm)?.title?.lowercase() ?: "")
        13, 19 -> compareValues((a as EpisodeResult).episodeNumber, (b as EpisodeResult).episodeNumber)
        20, 21, 24 -> compareValues((a as SeasonResult).seasonNumber, (b as SeasonResult).seasonNumber)
        // Best language rank first (VFQ, then VFF/TRUEFRENCH, then French).
        25 -> compareValues(HosterFilter.languageRank(b as HosterResult), HosterFilter.languageRank(a as HosterResult))
        else -> 0
    }
}
