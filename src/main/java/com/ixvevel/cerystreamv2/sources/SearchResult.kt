/*
 * Serializable search hit holding title, link and thumbnail; year defaults to 0 when omitted.
 */
package com.ixvevel.cerystreamv2.sources

import java.io.Serializable

data class SearchResult(
    val title: String,
    val url: String,
    val thumb: String,
    val year: Int = 0
): Serializable
