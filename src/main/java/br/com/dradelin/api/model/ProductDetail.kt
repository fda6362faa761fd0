/*
 * Holds one product's full detail as a Gson target; @SerializedName maps snake_case JSON keys such
 * as price_old and shop_name onto camelCase properties.
 */
package br.com.dradelin.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also provides a no-argument constructor.
 */
data class ProductDetail(
    val id: Long = 0,
    val title: String = "",
    val image: String = "",
    val price: Double = 0.0,
    @SerializedName("price_old") val priceOld: Double = 0.0,
    val discount: Int = 0,
    val rating: Double = 0.0,
    val sales: Int = 0,
    @SerializedName("shop_name") val shopName: String = "",
    val url: String = "",
    @SerializedName("best_price") val bestPrice: Boolean = false,
    val description: String = "",
    val series: PriceSeries? = null,
    val related: List<Product> = emptyList()
)
