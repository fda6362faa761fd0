/*
 * Runs login, signup and logout against the API and publishes their progress as LoginState through
 * loginState. Login status and user name are read straight from SessionManager. Login and signup
 * set Loading, then call the API in a viewModelScope coroutine. A response with ok true and a name
 * is saved to the session and reported as Success. Anything else becomes an Error carrying the
 * server's message or a fixed Portuguese fallback.
 */
package br.com.dradelin.ui.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.ApiService
import br.com.dradelin.api.model.AuthResponse
import br.com.dradelin.api.model.LoginRequest
import br.com.dradelin.api.model.SignupRequest
import br.com.dradelin.utils.SessionManager
import com.google.gson.Gson
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AccountViewModel(app: Application) : AndroidViewModel(app) {

    private val api: ApiService = ApiClient.api
    private val session  = SessionManager.getInstance(app)
    private val gson     = Gson()

    private val _loginState = MutableLiveData<LoginState>(LoginState.Idle)
    val loginState: LiveData<LoginState> = _loginState

    /**
     * Getters read the session on each access, so they reflect saveLogin or logout immediately.
     */
    val isLoggedIn get() = session.isLoggedIn
    val userName   get() = session.userName

    fun login(email: String, password: String) {
        // Set before launching so observers see Loading at once, before the network call starts.
        _loginState.value = LoginState.Loading
        viewModelScope.launch {
            try {
                val resp = api.login(LoginRequest(email.trim(), password))
                // A response of ok true with a null name counts as failure and shows resp.error or
                // "Erro no login.".
                if (resp.ok && resp.name != null) {
                    // The trimmed email is stored, matching what was sent to the server.
                    session.saveLogin(resp.name, email.trim())
                    _loginState.value = LoginState.Success(resp.name)
                } else {
                    _loginState.value = LoginState.Error(resp.error ?: "Erro no login.")
                }
            } catch (e: HttpException) {
                // A failing HTTP response whose JSON body has an error field shows that text. An
                // empty or unparsable body falls back to this message.
                val msg = parseHttpError(e) ?: "E-mail ou senha inválidos."
                _loginState.value = LoginState.Error(msg)
            } catch (e: Exception) {
                // Any non-HTTP exception, such as an I/O failure, is reported as a connection
                // problem.
                _loginState.value = LoginState.Error("Sem conexão. Tente novamente.")
            }
        }
    }

    fun signup(name: String, email: String, password: String) {
        _loginState.value = LoginState.Loading
        viewModelScope.launch {
            try {
                val resp = api.signup(SignupRequest(email.trim(), password, name.trim()))
                if (resp.ok && resp.name != null) {
                    session.saveLogin(resp.name, email.trim())
                    _loginState.value = LoginState.Success(resp.name)
                } else {
                    _loginState.value = LoginState.Error(resp.error ?: "Erro no cadastro.")
                }
            } catch (e: HttpException) {
                val msg = parseHttpError(e) ?: "Erro ao criar conta. Tente novamente."
                _loginState.value = LoginState.Error(msg)
            } catch (e: Exception) {
                _loginState.value = LoginState.Error("Sem conexão. Tente novamente.")
            }
        }
    }

    private fun parseHttpError(e: HttpException): String? {
        return try {
            // OkHttp's errorBody can be read only once; a missing body returns null so the
            // caller's fallback applies.
            val body = e.response()?.errorBody()?.string() ?: return null
            // A parse failure is caught below and also yields null.
            gson.fromJson(body, AuthResponse::class.java)?.error
        } catch (_: Exception) { null }
    }

    fun logout() {
        viewModelScope.launch {
            // The local session is cleared even if the server call fails
            try { api.logout() } catch (_: Exception) { }
            // The session is cleared before LoggedOut is posted, so observers that call
            // refreshView already see isLoggedIn as false.
            session.logout()
            ApiClient.clearCookies()
            _loginState.value = LoginState.LoggedOut
        }
    }
}
