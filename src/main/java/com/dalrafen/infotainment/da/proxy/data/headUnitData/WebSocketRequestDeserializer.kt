package com.dalrafen.infotainment.da.proxy.data.headUnitData

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONException

/**
 * Builds a WebSocketRequest from a JSON object, turning the object-valued fields into JSON text or
 * string maps.
 */
class WebSocketRequestDeserializer : JsonDeserializer<WebSocketRequest> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WebSocketRequest {
        // Any element that is not a JsonObject fails this cast, so callers must pass an object.
        val jsonObject = json as JsonObject
        val url = jsonObject.get("url").asString
        // An object body is kept as its JSON text, any other value as a plain string; a missing or
        // null body gives null.
        val body = jsonObject.get("body")?.toJsonString()
        // Missing or non-object headers and query give an empty map instead of failing.
        val headers = jsonObject.get("headers").toMap()
        val type = jsonObject.get("type").asString
        val query = jsonObject.get("query").toMap()
        val id = jsonObject.get("id").asString
        return WebSocketRequest(
            url,
            headers,
            type,
            body,
            query,
            id
        )
    }

    // Only entries with a non-empty key and a non-blank value are kept
    @Throws(JSONException::class)
    fun JsonElement?.toMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        if(this == null || !isJsonObject)
            return map
        this.asJsonObject.keySet().forEach {
            val content = this.asJsonObject[it].toJsonString()
            if(it.isNotEmpty() && !content.isNullOrBlank())
                map.put(it , content)
        }
        return map
    }

    /**
     * A new Gson instance is created per call; nested objects become JSON text, plain values go
     * through asString, and null or arrays give null.
     */
    private fun JsonElement.toJsonString() =
        if(this.isJsonObject) Gson().toJson(this) else if(this.isJsonPrimitive) this.asString else null

    companion object {
        internal val HASH_MAP: Type = object : TypeToken<Map<String, String>>() {}.type
    }
}
