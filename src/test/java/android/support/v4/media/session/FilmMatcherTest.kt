package android.support.v4.media.session

import com.ixvevel.cerystreamv2.sources.SearchResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilmMatcherTest {
    @Test
    fun searchResultsFromSeveralSitesAreGroupedPerTitle() {
        val results = listOf(
            SearchResult("Matrix", "https://french-stream.one/films/12-matrix.html", "https://img.example/matrix.jpg", 1999),
            SearchResult("Inception", "https://french-stream.one/films/13-inception.html", "https://img.example/inception.jpg", 2010),
            SearchResult("Matrix", "https://cinestream.info/film/matrix", "https://img.example/matrix2.jpg", 1999),
        )
        val films = FilmMatcher.groupResults("matrix", results)
        assertEquals(listOf("Matrix", "Inception"), films.map { it.title })
        assertEquals(2, films[0].entries.size)
        assertEquals(setOf(results[0].url, results[2].url), films[0].entries.map { it.url }.toSet())
    }
}
