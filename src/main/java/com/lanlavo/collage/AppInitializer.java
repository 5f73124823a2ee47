/*
 * Sets up app-wide state at startup. init stores the Context in ContextProvider first, then
 * initializes EditState and installs provider implementations into FilterConfig and LibConfig.
 */
package com.lanlavo.collage;

import android.content.Context;

import com.lanlavo.base.common.ContextProvider;
import com.lanlavo.image.FilterConfig;
import com.lanlavo.lib.LibConfig;

import unnamed.EditState;
import unnamed.ImageProviderImpl;
import unnamed.LibProviderImpl;

public class AppInitializer {

    private static void initLibraries() {
        // A VerifyError from EditState.initialize is swallowed so that the provider setup below
        // still runs.
        try {
            EditState.initialize();
        } catch (VerifyError ignored) {
        }
        //image lib
        FilterConfig.getInstance().setProvider(new ImageProviderImpl());
        LibConfig.getInstance().setProvider(new LibProviderImpl());
    }

    public static void init(Context context) {
        //share context
        ContextProvider.init(context);
        initLibraries();
    }
}
