/*
 * Serializable record of one season: title, link, number and source, with an optional series
 * title.
 */
package com.ixvevel.cerystreamv2.sources

import java.io.Serializable

data class SeasonResult(
    val title: String,
    val url: String,
    val seasonNumber: Int,
    val source: String,
    val seriesTitle: String = ""
): Serializable
