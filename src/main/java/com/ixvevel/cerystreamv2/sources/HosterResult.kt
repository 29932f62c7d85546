/*
 * Immutable, Java-serializable record of one link with its host name, display name, language and
 * quality.
 */
package com.ixvevel.cerystreamv2.sources

import java.io.Serializable

data class HosterResult(
    val url: String,
    val hostname: String,
    val name: String,
    val lang: String,
    val quality: String,
    val pageUrl: String = "",
    val source: String = ""
): Serializable
