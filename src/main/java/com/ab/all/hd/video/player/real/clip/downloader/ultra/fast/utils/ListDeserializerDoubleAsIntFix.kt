/*
 * A Gson deserializer that keeps whole numbers in JSON arrays as Long.
 */
package com.ab.all.hd.video.player.real.clip.downloader.ultra.fast.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a JSON array into an ArrayList whose whole numbers come back as Long (plain Gson would
 * give Double), so that stored ids compare equal to Long ids. Other numbers stay Double, and
 * any other element is read as Gson reads it into Object.
 */
class ListDeserializerDoubleAsIntFix : JsonDeserializer<ArrayList<Any?>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ArrayList<Any?> =
            json.asJsonArray.mapTo(ArrayList()) {
                // Example: [3, 2.5, "a"] reads as 3L, 2.5 and "a". Nested arrays and objects go
                // through context as Object. asJsonArray throws when json is not an array.
                if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber && it.asDouble % 1 == 0.0) it.asLong
                else context.deserialize<Any>(it, Any::class.java)
            }
}
