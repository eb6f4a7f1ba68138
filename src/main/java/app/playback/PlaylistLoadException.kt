/*
 * Records the URL of a failed playlist load and whether it was media or master.
 */
package app.playback

class PlaylistLoadException(
    val failedUrl: String,
    val mediaPlaylist: Boolean,
    cause: Throwable
) : IllegalStateException(
    "preloadMediaList ${if (mediaPlaylist) "media" else "master"} playlist failed url=$failedUrl",
    cause
)
