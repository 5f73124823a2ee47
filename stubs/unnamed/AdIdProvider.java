// Stand-in for the app's source of ad unit ids (ad configuration) that the interstitial and
// rewarded loaders try in order; no ad is loaded.
package unnamed;

import java.util.Queue;

public interface AdIdProvider {
    Queue<String> getAdUnitIds();
}
