/*
 * Delegates proxy lookups and failure reports to the JVM default ProxySelector, absorbing any
 * exception it throws.
 */
package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

class DefaultProxySelector() : ProxySelector() {
    override fun select(uri: URI?): List<Proxy> =
        try {
            getDefault().select(uri)
        } catch (e: Exception) {
            // Falling back to NO_PROXY lets requests connect directly instead of failing.
            listOf<Proxy>(NO_PROXY)
        }

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) =
        try {
            getDefault().connectFailed(uri, sa, ioe)
        } catch (unused: Exception) {
            // no-op
        }

}
