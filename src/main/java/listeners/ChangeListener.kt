package listeners

/**
 * Told when something opens or closes. onOpen returns true when it handled the opening.
 */
interface ChangeListener {
    fun onOpen(event: ChangeEvent): Boolean

    fun onClose(event: ChangeEvent, closing: Boolean)
}
