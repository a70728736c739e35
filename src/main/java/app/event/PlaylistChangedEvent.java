package app.event;

/**
 * A playlist was created, renamed or removed; the playlist tab reloads.
 */
public class PlaylistChangedEvent {
}
