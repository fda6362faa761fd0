// Stand-in for the app's backend server (example-store.example, paths under api/), which can't be had;
// a small loopback HTTP server whose answers are computed from backend-data.json and from what was posted.
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

data class Subscription(val token: String, val favIds: List<String>, val alertIds: List<String>, val name: String)

private class Item(
    val id: Long, val cat: String, val title: String, val price: Double,
    @SerializedName("price_old") val priceOld: Double, val discount: Int, val rating: Double, val sales: Int,
    @SerializedName("shop_name") val shopName: String, val description: String, val hist: List<JsonArray>?,
)

private class Data(val categories: JsonArray, val products: List<Item>, val coupons: List<JsonObject>, val app: JsonObject)

private class User(val email: String, val password: String, val name: String)

private class Route(path: String, val method: String, val handle: (HttpExchange, MatchResult) -> Unit) {
    val path = Regex(path)
}

class Backend(port: Int = 0) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: Data = requireNotNull(Backend::class.java.getResourceAsStream("/backend-data.json")) {
        "backend-data.json not on the classpath"
    }.reader(Charsets.UTF_8).use { gson.fromJson(it, Data::class.java) }
    private val byId = data.products.associateBy { it.id }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)

    private val users = ConcurrentHashMap<String, User>()             // by email
    private val sessions = ConcurrentHashMap<String, String>()        // session id -> email
    private val favs = ConcurrentHashMap<String, MutableList<Long>>() // email -> ids, in order added
    private val subs = ConcurrentHashMap<String, Subscription>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"
    val subscriptions: Map<String, Subscription> get() = subs

    fun favoritesOf(email: String): List<Long> = favs[norm(email)]?.let { synchronized(it) { it.toList() } } ?: emptyList()

    fun start(): Backend {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.createContext("/") { ex -> try { dispatch(ex) } finally { ex.close() } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        (server.executor as? ExecutorService)?.shutdownNow()
    }

    private val routes = listOf(
        Route("/api/v1/categories", "GET") { ex, _ -> ex.json(200, data.categories) },
        Route("/api/v1/coupons", "GET") { ex, _ ->
            ex.json(200, data.coupons.mapIndexed { i, c -> c.deepCopy().apply { addProperty("image", "${base(ex)}img/coupon-${i + 1}.png") } })
        },
        Route("/api/v1/flash", "GET") { ex, _ ->
            val flash = data.products.filter { it.discount >= 30 }.sortedByDescending { it.discount }.take(10)
            ex.json(200, mapOf("products" to flash.map { product(it, base(ex)) }, "total" to flash.size, "page" to 1))
        },
        Route("/api/v1/products", "GET") { ex, _ -> products(ex) },
        Route("/api/v1/product/([^/]+)", "GET") { ex, m -> detail(ex, m.groupValues[1]) },
        Route("/api/v1/app-version", "GET") { ex, _ ->
            ex.json(200, data.app.deepCopy().apply {
                addProperty("available", true)
                addProperty("downloadUrl", "${base(ex)}download/app.apk")
            })
        },
        Route("/download/app\\.apk", "GET") { ex, _ -> ex.bytes("application/vnd.android.package-archive", apk) },
        Route("/img/[^/]+\\.png", "GET") { ex, _ -> ex.bytes("image/png", png) },
        Route("/api/auth/signup", "POST") { ex, _ -> signup(ex) },
        Route("/api/auth/login", "POST") { ex, _ -> login(ex) },
        Route("/api/auth/logout", "POST") { ex, _ ->
            sessionId(ex)?.let { sessions.remove(it) }
            ex.responseHeaders.add("Set-Cookie", "session=; Path=/; Max-Age=0; HttpOnly")
            ex.json(200, mapOf("ok" to true))
        },
        Route("/api/favs", "GET") { ex, _ -> ex.json(200, favsOf(ex, userOf(ex))) },
        Route("/api/favs", "POST") { ex, _ -> toggleFav(ex) },
        Route("/api/fcm/subscribe", "POST") { ex, _ -> subscribe(ex) },
    )

    private fun dispatch(ex: HttpExchange) {
        try {
            val hits = routes.mapNotNull { r -> r.path.matchEntire(ex.requestURI.path)?.let { r to it } }
            val hit = hits.firstOrNull { it.first.method == ex.requestMethod }
            when {
                hits.isEmpty() -> ex.json(404, mapOf("error" to "not found"))
                hit == null -> ex.json(405, mapOf("error" to "method not allowed"))
                else -> hit.first.handle(ex, hit.second)
            }
        } catch (e: Exception) {
            val bad = e is IllegalStateException || e is JsonParseException
            ex.json(if (bad) 400 else 500, mapOf("ok" to false, "error" to (e.message ?: e.toString())))
        }
    }

    // Catálogo

    private fun products(ex: HttpExchange) {
        val q = query(ex)
        val cat = q["cat"]?.takeIf { it.isNotBlank() }
        val term = q["q"]?.takeIf { it.isNotBlank() }?.let { fold(it.trim()) }
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = q["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: 24
        val found = data.products.filter { (cat == null || it.cat == cat) && (term == null || term in fold(it.title)) }
        val slice = found.drop((page - 1) * limit).take(limit)
        ex.json(200, mapOf("products" to slice.map { product(it, base(ex)) }, "total" to found.size, "page" to page))
    }

    private fun detail(ex: HttpExchange, id: String) {
        val p = id.toLongOrNull()?.let { byId[it] } ?: return ex.json(404, mapOf("error" to "Produto não encontrado."))
        val related = data.products.filter { it.cat == p.cat && it.id != p.id }.take(4).map { product(it, base(ex)) }
        ex.json(200, product(p, base(ex)) + mapOf("description" to p.description, "series" to series(p), "related" to related))
    }

    private fun points(p: Item) = p.hist.orEmpty().map { it[0].asString to it[1].asDouble }

    private fun atLow(p: Item, pts: List<Pair<String, Double>>) = p.price <= pts.minOf { it.second } + 0.009

    private fun series(p: Item): Map<String, Any>? {
        val pts = points(p).ifEmpty { return null }
        val min = pts.minOf { it.second }
        return mapOf(
            "hist" to pts.map { mapOf("d" to it.first, "p" to it.second) },
            "min" to min, "max" to pts.maxOf { it.second },
            "min_date" to pts.last { it.second == min }.first, // o mais recente, se o mínimo se repete
            "at_low" to atLow(p, pts),
        )
    }

    private fun product(p: Item, base: String): Map<String, Any> = linkedMapOf(
        "id" to p.id, "title" to p.title, "image" to "${base}img/${p.id}.png", "price" to p.price,
        "price_old" to p.priceOld, "discount" to p.discount, "rating" to p.rating, "sales" to p.sales,
        "shop_name" to p.shopName, "url" to "https://marketplace.example/item/${p.id}",
        "best_price" to points(p).let { it.size >= 2 && atLow(p, it) },
    )

    // Conta, favoritos e alertas

    private fun signup(ex: HttpExchange) {
        val body = body(ex)
        val email = norm(body.str("email"))
        val name = body.str("name").trim()
        if (email.isEmpty() || body.str("password").isBlank() || name.isEmpty()) {
            return ex.json(400, mapOf("ok" to false, "error" to "Preencha nome, e-mail e senha."))
        }
        if (users.putIfAbsent(email, User(email, body.str("password"), name)) != null) {
            return ex.json(409, mapOf("ok" to false, "error" to "E-mail já cadastrado."))
        }
        newSession(ex, email)
        ex.json(200, mapOf("ok" to true, "name" to name))
    }

    private fun login(ex: HttpExchange) {
        val body = body(ex)
        val user = users[norm(body.str("email"))]?.takeIf { it.password == body.str("password") }
            ?: return ex.json(401, mapOf("ok" to false, "error" to "E-mail ou senha incorretos."))
        newSession(ex, user.email)
        ex.json(200, mapOf("ok" to true, "name" to user.name))
    }

    private fun newSession(ex: HttpExchange, email: String) {
        val sid = UUID.randomUUID().toString().replace("-", "")
        sessions[sid] = email
        // Expires além de Max-Age: cookie persistente, e o CookieManager do JDK o guarda como cookie simples
        val expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(30))
        ex.responseHeaders.add("Set-Cookie", "session=$sid; Path=/; Max-Age=2592000; Expires=$expires; HttpOnly")
    }

    private fun toggleFav(ex: HttpExchange) {
        val email = userOf(ex) ?: return ex.json(200, favsOf(ex, null))
        val body = body(ex)
        val id = body["id"]?.takeIf { it.isJsonPrimitive }?.asLong ?: error("id ausente")
        if (id !in byId) return ex.json(404, mapOf("error" to "Produto não encontrado."))
        val list = favs.computeIfAbsent(email) { mutableListOf() }
        synchronized(list) {
            when (body.str("action").ifEmpty { "toggle" }) {
                "toggle" -> if (!list.remove(id)) list.add(id)
                "remove" -> list.remove(id)
                else -> error("ação desconhecida")
            }
        }
        ex.json(200, favsOf(ex, email))
    }

    private fun favsOf(ex: HttpExchange, email: String?): Map<String, Any> {
        if (email == null) return mapOf("favs" to emptyList<Any>(), "authed" to false)
        val items = favoritesOf(email).mapNotNull { byId[it] }.map { p -> product(p, base(ex)).filterKeys { it in FAV_KEYS } }
        return mapOf("favs" to items, "authed" to true)
    }

    private fun subscribe(ex: HttpExchange) {
        val body = body(ex)
        val token = body.str("token").trim()
        if (token.isEmpty()) return ex.json(400, mapOf("ok" to false, "error" to "Token ausente."))
        fun ids(key: String) = body[key]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()
        subs[token] = Subscription(token, ids("favIds"), ids("alertIds"), body.str("name"))
        ex.json(200, mapOf("ok" to true))
    }

    private fun sessionId(ex: HttpExchange): String? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';', ',') }.map { it.trim() }
        .firstOrNull { it.startsWith("session=") }?.removePrefix("session=")?.trim('"')

    private fun userOf(ex: HttpExchange): String? = sessionId(ex)?.let { sessions[it] }

    // HTTP

    private fun base(ex: HttpExchange) = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${server.address.port}"}/"

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty()
        .split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), UTF8) to URLDecoder.decode(it.substringAfter("=", ""), UTF8) }

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(UTF8)
        return text.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: error("corpo JSON inválido")
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun HttpExchange.json(code: Int, body: Any) =
        bytes("application/json; charset=utf-8", gson.toJson(body).toByteArray(UTF8), code)

    private fun HttpExchange.bytes(type: String, bytes: ByteArray, code: Int = 200) {
        responseHeaders.set("Content-Type", type)
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.write(bytes)
    }

    // "APK" de mentira: `size` bytes determinísticos, começando como um zip
    private val apk: ByteArray by lazy {
        ByteArray(data.app["size"].asInt) { i -> if (i < 4) "PK\u0003\u0004"[i].code.toByte() else (i * 31 + i / 251).toByte() }
    }

    private companion object {
        val UTF8 = Charsets.UTF_8
        val FAV_KEYS = setOf("id", "title", "image", "price", "price_old", "discount", "url")

        val png: ByteArray by lazy {
            System.setProperty("java.awt.headless", "true")
            val img = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(0xEE, 0x4D, 0x2D); fillRect(0, 0, 8, 8); dispose() }
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        fun norm(email: String) = email.trim().lowercase()

        fun fold(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()
    }
}

fun main(args: Array<String>) {
    val backend = Backend(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println(backend.url)
}
