package event;

/**
 * The settings screen's name for HeadsetPlugEvent: the Bluetooth permission was granted.
 */
public class PermissionGrantedEvent extends HeadsetPlugEvent {
}
