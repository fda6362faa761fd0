/*
 * Login and signup both return this: an ok flag, optional name or error.
 */
package br.com.dradelin.api.model

data class AuthResponse(
    val ok: Boolean = false,
    val name: String? = null,
    val error: String? = null,
)
