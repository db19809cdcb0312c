/*
 * Wraps the single private SharedPreferences file "app preferences" with typed helpers. Objects
 * are stored as Gson JSON strings, so a store and its later read must use the same key and class.
 * with() must run before any other call, because preferences is lateinit and throws
 * UninitializedPropertyAccessException until then; TsOperatorApplication calls it in onCreate.
 * Writes use apply(), so reads see them at once while the disk write happens in the background.
 */
package com.pelvemex.mba.tsoperator.pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.login.LoginResponse
import com.google.gson.Gson

/**
 * The app's stored settings; objects are kept as Gson JSON. The Application calls with() at start.
 */
object ModelPreferencesManager {
    /**
     * Public, unlike the other keys, so login JSON can be written raw with putString, as
     * MoreFragmentTest does.
     */
    const val LOGIN_RESPONSE = "pref login response"
    private const val APP_COLOR_CODES = "pref app color codes"
    private const val SERVER_DATE_FORMAT = "pref server date format"
    private const val CHAT_CONFIG = "pref chat config"

    private lateinit var preferences: SharedPreferences
    private val gson = Gson()

    fun with(application: Application) {
        preferences = application.getSharedPreferences("app preferences", Context.MODE_PRIVATE)
    }

    /**
     * A null value removes the key, so getString then returns null.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getLoginResponse(): LoginResponse? = get(LOGIN_RESPONSE, LoginResponse::class.java)

    fun putAppColorCodes(appColorCodes: AppColorCodes?) = put(APP_COLOR_CODES, appColorCodes)

    fun getAppColorResponse(): AppColorCodes? = get(APP_COLOR_CODES, AppColorCodes::class.java)

    fun putServerDateFormat(format: String?) = putString(SERVER_DATE_FORMAT, format)

    fun getServerDateFormat(): String? = getString(SERVER_DATE_FORMAT)

    /**
     * Flags share this file with everything else, so a key must not collide with the object keys.
     */
    fun putPromotionBoolean(key: String, value: Boolean) =
        preferences.edit().putBoolean(key, value).apply()

    // Null when the flag was never stored.
    fun getPromotionBoolean(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun putChatConfig(chatConfig: WhatsappConfiguration) = put(CHAT_CONFIG, chatConfig)

    /**
     * Removes every key in the file, colour codes and date format included.
     */
    fun clearAll() = preferences.edit().clear().apply()

    /**
     * A null object becomes a null string, which removes the key instead of storing "null".
     */
    private fun put(key: String, value: Any?) = putString(key, value?.let { gson.toJson(it) })

    /**
     * Gson throws JsonSyntaxException if the stored string isn't valid JSON for type.
     */
    private fun <T> get(key: String, type: Class<T>): T? = getString(key)?.let { gson.fromJson(it, type) }
}
