package app.ui

import android.media.ToneGenerator
import kotlin.enums.EnumEntries
import kotlin.enums.enumEntries

/**
 * Sounds offered for the update alert. [key] is what the preferences store; [label] is shown in the
 * picker and the settings screens; [tone] is the system tone that plays it (no audio files ship).
 */
enum class AlertSound(@JvmField val key: String, @JvmField val label: String, @JvmField val tone: Int) {
    BIRDS("birds", "Oiseaux", ToneGenerator.TONE_CDMA_HIGH_SS_2),
    CHIME("chime", "Carillon", ToneGenerator.TONE_PROP_ACK),
    BELL("bell", "Cloche", ToneGenerator.TONE_SUP_RINGTONE),
    BEEP("beep", "Bip", ToneGenerator.TONE_PROP_BEEP);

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
