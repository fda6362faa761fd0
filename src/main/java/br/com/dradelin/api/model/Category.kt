package br.com.dradelin.api.model

// Modelo de categoria retornado pela API
data class Category(
    val slug: String = "",
    val name: String = "",
    val emoji: String = "",
    val keyword: String = "",
    val description: String = ""
)
