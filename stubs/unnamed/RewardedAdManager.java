// Stand-in for the app's registry of rewarded-ad loaders: holds none, since no ad is loaded.
package unnamed;

public class RewardedAdManager {
    private static final RewardedAdManager instance = new RewardedAdManager();

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public void remove(RewardedAdLoader loader) {
    }
}
