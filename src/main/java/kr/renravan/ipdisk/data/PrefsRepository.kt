/*
 * Keeps what must survive a restart of the app (profiles, settings, favourites, recent places,
 * search history, last folders) in one SharedPreferences file. Lists are stored as JSON arrays;
 * profiles use the same JSON form as the transfer worker.
 */
package kr.renravan.ipdisk.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class PrefsRepository(context: Context) {
    private val prefs = context.getSharedPreferences("ipdisk", Context.MODE_PRIVATE)

    fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun loadString(key: String): String? = prefs.getString(key, null)

    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun loadBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun saveObjects(key: String, list: List<JSONObject>) = saveString(key, JSONArray(list).toString())

    fun loadObjects(key: String): List<JSONObject> =
        loadString(key)?.let { raw -> JSONArray(raw).let { a -> List(a.length()) { a.getJSONObject(it) } } } ?: emptyList()

    fun saveStrings(key: String, list: List<String>) = saveString(key, JSONArray(list).toString())

    fun loadStrings(key: String): List<String> =
        loadString(key)?.let { raw -> JSONArray(raw).let { a -> List(a.length()) { a.getString(it) } } } ?: emptyList()

    fun saveProfiles(list: List<NasProfile>) = saveObjects("profiles", list.map { JSONObject(workerProfileJson(it)) })

    fun loadProfiles(): List<NasProfile> = loadObjects("profiles").map { workerProfileFromJson(it.toString()) }
}
