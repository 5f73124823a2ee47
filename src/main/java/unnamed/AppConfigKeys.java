/*
 * Exposes a configuration key that is read once from StorageUtils when the class initializes.
 */
package unnamed;

public class AppConfigKeys {
    public static final String CONFIG_KEY = StorageUtils.getConfigKey();
}
