package event;

/**
 * The lock screen was turned on somewhere else; the settings switch follows.
 */
public class LockScreenChangedEvent {
}
