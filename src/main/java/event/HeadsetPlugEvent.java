package event;

/**
 * The Bluetooth permission that starting playback on a headset or Bluetooth connection needs is
 * now held: Bluetooth auto start is turned on and the plug listener set up again.
 */
public class HeadsetPlugEvent {
}
