package br.com.dradelin

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import br.com.dradelin.api.ApiClient
import br.com.dradelin.api.model.Product
import kotlinx.coroutines.CoroutineScope

/**
 * Busca o detalhe do produto e navega até a tela de detalhe.
 * Usa o productId recebido quando a API devolve um id inválido.
 */
internal class OpenProductAction(
    private val productId: Long?,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val apiProduct = ApiClient.api.getProductDetail(productId!!)
            val product = Product(
                if (apiProduct.id > 0) apiProduct.id else productId,
                apiProduct.title,
                apiProduct.image,
                apiProduct.price,
                apiProduct.priceOld,
                apiProduct.discount,
                apiProduct.rating,
                apiProduct.sales,
                apiProduct.shopName,
                apiProduct.url,
                apiProduct.bestPrice
            )
            val navController = (activity.supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            navController.navigate(
                R.id.action_to_productDetail,
                Bundle().apply { putParcelable("product", product) }
            )
        } catch (_: Exception) {
            // produto não encontrado ou erro de rede: ignora
        }
    }
}
