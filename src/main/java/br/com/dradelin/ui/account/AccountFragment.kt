/*
 * Shows the account screen, switching between a logged-in group that greets the user and a
 * logged-out group with login and signup buttons, based on the view model's session state.
 * refreshView reads that state when the view is created, on every resume, and when the view model
 * reports a logout. The binding exists only between onCreateView and onDestroyView.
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
import br.com.dradelin.databinding.FragmentAccountBinding
import br.com.dradelin.utils.hide
import br.com.dradelin.utils.show

class AccountFragment : Fragment() {

    private var _binding: FragmentAccountBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so use it only while the view exists.
     */
    private val binding get() = _binding!!
    private val viewModel: AccountViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshView()

        binding.btnLogin.setOnClickListener {
            findNavController().navigate(R.id.action_account_to_login)
        }

        binding.btnSignup.setOnClickListener {
            findNavController().navigate(R.id.action_account_to_signup)
        }

        binding.btnLogout.setOnClickListener {
            // Logout runs asynchronously, so the screen changes only when loginState becomes
            // LoggedOut below.
            viewModel.logout()
        }

        // Only LoggedOut causes a redraw here; Loading, Success and Error leave the view
        // unchanged.
        viewModel.loginState.observe(viewLifecycleOwner) { state ->
            if (state is LoginState.LoggedOut) refreshView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the login or signup screens resumes this fragment, so the groups
        // reflect any session saved there.
        refreshView()
    }

    private fun refreshView() {
        if (viewModel.isLoggedIn) {
            binding.groupLoggedIn.show()
            binding.groupLoggedOut.hide()
            binding.tvUserName.text = getString(R.string.hello_user, viewModel.userName)
        } else {
            binding.groupLoggedIn.hide()
            binding.groupLoggedOut.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }
}
