/*
 * Builds one shared Jackson ObjectMapper for the client RPC models. Each enum-like type listed in
 * it is written as a JSON string of its value field, and read back by handing the node's text to
 * that type's fromValue. Each convert call wraps one serializer and deserializer pair in its own
 * SimpleModule and registers it on the mapper. Properties are named in lower camel case, and null
 * properties are left out of the output.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategy
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlin.reflect.KClass

/**
 * Top-level val, so the mapper and every registration below are set up once, when this file's
 * class is first initialized.
 */
val mapper = jacksonObjectMapper().apply {
    propertyNamingStrategy = PropertyNamingStrategy.LOWER_CAMEL_CASE
    // Null-valued properties are omitted when writing, so a null optional field and an absent one
    // produce the same JSON.
    setSerializationInclusion(JsonInclude.Include.NON_NULL)
    // For example, a ClientAPIRequest whose value is x is written as the JSON string "x", and a
    // string node is turned back into a constant by passing its text to fromValue.
    convert(ClientAPIRequest::class,
        { node -> ClientAPIRequest.fromValue(node.asText()) },
        { value: ClientAPIRequest -> "\"${value.value}\""}
    )
    convert(DeviceSystemFolder::class,
        { node -> DeviceSystemFolder.fromValue(node.asText()) },
        { value: DeviceSystemFolder -> "\"${value.value}\""}
    )
    convert(DeviceOrientation::class,
        { node -> DeviceOrientation.fromValue(node.asText()) },
        { value: DeviceOrientation -> "\"${value.value}\""}
    )
    convert(HubConnectionType::class,
        { node -> HubConnectionType.fromValue(node.asText()) },
        { value: HubConnectionType -> "\"${value.value}\""}
    )
    convert(ClientAPINotification::class,
        { node -> ClientAPINotification.fromValue(node.asText()) },
        { value: ClientAPINotification -> "\"${value.value}\""}
    )
    convert(DeviceType::class,
        { node -> DeviceType.fromValue(node.asText()) },
        { value: DeviceType -> "\"${value.value}\""}
    )
    convert(PlatformType::class,
        { node -> PlatformType.fromValue(node.asText()) },
        { value: PlatformType -> "\"${value.value}\""}
    )
    convert(ProjectFolderStatus::class,
        { node -> ProjectFolderStatus.fromValue(node.asText()) },
        { value: ProjectFolderStatus -> "\"${value.value}\""}
    )
    convert(MenuBarItem::class,
        { node -> MenuBarItem.fromValue(node.asText()) },
        { value: MenuBarItem -> "\"${value.value}\""}
    )
    convert(SentryEnabled::class,
        { node -> SentryEnabled.fromValue(node.asText()) },
        { value: SentryEnabled -> "\"${value.value}\""}
    )
    convert(ClientAPIV1HTTPPostRequest::class,
        { node -> ClientAPIV1HTTPPostRequest.fromValue(node.asText()) },
        { value: ClientAPIV1HTTPPostRequest -> "\"${value.value}\""}
    )
}

/** Registers a module with a raw-JSON serializer and a tree-based deserializer for the given class. */
@Suppress("UNCHECKED_CAST")
private fun <T> ObjectMapper.convert(k: KClass<*>, fromJson: (JsonNode) -> T, toJson: (T) -> String, isUnion: Boolean = false): ObjectMapper {
    // A separate module for each type keeps registrations independent, and registerModule adds it
    // alongside the mapper's existing settings.
    val module = SimpleModule()
    // The casts to Class<T> are unchecked, so the caller must pass a k whose class matches the T
    // of both lambdas.
    module.addSerializer(k.java as Class<T>, object: StdSerializer<T>(k.java as Class<T>) {
        override fun serialize(value: T, gen: JsonGenerator, provider: SerializerProvider) {
            // writeRawValue emits toJson's output verbatim, so the lambda must itself return valid
            // JSON, here a quoted string.
            gen.writeRawValue(toJson(value))
        }
    })
    module.addDeserializer(k.java as Class<T>, object: StdDeserializer<T>(k.java as Class<T>) {
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T {
            // The current value is read as a tree, so fromJson receives a JsonNode, and asText on
            // a string node yields its content without quotes.
            return fromJson(p.readValueAsTree())
        }
    })
    return registerModule(module)
}
