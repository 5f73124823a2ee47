// Stand-in for the app's default ad settings (see AdConfig): no ad is loaded.
package unnamed;

public class AdConfigs {
   public static final AdConfig DEFAULT = new AdConfig();
}
