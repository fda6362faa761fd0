/*
 * States of a login or sign-up request; renderLoginState acts on Loading, Success and Error.
 */
package br.com.dradelin.ui.account

// Estado do login/cadastro exposto por AccountViewModel.
sealed class LoginState {
    object Idle : LoginState()
    object Loading : LoginState()
    data class Success(val name: String) : LoginState()
    data class Error(val message: String) : LoginState()
    object LoggedOut : LoginState()
}
