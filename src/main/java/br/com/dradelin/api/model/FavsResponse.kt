/*
 * Both listing and toggling favorites return this list, with an authed flag.
 */
package br.com.dradelin.api.model

data class FavsResponse(
    val favs: List<FavProduct> = emptyList(),
    val authed: Boolean = false,
)
