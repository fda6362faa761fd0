/*
 * Holds one offer's display data, commission, and start and end as Long values; type is the only
 * nullable field.
 */
package br.com.dradelin.api.model

data class ShopeeOffer(
    val name: String = "",
    val image: String = "",
    val url: String = "",
    val type: Int? = null,
    val commission: Double = 0.0,
    val start: Long = 0,
    val end: Long = 0,
    val discount: String = ""
)
