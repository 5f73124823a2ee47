/*
 * Shows an Audience Network native ad as a banner for a MoPub custom event. loadBanner reads the
 * placement from the server extras, sets layout and sizing fields from the local extras, then
 * starts a NativeAd load with this object as its listener. When the load callback arrives for that
 * same NativeAd, the layout is inflated into a NativeAdLayout, text and click targets are bound,
 * and the container is reported as the banner. Errors, clicks and impressions go to the stored
 * banner listener, and onInvalidate detaches the view and destroys the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlavo.adlib.AdLibConfig;
import com.lanlavo.base.MyApplication;
import collage.maker.photoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.mopub.common.util.Views;
import com.mopub.nativeads.FacebookNative;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DensityUtils;

public class FacebookNativeBanner extends CustomEventBanner implements
    AdListener, NativeAdListener {
  /**
   * Static, so the SDK initialize call runs at most once per process; getAndSet flips the flag and
   * returns the old value in one atomic step.
   */
  private static AtomicBoolean sdkInitialized = new AtomicBoolean(false);
  private CustomEventBannerListener listener;
  private Context context;
  private int layoutResId;
  /**
   * Width in pixels forced onto the media view; -1 keeps the layout's own width, and only positive
   * values are applied, and only in card style.
   */
  private int mediaWidth = -1;
  private boolean cardStyle;
  /**
   * The NativeAd this instance started; onAdLoaded compares against it and ignores any other ad.
   */
  private NativeAd adView;
  /**
   * Holds the NativeAdLayout wrapper handed to the listener, not the inflated layout inside it.
   */
  private View bannerView;

  @Override
  protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
      Map<String, Object> localExtras, Map<String, String> serverExtras) {

    if (!sdkInitialized.getAndSet(true)) {
      AudienceNetworkAds.initialize(context.getApplicationContext());
    }
    AdLibConfig.getInstance().applyServerExtras(serverExtras);
    this.listener = customEventBannerListener;
    this.context = context;

    // A null extras map and a missing or empty adUnitID both end in ADAPTER_CONFIGURATION_ERROR,
    // and no load is started.
    String placementID = serverExtras == null ? null
        : serverExtras.get("adUnitID");
    if (TextUtils.isEmpty(placementID)) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    } else {
      applyExtras(localExtras);
      // Any throwable from creating or starting the load is reported as NETWORK_NO_FILL instead of
      // propagating.
      try {
        loadAd(context, placementID);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      }
    }
  }

  private void loadAd(Context context, String placementID) {
    adView = new NativeAd(context, placementID);
    adView.setAdListener(this);
    adView.loadAd();
  }

  @Override
  protected void onInvalidate() {
    Views.removeFromParent(bannerView);
    if (adView != null) {
      adView.destroy();
    }
  }

  private void applyExtras(Map<String, Object> extras) {
    // Card style is on only when the key maps to Boolean.TRUE; a null map, a missing key or any
    // other value selects the banner layout.
    cardStyle = extras != null && Boolean.TRUE.equals(extras.get("yFG5kSMs"));
    if (cardStyle) {
      // Example: if dpToPx returns 48 for 16dp, the shift doubles it to 96, and a 1080px screen
      // gives mediaWidth 984.
      layoutResId = R.layout.ad_native_card_fan;
      // screen width minus a 16dp margin on each side
      mediaWidth = MyApplication.getScreenWidth() - (DensityUtils.dpToPx(context, 16.0F) << 1);
    } else {
      layoutResId = R.layout.ad_native_banner_fan;
      mediaWidth = -1;
    }

    // Overrides run after the defaults, so they win; each cast unboxes the stored Object and
    // throws if the value is null or of another type.
    if (extras != null) {
      if (extras.containsKey("OqbRrrGz")) {
        mediaWidth = (int) extras.get("OqbRrrGz");
      }
      if (extras.containsKey("1vWiUdub")) {
        layoutResId = (int) extras.get("1vWiUdub");
      }
      if (extras.containsKey("peO1MtE7")) {
        // Changing cardStyle here leaves the layout and width already chosen above unchanged.
        cardStyle = (boolean) extras.get("peO1MtE7");
      }
    }
  }

  @Override
  public void onAdLoaded(Ad ad) {
    // The local view only signals success; the listener receives the container stored in
    // bannerView, and a null result is reported as UNSPECIFIED.
    if (adView == ad) {
      View adView = inflateAdView();
      if (listener != null) {
        if (adView != null) {
          listener.onBannerLoaded(bannerView);
        } else {
          listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
      }
    }
  }

  private View inflateAdView() {

    // Clears any earlier registration on the ad before it is bound to the new views.
    adView.unregisterView();

    NativeAdLayout container = new NativeAdLayout(context);

    try {
      LayoutInflater inflater = LayoutInflater.from(context);
      // With attachToRoot true, inflate returns the container itself, so this view and the
      // rootView passed to bindAdViews are the NativeAdLayout.
      View adView = inflater.inflate(layoutResId, container, true);

      if (adView != null) {
        bannerView = container;
        // Banner defaults leave mediaWidth at -1, so only card style, or an explicit positive
        // override, resizes the media view.
        if (cardStyle && mediaWidth > 0) {
          View mediaContainer = adView.findViewById(R.id.native_ad_media);
          if (mediaContainer != null) {
            mediaContainer.getLayoutParams().width = mediaWidth;
          }
        }
        bindAdViews(container, this.adView, adView, cardStyle);
        return bannerView;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Fills title, body and call-to-action text from the ad, skipping any text view the layout
   * lacks. Child views are gathered with assembleChildViewsWithLimit using a limit of 10 and
   * registered as clickable. A fresh AdChoicesView is then placed in ad_choices_container.
   */
  private static void bindAdViews(NativeAdLayout container, NativeAd adView, View rootView, boolean cardStyle) {
    // Create native UI using the ad metadata
    TextView nativeAdTitle = (TextView) rootView.findViewById(R.id.admob_native_title);
    TextView nativeAdBody = (TextView) rootView.findViewById(R.id.admob_native_desc);
    TextView nativeAdCallToAction = (TextView) rootView.findViewById(R.id.admob_native_btn);
    AdIconView adIcon = rootView.findViewById(R.id.native_ad_icon);
    MediaView adMedia = (MediaView) rootView.findViewById(R.id.native_ad_media);

    // Set the text
    if (nativeAdTitle != null)
      nativeAdTitle.setText(adView.getAdvertiserName());
    if (nativeAdBody != null)
      nativeAdBody.setText(adView.getAdBodyText());
    if (nativeAdCallToAction != null)
      nativeAdCallToAction.setText(adView.getAdCallToAction());

    ArrayList<View> clickableViews = new ArrayList<>();

    FacebookNative.assembleChildViewsWithLimit(rootView, clickableViews, 10);

    if (adMedia != null) {
      // The MediaView is used when the layout has one; otherwise the icon view is passed in its
      // place.
      adView.registerViewForInteraction(rootView, adMedia, clickableViews);
    } else {
      adView.registerViewForInteraction(rootView, adIcon, clickableViews);
    }

    // Add adChoices
    FrameLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);
    AdChoicesView adChoicesView = new AdChoicesView(rootView.getContext(), adView, container);
    // Earlier children are removed, so a repeated bind leaves a single AdChoicesView.
    adChoicesContainer.removeAllViews();
    adChoicesContainer.addView(adChoicesView);
  }

  @Override
  public void onError(Ad ad, AdError adError) {
    if (listener != null) {
      listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
  }

  @Override
  public void onAdClicked(Ad ad) {
    if (listener != null) {
      listener.onBannerClicked();
    }
  }

  /**
   * Impression logging is forwarded to the banner listener as onBannerExpanded.
   */
  @Override
  public void onLoggingImpression(Ad ad) {
    if (listener != null) {
      listener.onBannerExpanded();
    }
  }

  /**
   * Nothing is done when media finishes downloading.
   */
  @Override
  public void onMediaDownloaded(Ad ad) {

  }
}
