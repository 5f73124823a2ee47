package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Singleton quản lý logic preload & hiển thị App Open Ad
 * - Tải và cache 1 quảng cáo AppOpenAd.
 * - Tự động xoá quảng cáo nếu hết hạn hoặc đã hiển thị xong.
 */
public class AppOpenAdManager implements AppOpenAd.Listener {

   // Instance duy nhất của class
   private static AppOpenAdManager instance;

   // Đối tượng AppOpenAd mới nhất được tải trong bộ nhớ (chưa chắc đã hiển thị)
   private AppOpenAd appOpenAd;

   // Cấu hình quảng cáo được dùng xuyên suốt
   private final AdConfig adConfig = AdConfigs.DEFAULT;

   // Context (ứng dụng) dùng để reload quảng cáo
   private Context context;

   // Quảng cáo App Open Ad đã được sẵn sàng để hiển thị
   private AppOpenAd cachedAd;

   // Khởi tạo private constructor để đảm bảo singleton
   private AppOpenAdManager() {
   }

   /**
    * Truy xuất instance duy nhất của AppOpenAdManager
    */
   public static AppOpenAdManager getInstance() {
      // Created lazily on the first call.
      if (instance == null) {
         instance = new AppOpenAdManager();
      }
      return instance;
   }

   /*
    * Destroys the ad if it is the one currently being loaded or the cached one.
    */
   @Override
   public void onAdDismissed(AppOpenAd ad) {
      // An ad held as loading or as cached is destroyed here and its slot cleared.
      if (appOpenAd == ad) {
         appOpenAd.destroy();
         appOpenAd = null;
      } else if (cachedAd == ad) {
         cachedAd.destroy();
         cachedAd = null;
      }
   }

   /*
    * Forces a new load.
    */
   @Override
   public void onAdFailedToLoad(AppOpenAd ad) {
      // Uses the context stored by the last fetchAd; if none was stored yet, fetchAd returns
      // without loading.
      fetchAd(context, true);
   }

   /*
    * Caches the loaded ad, destroying the previously cached one unless it is showing.
    */
   @Override
   public void onAdLoaded(AppOpenAd ad) {
      // A cached ad that is on screen is replaced but not destroyed.
      if (cachedAd!=null && !cachedAd.isShowing()) {
         cachedAd.destroy();
      }
      cachedAd = ad;
      // Clears the loading slot so obtainAd and fetchAd no longer treat this ad as in progress.
      if(appOpenAd==ad){
         appOpenAd=null;
      }
   }

   /**
    * Show the App Open Ad.
    *
    * @param activity       the activity that shows the app open ad
    * @param appOpenAdToShow the app open ad to show
    */
   public void showAd(Activity activity, AppOpenAd appOpenAdToShow) {
      if (appOpenAdToShow == null) {
         return;
      }
      // A null activity skips the canShow check and shows directly.
      if (activity==null||appOpenAdToShow.canShow(activity)) {
         appOpenAdToShow.show();
         // Ads held in either slot stay with the manager; any other ad is destroyed right after
         // show().
         if (appOpenAdToShow != cachedAd && appOpenAdToShow != appOpenAd) {
            appOpenAdToShow.destroy();
         }
      }
   }

   /**
    * Get the available app open ad to show; an expired cached ad is destroyed.
    *
    * @return the app open ad to show
    */
   public AppOpenAd getAvailableAd() {
      if (cachedAd != null) {
         // 3600000 - 900000 = 2700000 ms, i.e. 45 minutes. An older cached ad is destroyed and
         // null is returned.
         if (System.currentTimeMillis() - cachedAd.loadedAt < 3600000 - 900000) {
            return cachedAd;
         }
         cachedAd.destroy();
         cachedAd = null;
      }
      return null;
   }

   /**
    * Get the app open ad to show
    *
    * @param context the context
    * @param parent the parent layout of the ad view
    * @return the app open ad to show
    */
   public AppOpenAd obtainAd(Context context, ViewGroup parent) {
      AppOpenAd ad = getAvailableAd();
      if (ad != null) {
         ad.attachTo(parent);
      } else if (appOpenAd != null && appOpenAd.isLoading) {
         appOpenAd.attachTo(parent);
         ad = appOpenAd;
      } else {
         appOpenAd = new AppOpenAd(adConfig, this);
         appOpenAd.load(context, parent);
         ad = appOpenAd;
      }
      return ad;
   }

   /**
    * Preload Ad into memory
    *
    * @param context the application context
    */
   public void loadAd(Context context) {
      fetchAd(context, false);
   }

   /**
    * Store context for later use.
    * Unless forced, do nothing while a valid cached ad exists; otherwise start loading
    * a new ad if none is loading yet.
    *
    * @param context the application context
    * @param force   force loading the ad
    */
   public void fetchAd(Context context, boolean force) {
      if (context == null) {
         return;
      }
      // Keeps the application context, not the caller's, for later reloads.
      this.context = context.getApplicationContext();
      // Unless forced, keep a still valid cached ad
      if (!force && (getAvailableAd() != null)) {
         return;
      }
      // Even a forced fetch never starts a second load while one is running.
      if (appOpenAd != null && appOpenAd.isLoading) {
         return;
      }
      if (appOpenAd != null) {
         appOpenAd.destroy();
      }
      appOpenAd = new AppOpenAd(adConfig, this);
      appOpenAd.load(context, null);
   }
}
