/*
 * Keeps an RPC response's parameters as a string-keyed HashMap and converts it to or from JSON
 * through the shared mapper; each overridden member only forwards to HashMap.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Entries are copied from elements when the object is built, so later edits to that source map are
 * not seen here.
 */
class RPCResponseDisablePythonKeyboardParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    override val size: Int
        get() = super.size
    override val entries: MutableSet<MutableMap.MutableEntry<String, Any>>
        get() = super.entries
    override val keys: MutableSet<String>
        get() = super.keys
    override val values: MutableCollection<Any>
        get() = super.values

    override fun remove(key: String, value: Any): Boolean = super.remove(key, value)

    override fun get(key: String): Any? = super.get(key)

    override fun remove(key: String): Any? = super.remove(key)

    override fun getOrDefault(key: String, defaultValue: Any): Any = super.getOrDefault(key, defaultValue)

    override fun containsKey(key: String): Boolean = super.containsKey(key)

    fun toJson(): String = mapper.writeValueAsString(this)
    companion object {
        // The anonymous TypeReference records the exact target type, so the mapper builds this
        // subclass rather than a plain map.
        fun fromJson(json: String): RPCResponseDisablePythonKeyboardParams = mapper.readValue(json, object : TypeReference<RPCResponseDisablePythonKeyboardParams>() {})
    }
}
