/*
 * Stores OkHttp cookies in an in-memory list mirrored to a single SharedPreferences string. The
 * constructor fills the list from preferences. saveFromResponse merges incoming cookies and
 * rewrites the whole string, and loadForRequest filters the list for each request. These and clear
 * are synchronized on the jar, so the list is not changed during a read.
 */
package br.com.dradelin.utils

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * CookieJar persistente usando SharedPreferences.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    private val prefs: SharedPreferences = context.getSharedPreferences("dradelin_cookies", Context.MODE_PRIVATE)
    private val cache = mutableListOf<Cookie>()

    init {
        loadFromPrefs()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val list = cache.toMutableList()
        for (cookie in cookies) {
            // Cookies are keyed by name and domain only; a later cookie with the same pair
            // replaces the earlier one, even if its path differs.
            list.removeAll { it.name == cookie.name && it.domain == cookie.domain }
            list.add(cookie)
        }
        cache.clear()
        cache.addAll(list)
        saveToPrefs()
    }

    /**
     * Expired cookies stay in the list and in preferences; they are only left out of requests.
     */
    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cache.filter { it.matches(url) && !it.isExpired() }

    @Synchronized
    fun clear() {
        cache.clear()
        prefs.edit().clear().apply()
    }

    /**
     * Long.MIN_VALUE marks a cookie with no restored expiry, which is never treated as expired.
     */
    private fun Cookie.isExpired() = expiresAt != Long.MIN_VALUE && expiresAt < System.currentTimeMillis()

    private fun saveToPrefs() {
        // Each cookie becomes name=value;domain=...;path=...;exp=millis, and cookies are joined
        // with |.
        val serialized = cache.joinToString("|") { c ->
            "${c.name}=${c.value};domain=${c.domain};path=${c.path};exp=${c.expiresAt}"
        }
        prefs.edit().putString("cookies", serialized).apply()
    }

    private fun loadFromPrefs() {
        val raw = prefs.getString("cookies", null) ?: return
        raw.split("|").forEach { entry ->
            try {
                val parts = entry.split(";").associate {
                    val kv = it.split("=", limit = 2)
                    kv[0].trim() to kv.getOrElse(1) { "" }.trim()
                }
                // The cookie name is the first key not starting with domain, path or exp; an entry
                // with no such key is skipped.
                val name = parts.keys.firstOrNull { !listOf("domain","path","exp").any { k -> it.startsWith(k) } } ?: return@forEach
                val value = parts[name] ?: return@forEach
                val exp = parts["exp"]?.toLongOrNull() ?: Long.MIN_VALUE

                // Restored cookies always get path /, whatever path was stored; an entry with no
                // domain is skipped.
                val b = Cookie.Builder()
                    .name(name)
                    .value(value)
                    .domain(parts["domain"] ?: return@forEach)
                    .path("/")
                if (exp != Long.MIN_VALUE) b.expiresAt(exp)
                cache.add(b.build())
            } catch (_: Exception) {}
        }
    }
}
