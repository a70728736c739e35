package event;

/**
 * Asks the screens to refresh state that depends on settings or purchases.
 */
public class RefreshEvent {
}
