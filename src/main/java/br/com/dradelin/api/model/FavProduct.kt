package br.com.dradelin.api.model

import com.google.gson.annotations.SerializedName

// Produto salvo em /api/favs.
data class FavProduct(
    val id: Long = 0L,
    val title: String = "",
    val image: String = "",
    val price: Double = 0.0,
    @SerializedName("price_old") val priceOld: Double = 0.0,
    val discount: Int = 0,
    val url: String = "",
)
