/*
 * Sign-up form that checks the fields are filled and the two passwords match, then calls
 * AccountViewModel.signup; state changes go through renderLoginState, so a success pops the back
 * stack as login does.
 */
package br.com.dradelin.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import br.com.dradelin.R
import br.com.dradelin.databinding.FragmentSignupBinding
import br.com.dradelin.utils.toast

/** Formulário de cadastro (nome, e-mail, senha e confirmação); no sucesso já fica logado. */
class SignupFragment : Fragment() {

    /**
     * Same binding lifecycle as LoginFragment: null outside the view's life.
     */
    private var _binding: FragmentSignupBinding? = null
    private val binding get() = _binding!!
    private val viewModel: AccountViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSignupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnSignup.setOnClickListener {
            val name = binding.etName.text.toString()
            val email = binding.etEmail.text.toString()
            val password = binding.etPassword.text.toString()
            // Checks run in order, so blank fields are reported before a mismatch; e.g. password
            // "abc" with confirmation "abd" shows the mismatch toast.
            when {
                // The password only has to be non-empty; the confirmation field is only compared.
                name.isBlank() || email.isBlank() || password.isEmpty() ->
                    requireContext().toast(getString(R.string.error_fill_all_fields))
                password != binding.etConfirmPassword.text.toString() ->
                    requireContext().toast(getString(R.string.error_passwords_mismatch))
                else -> viewModel.signup(name, email, password)
            }
        }
        // The observer ends with the view lifecycle.
        viewModel.loginState.observe(viewLifecycleOwner) { state ->
            renderLoginState(state, binding.progressBar, binding.btnSignup)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
