package br.com.dradelin.api.model

// Body do POST /api/favs (toggle).
data class FavToggleRequest(
    val action: String = "toggle",
    val id: Long,
    val product: Product,
)
