package app.ui

/** Orders offered by the poster sort bar; [label] is the text of each option. */
enum class SortMode(val label: String) {
    ALPHABETICAL("A → Z"),
    YEAR("Année"),
}
