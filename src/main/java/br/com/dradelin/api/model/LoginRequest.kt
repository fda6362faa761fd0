package br.com.dradelin.api.model

// Body do POST /api/auth/login.
data class LoginRequest(
    val email: String,
    val password: String,
)
