package ui

/**
 * Outcome of one voice input: the recognised text, or nothing when the user cancelled.
 */
sealed class VoiceResult {
    data class Success(val text: String) : VoiceResult()

    object Cancelled : VoiceResult()
}
