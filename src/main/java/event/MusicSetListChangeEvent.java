package event;

import app.event.PlaylistChangedEvent;

/**
 * Playlists were deleted from the playlist edit screen; as a PlaylistChangedEvent it makes the
 * playlist tab reload.
 */
public class MusicSetListChangeEvent extends PlaylistChangedEvent {
}
