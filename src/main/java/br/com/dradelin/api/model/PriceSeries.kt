/*
 * Price history as short-keyed points with min and max; Gson maps the snake_case min_date and
 * at_low keys.
 */
package br.com.dradelin.api.model

import com.google.gson.annotations.SerializedName

data class PriceSeries(
    val hist  : List<PricePoint> = emptyList(),
    val min   : Double           = 0.0,
    val max   : Double           = 0.0,
    @SerializedName("min_date") val minDate: String  = "",
    @SerializedName("at_low")   val atLow  : Boolean = false,
)
