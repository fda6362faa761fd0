/*
 * Success flag with optional error text; defaults mean failure, no message.
 */
package br.com.dradelin.api.model

data class GenericResponse(
    val ok   : Boolean = false,
    val error: String? = null,
)
