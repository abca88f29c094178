/*
 * Holds one shared Gson instance, built when the companion object is first used, that writes
 * DeviceOrientation, HubConnectionType and DeviceType as their plain value strings and reads them
 * back through each type's fromValue. The other helpers use the shared Jackson mapper from the
 * client RPC API. parse turns JSON text into any reified type. convertToMap turns a Gson
 * JsonObject, or any object Jackson can write, into a generic string-keyed map.
 */
package com.alnolin.flipper.flipperandroid.helpers

import com.fasterxml.jackson.databind.DeserializationFeature
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.alnolin.flipper.flipperandroid.clientrpcapi.DeviceOrientation
import com.alnolin.flipper.flipperandroid.clientrpcapi.DeviceType
import com.alnolin.flipper.flipperandroid.clientrpcapi.HubConnectionType
import com.alnolin.flipper.flipperandroid.clientrpcapi.mapper
import java.lang.reflect.Type

class Serializers {
    companion object {
        val gson = getGsonInstance()

        private fun getGsonInstance(): Gson {
            val builder = GsonBuilder()
            // Each adapter both serializes and deserializes its type, so these values round-trip
            // as bare JSON strings taken from src.value.
            builder.registerTypeAdapter(
                DeviceOrientation::class.java,
                object : JsonSerializer<DeviceOrientation>, JsonDeserializer<DeviceOrientation> {
                    override fun serialize(src: DeviceOrientation, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
                        return JsonPrimitive(src.value)
                    }

                    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviceOrientation {
                        // json.asString needs a JSON primitive, and the string is handed to
                        // fromValue to match what serialize wrote.
                        return DeviceOrientation.fromValue(json.asString)
                    }
                })
            builder.registerTypeAdapter(
                HubConnectionType::class.java,
                object : JsonSerializer<HubConnectionType>, JsonDeserializer<HubConnectionType> {
                    override fun serialize(src: HubConnectionType, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
                        return JsonPrimitive(src.value)
                    }

                    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): HubConnectionType {
                        return HubConnectionType.fromValue(json.asString)
                    }
                })
            builder.registerTypeAdapter(
                DeviceType::class.java,
                object : JsonSerializer<DeviceType>, JsonDeserializer<DeviceType> {
                    override fun serialize(src: DeviceType, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
                        return JsonPrimitive(src.value)
                    }

                    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): DeviceType {
                        return DeviceType.fromValue(json.asString)
                    }
                })
            return builder.create()
        }

        /**
         * Reified T lets callers write parse<Foo>(text) without passing a class. The flag is set
         * on the shared mapper before reading, so it stays in effect for any later use of mapper
         * until another parse call sets it again. Passing false lets extra JSON fields be skipped
         * instead of raising an error.
         */
        inline fun <reified T : Any> parse(s: String, failOnUnknownProperties: Boolean = true): T {
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknownProperties)
            return mapper.readValue(s, T::class.java)
        }

        /**
         * Goes through JSON text to reach a plain map. A Gson JsonObject already prints as JSON
         * through toString, while any other object is written by Jackson. Jackson then reads that
         * text as a Map, so nested objects come back as nested maps.
         */
        fun convertToMap(options: Any): Map<String, Any> {
            val jsonString = if (options is JsonObject) {
                options.toString()
            } else {
                mapper.writeValueAsString(options)
            }
            // Jackson returns a raw Map, so the cast to Map<String, Any> cannot be checked at
            // runtime.
            @Suppress("UNCHECKED_CAST")
            return mapper.readValue(jsonString, Map::class.java) as Map<String, Any>
        }
    }
}
