/*
 * Collects e-mail and password, checks that both are filled, and asks this fragment's
 * AccountViewModel to log in; renderLoginState turns each LoginState into spinner, button and
 * navigation changes, and SignupFragment reuses it.
 */
package br.com.dradelin.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import br.com.dradelin.R
import br.com.dradelin.databinding.FragmentLoginBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show
import br.com.dradelin.utils.toast

/** Formulário de login (e-mail e senha); no sucesso volta para a Conta. */
class LoginFragment : Fragment() {

    /**
     * Holds the binding only while the view exists; the binding getter throws if it is read after
     * onDestroyView clears it.
     */
    private var _binding: FragmentLoginBinding? = null
    private val binding get() = _binding!!
    private val viewModel: AccountViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnLogin.setOnClickListener {
            val email = binding.etEmail.text.toString()
            val password = binding.etPassword.text.toString()
            // The e-mail must contain non-space text, but the password only has to be non-empty,
            // so a password of spaces passes.
            if (email.isBlank() || password.isEmpty()) {
                requireContext().toast(getString(R.string.error_fill_all_fields))
            } else {
                viewModel.login(email, password)
            }
        }
        // Tied to the view lifecycle, so the observer ends with the view and is added again with
        // the next one.
        viewModel.loginState.observe(viewLifecycleOwner) { state ->
            renderLoginState(state, binding.progressBar, binding.btnLogin)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

/** Loading mostra o progresso; Success volta para a Conta; Error mostra a mensagem. */
internal fun Fragment.renderLoginState(state: LoginState, progress: View, button: View) {
    // While Loading, the button is disabled, which blocks a second submit.
    if (state is LoginState.Loading) progress.show() else progress.hide()
    button.isEnabled = state !is LoginState.Loading
    // Success pops the back stack; Idle and LoggedOut change only the spinner and the button.
    when (state) {
        is LoginState.Success -> findNavController().popBackStack()
        is LoginState.Error -> requireContext().toast(state.message)
        else -> {}
    }
}
