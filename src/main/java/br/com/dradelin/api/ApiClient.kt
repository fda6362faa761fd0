package br.com.dradelin.api

import android.content.Context
import br.com.dradelin.utils.PersistentCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit over OkHttp, with the session cookie kept in PersistentCookieJar. The base URL is the
 * site's, unless the system property api.base.url names another server.
 */
object ApiClient {

    private const val BASE_URL = "https://example-store.example/"

    private lateinit var cookieJar: PersistentCookieJar
    lateinit var api: ApiService
        private set

    fun init(context: Context) {
        cookieJar = PersistentCookieJar(context.applicationContext)
        val client = OkHttpClient.Builder().cookieJar(cookieJar).build()
        api = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    fun clearCookies() = cookieJar.clear()
}
