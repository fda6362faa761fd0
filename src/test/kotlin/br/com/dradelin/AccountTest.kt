/*
 * Drives the account screens end to end through MainActivity against the test backend. Users are
 * first created with signupOnServer, then the UI's login, signup and logout run by typing into
 * fields and tapping buttons. Each tap is followed by settle so fragment transactions finish, and
 * anything that waits on a network reply goes through waitUntil. Results are checked in three
 * places: the text on screen and the navigation destination, the SessionManager flag, and whether
 * the server still treats the cookie as logged in, read through getFavs().authed.
 */
package br.com.dradelin

import android.view.View
import android.widget.EditText
import br.com.dradelin.api.ApiClient
import br.com.dradelin.utils.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    /**
     * Clicks the bottom navigation item whose id is the account destination, then lets the
     * navigation transaction run.
     */
    private fun openAccount(a: MainActivity) {
        a.findViewById<View>(R.id.accountFragment).performClick()
        settle()
    }

    /**
     * Each pair is a view id and the text to put in it; an id missing from the current screen
     * fails on the null view.
     */
    private fun type(a: MainActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }

    private fun tap(a: MainActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun loginGreetsTheUserKeepsTheSessionAcrossARestartAndLogoutEndsIt() {
        signupOnServer("ana@test.example", "Ana")
        var main = launch()
        openAccount(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.groupLoggedOut).visibility)
        // On the logged-out Conta screen btnLogin only navigates; the next tap on the same id is
        // the login form's own button.
        tap(main, R.id.btnLogin)
        assertEquals(R.id.loginFragment, nav(main).currentDestination?.id)

        tap(main, R.id.btnLogin)
        // With empty fields the login is rejected locally with a toast, so no wait is needed.
        assertEquals(app.getString(R.string.error_fill_all_fields), ShadowToast.getTextOfLatestToast())
        type(main, R.id.etEmail to "ana@test.example", R.id.etPassword to "errada")
        tap(main, R.id.btnLogin)
        // A wrong password does reach the server, so its refusal comes back asynchronously and is
        // awaited.
        waitUntil("the server's refusal") { ShadowToast.getTextOfLatestToast() == "E-mail ou senha incorretos." }

        type(main, R.id.etPassword to "segredo1")
        tap(main, R.id.btnLogin)
        waitUntil("the greeting back on Conta") { screen(main).contains("Olá, Ana!") }
        assertEquals(R.id.accountFragment, nav(main).currentDestination?.id)

        // The app starts again: the session and the server's cookie are still there.
        ApiClient.init(app)
        main = launch()
        openAccount(main)
        assertTrue(screen(main).contains("Olá, Ana!"))
        assertTrue(runBlocking { ApiClient.api.getFavs().authed })

        // Logout has to end both sides: the local session flag and the server's session, checked
        // by the two asserts after the view switches.
        tap(main, R.id.btnLogout)
        waitUntil("the logged-out view") { main.findViewById<View>(R.id.groupLoggedOut).visibility == View.VISIBLE }
        assertFalse(SessionManager.getInstance(app).isLoggedIn)
        assertFalse(runBlocking { ApiClient.api.getFavs().authed })
    }

    @Test
    fun signupChecksTheFormAndTheServerThenLogsIn() {
        signupOnServer("taken@test.example", "Outro")
        val main = launch()
        openAccount(main)
        tap(main, R.id.btnSignup)
        assertEquals(R.id.signupFragment, nav(main).currentDestination?.id)

        // The confirmation differs from the password, so the local mismatch check fires before the
        // taken e-mail is ever sent.
        type(main, R.id.etName to "Bia", R.id.etEmail to "taken@test.example",
            R.id.etPassword to "segredo1", R.id.etConfirmPassword to "outra")
        tap(main, R.id.btnSignup)
        assertEquals(app.getString(R.string.error_passwords_mismatch), ShadowToast.getTextOfLatestToast())

        type(main, R.id.etConfirmPassword to "segredo1")
        tap(main, R.id.btnSignup)
        // Only with matching passwords does the form reach the server, which rejects the e-mail
        // created by signupOnServer above.
        waitUntil("the server's refusal") { ShadowToast.getTextOfLatestToast() == "E-mail já cadastrado." }

        type(main, R.id.etEmail to "bia@test.example")
        tap(main, R.id.btnSignup)
        // A successful signup logs in directly and returns to Conta greeting the new name.
        waitUntil("the greeting back on Conta") { screen(main).contains("Olá, Bia!") }
        assertEquals(R.id.accountFragment, nav(main).currentDestination?.id)
        assertTrue(SessionManager.getInstance(app).isLoggedIn)
    }
}
