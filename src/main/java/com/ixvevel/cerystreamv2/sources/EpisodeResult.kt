/*
 * Immutable, Java-serializable record of one episode: its title, season and episode numbers, link
 * and source.
 */
package com.ixvevel.cerystreamv2.sources

import java.io.Serializable

data class EpisodeResult(
    val title: String,
    val episodeNumber: Int,
    val seasonNumber: Int,
    val url: String,
    val source: String,
    val seriesTitle: String = "",
    val seasonTitle: String = ""
): Serializable
