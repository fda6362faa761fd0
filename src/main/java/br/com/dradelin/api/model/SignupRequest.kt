package br.com.dradelin.api.model

// Body do POST /api/auth/signup.
data class SignupRequest(
    val email: String,
    val password: String,
    val name: String,
)
