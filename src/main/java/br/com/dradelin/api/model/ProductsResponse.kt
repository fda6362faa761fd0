/*
 * Wraps one page of products with the total count; page defaults to 1.
 */
package br.com.dradelin.api.model

data class ProductsResponse(
    val products: List<Product> = emptyList(),
    val total: Int = 0,
    val page: Int = 1
)
