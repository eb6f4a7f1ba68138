/*
 * Keeps cookies from only the most recent response, replacing any earlier set, and returns them
 * only for a request whose URL equals that response's URL exactly.
 */
package app.hls

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SingleUrlCookieJar : CookieJar {
    private var storedUrl: HttpUrl? = null
    private var storedCookies: List<Cookie>? = null

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        storedUrl = url
        storedCookies = cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        if (storedUrl == url) return storedCookies ?: emptyList()
        return emptyList()
    }
}
