// Stand-in for the anjlab Android In-App Billing library (Google Play billing), which no registry here
// serves. It reaches no store: every product answers unpaid, and a purchase request fails as "billing
// unavailable". Only a test's own call to setPurchasedForTest marks a product as bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Google Play's code for "billing unavailable". */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchasedForTest = new HashSet<>();
    private static final List<String> purchaseRequests = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler eventHandler;

    /**
     * Context and license key are ignored; the anjlab library binds to Play billing and checks
     * purchase signatures against that key.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.eventHandler = handler;
    }

    public void initialize() {
        handler.post(() -> {
            if (eventHandler != null) eventHandler.onBillingInitialized();
        });
    }

    public boolean isPurchased(String productId) {
        return purchasedForTest.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        purchaseRequests.add(productId);
        handler.post(() -> {
            if (eventHandler != null) {
                eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public void release() {
        eventHandler = null;
    }

    /** The products asked for through purchase(), oldest first. */
    public static List<String> getPurchaseRequests() {
        return purchaseRequests;
    }

    /** For tests only: marks a product as bought (or not) for every processor. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) purchasedForTest.add(productId);
        else purchasedForTest.remove(productId);
    }
}
