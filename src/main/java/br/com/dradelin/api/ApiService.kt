package br.com.dradelin.api

import br.com.dradelin.api.model.AppVersionResponse
import br.com.dradelin.api.model.AuthResponse
import br.com.dradelin.api.model.Category
import br.com.dradelin.api.model.FavToggleRequest
import br.com.dradelin.api.model.FavsResponse
import br.com.dradelin.api.model.FcmSubscribeRequest
import br.com.dradelin.api.model.GenericResponse
import br.com.dradelin.api.model.LoginRequest
import br.com.dradelin.api.model.ProductDetail
import br.com.dradelin.api.model.ProductsResponse
import br.com.dradelin.api.model.ShopeeOffer
import br.com.dradelin.api.model.SignupRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints, all suspend. Paths have no leading slash, so they resolve relative to the
 * base URL's path rather than replacing it. Non-2xx responses throw HttpException, except
 * registerFcmToken, whose Response wrapper hands the status code to the caller instead.
 * getCategories and getCoupons expect a bare JSON array, so an object body fails to parse. In
 * getProducts, a null cat or q drops that query parameter from the URL, while page and limit are
 * always sent (defaults 1 and 24).
 */
interface ApiService {

    // GET /api/v1/categories — buscar categorias
    @GET("api/v1/categories")
    suspend fun getCategories(): List<Category>

    // GET /api/v1/flash — buscar ofertas relâmpago
    @GET("api/v1/flash")
    suspend fun getFlashDeals(): ProductsResponse

    // GET /api/v1/coupons — buscar cupons disponíveis. Retorna array puro.
    @GET("api/v1/coupons")
    suspend fun getCoupons(): List<ShopeeOffer>

    // POST /api/auth/login — login de usuário
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    // POST /api/auth/signup
    @POST("api/auth/signup")
    suspend fun signup(@Body body: SignupRequest): AuthResponse

    // POST /api/auth/logout — body vazio.
    // Resposta descartada via ResponseBody (não define schema).
    @POST("api/auth/logout")
    suspend fun logout(): ResponseBody

    // POST /api/fcm/subscribe — registra o token FCM do device pra receber push
    @POST("api/fcm/subscribe")
    suspend fun registerFcmToken(@Body body: FcmSubscribeRequest): Response<GenericResponse>

    // GET /api/favs — lista favoritos do user logado
    @GET("api/favs")
    suspend fun getFavs(): FavsResponse

    // POST /api/favs — toggle 1 favorito (action vem no body)
    @POST("api/favs")
    suspend fun toggleFav(@Body body: FavToggleRequest): FavsResponse

    // GET /api/v1/products?cat=SLUG&q=TEXTO&page=N&limit=N — buscar produtos
    @GET("api/v1/products")
    suspend fun getProducts(
        @Query("cat") cat: String? = null,
        @Query("q")   q: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 24
    ): ProductsResponse

    // GET /api/v1/product/{id} — buscar detalhe do produto
    @GET("api/v1/product/{id}")
    suspend fun getProductDetail(@Path("id") id: Long): ProductDetail

    // GET /api/v1/app-version — checar versão do app nativo
    @GET("api/v1/app-version")
    suspend fun getAppVersion(): AppVersionResponse
}
