/*
 * Checks the API client's cookie handling. One test follows a session cookie through login and
 * clearCookies, using getFavs().authed as the probe. The other saves cookies into a
 * PersistentCookieJar from a second thread while reading from it, to see whether a read ever loses
 * a cookie saved earlier.
 */
package br.com.dradelin

import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.LoginRequest
import br.com.dradelin.utils.PersistentCookieJar
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

class ApiClientTest : AppTest() {

    @Test
    fun theSessionCookieGoesWithLaterRequestsUntilCleared() = runBlocking {
        signupOnServer("cookie@test.example", "Caio")
        assertFalse(ApiClient.api.getFavs().authed)
        assertEquals("Caio", ApiClient.api.login(LoginRequest("cookie@test.example", "segredo1")).name)
        assertTrue(ApiClient.api.getFavs().authed)
        ApiClient.clearCookies()
        assertFalse(ApiClient.api.getFavs().authed)
    }

    @Test
    fun theSessionCookieStaysForOneCallWhileAnotherSavesItsCookies() {
        val jar = PersistentCookieJar(app)
        val url = backend.url.toHttpUrl()
        // Every cookie uses the same url, so the jar holds this host's session plus a seen cookie
        // whose value keeps changing.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "session=abc")!!))
        val saver = thread { repeat(2_000) { jar.saveFromResponse(url, listOf(Cookie.parse(url, "seen=$it")!!)) } }
        var missing = 0
        // Reads on this thread race the saver's 2,000 writes; each read without the session cookie
        // is counted, and any count above zero fails.
        while (saver.isAlive) if (jar.loadForRequest(url).none { it.name == "session" }) missing++
        saver.join()
        assertEquals(0, missing)
    }
}
