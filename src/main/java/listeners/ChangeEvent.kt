package listeners

/**
 * What a ChangeListener is told about: the thing that opens or closes.
 */
interface ChangeEvent
