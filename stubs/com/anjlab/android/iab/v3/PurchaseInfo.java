// Stand-in for the anjlab In-App Billing library's purchase record (see BillingProcessor here).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
