/*
 * Shows a MoPub native ad as a banner. loadBanner takes the ad unit from the server extras,
 * applyExtras picks layout, size and card style from the local extras, and loadAd requests assets
 * through a static renderer bound to that layout's view ids. When onNativeLoad delivers an ad, the
 * layout is inflated, sized, rendered and prepared, then handed to the banner listener. Failures,
 * impressions and clicks are relayed to that listener, and onInvalidate detaches the view and
 * destroys both the ad and the loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.lanlavo.adlib.AdLibConfig;
import com.lanlavo.base.MyApplication;
import collage.maker.photoeditor.R;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

import unnamed.DensityUtils;

public class MopubCustomNativeBanner extends CustomEventBanner implements
    MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {
  private CustomEventBannerListener listener;
  private Context context;
  private MoPubNative moPubNative;
  private NativeAd nativeAd;
  private int layoutResId;
  /**
   * Width in pixels, with -1 meaning unset; inflateAdView applies it only when it is positive.
   */
  private int width = -1;
  private int height = -1;
  private int spareSize = -1;
  private boolean cardStyle;
  private View adView;

  @Override
  protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
      Map<String, Object> localExtras, Map<String, String> serverExtras) {

    AdLibConfig.getInstance().applyServerExtras(serverExtras);
    this.listener = customEventBannerListener;
    this.context = context;

    // A null extras map and a missing or empty adUnitID both end in ADAPTER_CONFIGURATION_ERROR,
    // and no request is made.
    String adUnitId = serverExtras == null ? null
        : serverExtras.get("adUnitID");

    if (TextUtils.isEmpty(adUnitId)) {
      customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    } else {
      applyExtras(localExtras);
      try {
        loadAd(context, adUnitId);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      }
    }
  }

  private void loadAd(Context context, String placementId) {
    moPubNative = new MoPubNative(context, placementId, this);

    EnumSet<RequestParameters.NativeAdAsset> desiredAssets;

    ViewBinder viewBinder;
    // Card style also asks for MAIN_IMAGE and binds it to admob_native_cover; the banner variant
    // leaves the main image out. Both bind the same text, icon and privacy ids.
    if (cardStyle) {
      desiredAssets = EnumSet.of(
          RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
          RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE,
          RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
      viewBinder = new ViewBinder.Builder(layoutResId)
          .titleId(R.id.admob_native_title)
          .textId(R.id.admob_native_desc)
          .mainImageId(R.id.admob_native_cover)
          .callToActionId(R.id.admob_native_btn)
          .iconImageId(R.id.admob_native_icon)
          .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
          .build();
    } else {
      desiredAssets = EnumSet.of(
          RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
          RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
      viewBinder = new ViewBinder.Builder(layoutResId)
          .titleId(R.id.admob_native_title)
          .textId(R.id.admob_native_desc)
          .callToActionId(R.id.admob_native_btn)
          .iconImageId(R.id.admob_native_icon)
          .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
          .build();

    }
    // The renderer is registered before the request, so a loaded ad can later render into the
    // layout the ViewBinder names.
    moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
    moPubNative.makeRequest(
        new RequestParameters.Builder()
            .desiredAssets(desiredAssets).build());

  }

  @Override
  protected void onInvalidate() {
    // Null checks cover a load that never finished; the loaded ad is destroyed before the loader.
    Views.removeFromParent(adView);
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    if (moPubNative != null) {
      moPubNative.destroy();
    }
  }

  private void applyExtras(Map<String, Object> extras) {
    // Card style is on only when the key maps to Boolean.TRUE; a null map, a missing key or any
    // other value selects the banner defaults.
    cardStyle = extras != null && Boolean.TRUE.equals(extras.get("yFG5kSMs"));
    if (cardStyle) {
      layoutResId = R.layout.ad_native_card;
      height = LayoutParams.WRAP_CONTENT;
      // screen width minus a 16dp margin on each side
      width = MyApplication.getScreenWidth() - (DensityUtils.dpToPx(context, 16.0F) << 1);
    } else {
      layoutResId = R.layout.ad_native_banner;
      // Banner height defaults to 50dp converted to pixels; card height defaults to WRAP_CONTENT.
      height = DensityUtils.dpToPx(context, 50.0F);
      width = -1;
    }

    // Overrides run after the defaults, so they win; each cast unboxes the stored Object and
    // throws if the value is null or of another type.
    if (extras != null) {
      if (extras.containsKey("OqbRrrGz")) {
        width = (int) extras.get("OqbRrrGz");
      }
      if (extras.containsKey("j9HD4uxh")) {
        height = (int) extras.get("j9HD4uxh");
      }
      if (extras.containsKey("1vWiUdub")) {
        layoutResId = (int) extras.get("1vWiUdub");
      }
      if (extras.containsKey("peO1MtE7")) {
        cardStyle = (boolean) extras.get("peO1MtE7");
      }
    }
  }

  @Override
  public void onNativeLoad(final NativeAd nativeAd) {
    // The listener and the ad are stored before inflation, because inflateAdView renders into and
    // prepares this.nativeAd.
    nativeAd.setMoPubNativeEventListener(this);
    this.nativeAd = nativeAd;
    View adView = inflateAdView();
    if (listener != null) {
      if (adView != null) {
        listener.onBannerLoaded(this.adView);
      } else {
        listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
      }
    }
  }

  private View inflateAdView() {
    try {

      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated without a parent, so the returned view is the layout root itself.
      View adView = inflater.inflate(layoutResId, null, false);

      if (adView != null) {
        this.adView = adView;
        // Example: card style on a 1080px screen with a 96px margin sets the cover's width and the
        // root's minimum width to 984; a width of -1 skips both.
        if (width > 0) {
          if (cardStyle) {
            View mediaContainer = adView.findViewById(R.id.admob_native_cover);
            if (mediaContainer != null) {
              mediaContainer.getLayoutParams().width = width;
            }
          }
          this.adView.setMinimumWidth(width);
        }

        // renderAdView fills the bound views; prepare then registers the same view, after which
        // onImpression and onClick are called.
        nativeAd.renderAdView(this.adView);
        nativeAd.prepare(adView);
        return this.adView;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onNativeFail(NativeErrorCode nativeErrorCode) {
    if (listener != null) {
      listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
  }

  /**
   * Impressions are forwarded to the banner listener as onBannerExpanded.
   */
  @Override
  public void onImpression(View view) {
    if (listener != null) {
      listener.onBannerExpanded();
    }
  }

  @Override
  public void onClick(View view) {
    if (listener != null) {
      listener.onBannerClicked();
    }
  }
}
