/*
 * Each call fetches the SignalManager from the context's ServiceLocator, so the lookup waits until
 * the provider is invoked.
 */
package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager

class SignalManagerProvider(private val context: Context) : () -> SignalManager {
    override fun invoke(): SignalManager =
        ServiceLocator.getInstance(context).getService(SignalManager::class.java)
}
