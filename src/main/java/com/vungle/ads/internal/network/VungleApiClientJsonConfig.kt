/*
 * Configures a kotlinx Json builder to accept unknown keys and lenient input, and to omit null
 * properties.
 */
package com.vungle.ads.internal.network

import kotlinx.serialization.json.JsonBuilder

internal object VungleApiClientJsonConfig : (JsonBuilder) -> Unit {

    override fun invoke(json: JsonBuilder) {
        json.apply {
            ignoreUnknownKeys = true
            isLenient = true
            explicitNulls = false
        }
    }
}
