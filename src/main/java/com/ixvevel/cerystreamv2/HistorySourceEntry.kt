package com.ixvevel.cerystreamv2

import java.io.Serializable

/** Une entrée d'historique : l'URL de la page et le nom de sa source. */
data class HistorySourceEntry(
    val url: String,
    val source: String,
) : Serializable {
    val pageUrl: String get() = url
    val name: String get() = source
}
