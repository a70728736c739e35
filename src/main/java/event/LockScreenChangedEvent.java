package event;

/**
 * The lock screen was turned on or off outside the settings screen; the settings switch follows.
 */
public class LockScreenChangedEvent {
}
