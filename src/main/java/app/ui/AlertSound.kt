package app.ui

import kotlin.enums.EnumEntries
import kotlin.enums.enumEntries

/**
 * Sounds offered for the update alert. [key] is what the preferences store; [label] is shown in the
 * picker and the settings screens.
 */
enum class AlertSound(@JvmField val key: String, @JvmField val label: String) {
    BIRDS("birds", "Oiseaux"),
    CHIME("chime", "Carillon"),
    BELL("bell", "Cloche"),
    BEEP("beep", "Bip");

    val displayName: String
        get() = label

    companion object {
        /** The sounds in declaration order; the picker index is a position in this list. */
        @JvmField
        val sounds: EnumEntries<AlertSound> = enumEntries<AlertSound>()

        @JvmField
        val entries: EnumEntries<AlertSound> = sounds

        @JvmField
        val sources: EnumEntries<AlertSound> = sounds

        @JvmField
        val registry: Companion = this
    }
}
