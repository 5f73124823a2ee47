package unnamed;

import com.lanlavo.lib.LibConfig;

/**
 * The app's provider for the lib module (LibConfig).
 */
public class LibProviderImpl implements LibConfig.Provider {
}
