/*
 * Single-method callback that receives a zu argument marked recently non-null.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

public abstract interface ConsentFormLoadListener
{
  public abstract void onConsentFormLoadSuccess(@RecentlyNonNull zu consentForm);
}
