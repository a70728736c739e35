package app.event;

/**
 * Event: the equalizer should be brought into view, as a hint to switch it on is shown.
 */
public class ShowEqualizerEvent {
}
