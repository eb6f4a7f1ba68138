/*
 * Rebuilds playback from the last stored URL when the player reports a v_2 error whose j is 0,
 * then calls begin on the AdController. setLastUrl must have stored a non-null URL first, or
 * recovery does nothing.
 */
package app.playback

import D0.v_2
import D0.w_2
import v0.J_2

class StreamRecoveryHandler(
    private val mediaSourceFactory: HlsMediaSourceFactory,
    private val playerHelper: AdController
) {

    private var lastUrl: String? = null

    fun setLastUrl(url: String?) {
        this.lastUrl = url
    }

    /**
     * Other error types, a nonzero j, a null URL or a null player all leave the player untouched.
     * The replacement source comes from createMediaSource2, not the HLS builders.
     */
    fun recoverFromError(error: J_2, player: w_2?) {
        if (error is v_2 && error.j == 0) {
            val url = lastUrl
            if (url != null && player != null) {
                player.stop()
                player.r()

                val mediaSource = mediaSourceFactory.createMediaSource2(url)

                player.V0(mediaSource)
                player.k(2)
                player.f()
                player.h()

                player.a()
                player.x0()

                playerHelper.begin()
            }
        }
    }
}
