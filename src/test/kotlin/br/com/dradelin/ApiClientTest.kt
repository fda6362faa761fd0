package br.com.dradelin

import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.LoginRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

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
}
