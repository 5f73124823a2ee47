// Stand-in for the app's ad settings handed to the ad SDK: holds nothing, since no ad is loaded.
package unnamed;

public class AdConfig {
}
