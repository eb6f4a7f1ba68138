/*
 * Builds media sources from a URL or a local file. createMediaSource2 produces a plain source from
 * X_2.b_2, while the two HLS builders go through HlsMediaSource.Factory. The HLS builders turn the
 * input into a media item that carries the caller's metadata Bundle and, when given, a clipping
 * end value. Each attaches a fresh HlsEventTracker wired to the two optional listeners and the
 * playback-started provider. Their network reads use the client held by the PlaylistLoader, with a
 * fixed browser-style string passed to the HTTP factory.
 */
package app.playback

import A0.o_2
import B0.a_2
import J0.c_2
import J0.g_2
import T0.D_2
import T0.X_2
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.hls.PlaylistLoader
import v0.y_2
import java.io.File

class HlsMediaSourceFactory(
    private val context: Context,
    private val okhttpClientHolder: PlaylistLoader,
    private val playerEventListener: Function2<*, *, *>?,
    private val adEventListener: Function2<*, *, *>?,
    private val isPlaybackStartedProvider: () -> Boolean
) {

    /**
     * The data-source factory here is built from the context alone, so unlike the HLS builders
     * this path does not use the PlaylistLoader client; the url goes into the media item
     * unchanged.
     */
    fun createMediaSource2(url: String): D_2 {
        if (url.startsWith("file://")) {
            val path = Uri.parse(url).path ?: ""
            val file = File(path)
            file.exists()
            file.length()
            file.getPath()
        }

        val dataSourceFactory =
            o_2.a_2(context)
        val progressiveFactory =
            X_2.b_2(dataSourceFactory)

        val mediaItem = y_2.c_2()
            .k(url)
            .a()

        return progressiveFactory.g(mediaItem)
    }

    fun createHlsMediaSource(
        url: String,
        metadata: Bundle?,
        clippingEndMs: Long? = null
    ): HlsMediaSource {

        val mediaItemBuilder = y_2.c_2()
            .k(url)
            .i(metadata)

        // The end value is wrapped in a d_2 configuration and attached only when it is non-null,
        // so a null clippingEndMs leaves the builder without that configuration.
        clippingEndMs?.let { end ->
            mediaItemBuilder.b(
                y_2.d_2.a_2()
                    .n(end)
                    .g()
            )
        }

        val mediaItem = mediaItemBuilder.a()
        val dataSourceFactory = createDataSourceFactory()
        val mediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory)
        // A new tracker is made for each source, so separate sources never share one tracker
        // object.
        val listener = HlsEventTracker(
            playerEventListener,
            adEventListener,
            isPlaybackStartedProvider
        )

        return mediaSourceFactory
            .d(listener)
            .g(mediaItem)
    }

    /**
     * Uses a file Uri instead of a URL string and passes application/x-mpegURL to the builder
     * explicitly. It also wraps the HTTP factory together with the context through o_2.a_2, where
     * createDataSourceFactory wraps it in c_2.
     */
    fun createHlsMediaSourceFromFile(
        file: File,
        metadata: Bundle?,
        clippingEndMs: Long? = null
    ): HlsMediaSource {
        val fileUri = Uri.fromFile(file)

        val mediaItemBuilder = y_2.c_2()
            .j(fileUri)
            .i(metadata)
            .f("application/x-mpegURL")

        if (clippingEndMs != null) {
            mediaItemBuilder.b(
                y_2.d_2.a_2()
                    .n(clippingEndMs)
                    .g()
            )
        }

        val mediaItem = mediaItemBuilder.a()

        val client = okhttpClientHolder.client
        val okHttpDataSourceFactory = a_2.b_2(client)
        okHttpDataSourceFactory.c(
            "Mozilla/5.0 (Linux; Android 10; Pixel 4 XL) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/80.0.3987.87 Mobile Safari/537.36"
        )

        val dataSourceFactory =
            o_2.a_2(context, okHttpDataSourceFactory)
        val mediaSourceFactory = HlsMediaSource.Factory(dataSourceFactory)
        val listener = HlsEventTracker(
            playerEventListener,
            adEventListener,
            isPlaybackStartedProvider
        )

        val mediaSource = mediaSourceFactory
            .d(listener)
            .g(mediaItem)

        return mediaSource
    }

    /**
     * Every call builds a new HTTP factory from the shared client; createHlsMediaSource gets its
     * data sources from here, while the file variant builds its own.
     */
    fun createDataSourceFactory(): g_2 {
        val client = okhttpClientHolder.client

        val okHttpFactory = a_2.b_2(client)

        okHttpFactory.c(
            "Mozilla/5.0 (Linux; Android 10; Pixel 4 XL) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/80.0.3987.87 Mobile Safari/537.36"
        )

        return c_2(okHttpFactory)
    }

    companion object
}
