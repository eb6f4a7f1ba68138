package app.hls

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** A playlist refused with a reject code asks Dart for a token; the next request carries it. */
@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun client(onGetAuthToken: ((AuthResult) -> Unit) -> Unit): OkHttpClient {
        // As PlaylistLoader builds it: the playlist cache first, then the auth interceptor.
        val cache = AdSkipper()
        return OkHttpClient.Builder().addInterceptor(cache).addInterceptor(AuthInterceptor(cache, onGetAuthToken)).build()
    }

    @Test
    fun aRejectedPlaylistGetsANewTokenFromDartAndTheRetryIsServed() {
        var asked = 0
        val client = client { callback ->
            asked++
            callback(AuthResult.Success("tok-2"))
        }
        val url = server.baseUrl() + "/hls/QRR/playlist.m3u8"
        client.newCall(Request.Builder().url(url).build()).execute().use { first ->
            assertEquals(403, first.code)
        }
        assertEquals(1, asked)
        client.newCall(Request.Builder().url(url).build()).execute().use { retry ->
            assertEquals(200, retry.code)
            assertTrue(retry.body!!.string().startsWith("#EXTM3U"))
        }
        assertEquals(1, asked)
    }

    @Test
    fun noTokenInTimeEndsTheRequestAsTimedOut() {
        val client = client { callback -> callback(AuthResult.TimedOut) }
        try {
            client.newCall(Request.Builder().url(server.baseUrl() + "/hls/QRR/playlist.m3u8").build()).execute()
            fail("expected an auth failure")
        } catch (e: IOException) {
            assertTrue(e is AuthException)
            assertEquals("getAuthToken timed out after 6s on Android", e.message)
            assertEquals(listOf("auth_refresh_failed"), (e as AuthException).headers!!["X-Solvolor-Reject-Code"])
        }
    }
}
