/*
 * Product record read from snake_case JSON by Gson and passed between Android components as a
 * Parcelable.
 */
package br.com.dradelin.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code; all-default parameters yield a no-arg constructor, so JSON
 * fields that are absent keep these defaults.
 */
@Parcelize
data class Product(
    val id         : Long    = 0L,
    val title      : String  = "",
    val image      : String  = "",
    val price      : Double  = 0.0,
    @SerializedName("price_old") val priceOld : Double  = 0.0,
    val discount   : Int     = 0,
    val rating     : Double  = 0.0,
    val sales      : Int     = 0,
    @SerializedName("shop_name") val shopName : String  = "",
    val url        : String  = "",
    @SerializedName("best_price") val bestPrice: Boolean = false,
) : Parcelable
