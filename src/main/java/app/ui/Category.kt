package app.ui

/** Wallpaper themes; the screensaver takes one image per category in this order. */
enum class Category {
    ANIMAUX,
    MER,
    MONTAGNES,
    FLEURS,
    VILLES,
    PAYSAGES,
}
