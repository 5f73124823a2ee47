/*
 * Callback that receives one ResultData, declared non-null, through onResult.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

public interface ResultListener {
    void onResult(@RecentlyNonNull ResultData res);
}
