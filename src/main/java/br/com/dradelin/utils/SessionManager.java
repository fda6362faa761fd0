package br.com.dradelin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Sessão local em SharedPreferences: usuário logado, nome de convidado, token de push e os ids de
 * alertas e favoritos. Escrita em Java para servir às duas formas de acesso usadas no app
 * (getDisplayName() e displayName).
 */
public final class SessionManager {

    private static SessionManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SessionManager(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("dradelin_session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) instance = new SessionManager(app);
        return instance;
    }

    public boolean isLoggedIn() { return prefs.contains("user_email"); }

    public String getUserName() { return prefs.getString("user_name", ""); }

    public void saveLogin(String name, String email) {
        prefs.edit().putString("user_name", name).putString("user_email", email).apply();
    }

    public void logout() { prefs.edit().remove("user_name").remove("user_email").apply(); }

    public String getFcmToken() { return prefs.getString("fcm_token", ""); }

    public void saveFcmToken(String token) { prefs.edit().putString("fcm_token", token).apply(); }

    /** O nome do usuário logado; sem login, o nome de convidado dado na tela do produto. */
    public String getDisplayName() {
        return isLoggedIn() ? getUserName() : prefs.getString("guest_name", "");
    }

    public void saveGuestName(String name) { prefs.edit().putString("guest_name", name).apply(); }

    public Set<String> getAlertIds() { return new HashSet<>(prefs.getStringSet("alert_ids", new HashSet<>())); }

    public void saveAlertIds(Set<String> ids) { prefs.edit().putStringSet("alert_ids", new HashSet<>(ids)).apply(); }

    public Set<String> getFavoriteIds() { return new HashSet<>(prefs.getStringSet("favorite_ids", new HashSet<>())); }

    public void addFavoriteId(String id) {
        Set<String> ids = getFavoriteIds();
        ids.add(id);
        prefs.edit().putStringSet("favorite_ids", ids).apply();
    }

    public void removeFavoriteId(String id) {
        Set<String> ids = getFavoriteIds();
        ids.remove(id);
        prefs.edit().putStringSet("favorite_ids", ids).apply();
    }
}
