/*
 * Screen for sharing one image file. launch passes the file path and MIME format as extras, and
 * onCreate finishes with result 34816 when either one is missing. setupViews then shows a preview,
 * one share row per fixed target plus a generic share row, and ad and video-ad controls unless
 * FlagStore.isEnabled(). Clicks open the file in a viewer, share it through ShareHelper, or start
 * PurchaseHelper. adHolder and videoAd follow the pause, resume and destroy lifecycle, and the
 * first onResume bumps a stored save counter that may post a rating dialog.
 */
package com.lanlavo.collage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import collage.maker.photoeditor.R;
import com.lanlavo.collage.activities.CollageActivity;

import com.lanlavo.base.AppHelper;
import com.lanlavo.base.common.ContextProvider;
import com.lanlavo.base.self.BaseActivity;
import com.lanlavo.base.self.RateSettings;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AppOpenAd;
import unnamed.AdViewFactory;
import unnamed.AppOpenAdManager;
import unnamed.FeedbackDialogs;
import unnamed.FlagStore;
import unnamed.PageLogger;
import unnamed.PurchaseHelper;
import unnamed.ShareHelper;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set on the first onResume, so the save count rises once per activity instance rather than on
	 * every resume.
	 */
	private boolean ratingPrompted;
	/**
	 * imagePath and format come only from the intent; setupViews runs only when both are non-null.
	 */
	private String imagePath;
	private String format;
	private AppOpenAd adHolder;
	/**
	 * Each entry holds an icon, a label and the package a share is sent to; buildTargetList adds a
	 * generic entry whose package is null.
	 */
	private static ShareTarget[] shareTargets = {
			new ShareTarget(R.drawable.jh, "Instagram", "com.instagram.android"),
			new ShareTarget(R.drawable.h4, "Facebook", "com.facebook.katana"),
			new ShareTarget(R.drawable.ox, "Messenger", "com.facebook.orca"),
			new ShareTarget(R.drawable.ro, "WhatsApp", "com.whatsapp")
	};
	/**
	 * Built on the first tap of R.id.qu, reused by later taps, and released in onDestroy.
	 */
	private PurchaseHelper videoAd;

	/**
	 * Inflates one R.layout.dl row per target and stores the package and label as tags, which
	 * onClick's default branch reads back. A row is skipped when the container or the inflated
	 * view is null, and added only if it contains the R.id.mv text view.
	 */
	private void addShareTargets(LayoutInflater inflater, ViewGroup container, Collection<ShareTarget> shareTargets) {
		for (ShareTarget shareTarget : shareTargets) {
			ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.dl, container, false);
			if (container == null || itemView == null) {
				continue;
			}
			TextView tv = (TextView) itemView.findViewById(R.id.mv);
			if (tv != null) {
				tv.setText(shareTarget.label);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, shareTarget.iconRes, 0, 0);
				tv.setTag(R.id.ov, shareTarget.packageName);
				tv.setTag(R.id.ot, shareTarget.label);
				tv.setOnClickListener(this);

				container.addView(itemView);
			}
		}
	}

	private boolean readIntentExtras(Intent intent) {
		// Both fields are cleared first, so a null intent leaves them null; a path without a
		// format returns false.
		imagePath = format = null;
		if (intent != null) {
			imagePath = intent.getStringExtra("image_path");
			format = intent.getStringExtra("format");
		}
		return imagePath != null && format != null;
	}

	/**
	 * Obtains an ad into R.id.b5, then adds an AdViewFactory view to R.id.lw, which is made
	 * visible only when a view was created.
	 */
	private void attachBannerAd() {
		adHolder = AppOpenAdManager.getInstance().obtainAd(getApplicationContext(), (ViewGroup) findViewById(R.id.b5));

		ViewGroup adContainer = (ViewGroup) findViewById(R.id.lw);
		if (adContainer != null) {
			AdViewFactory adSelect = new AdViewFactory(false);
			View adView = adSelect.createView(adContainer);
			if (adView != null) {
				adContainer.setVisibility(View.VISIBLE);
				adContainer.addView(adView);
			}
		}
	}

	private Collection<ShareTarget> buildTargetList() {
        // Capacity is the four fixed targets plus one: the generic entry, whose null package
        // routes clicks to ShareHelper.share.
        List<ShareTarget> list = new ArrayList<>(shareTargets.length + 1);
        for (ShareTarget shareTarget : shareTargets) {
            list.add(shareTarget);
        }
        list.add(new ShareTarget(R.drawable.po, getString(R.string.gi), null));
        return list;
	}

	private void setupViews() {
		ViewGroup container = (ViewGroup) findViewById(R.id.hr);
		if (container != null) {
			addShareTargets(LayoutInflater.from(this), container, buildTargetList());
		}

		ImageView imvFile = (ImageView) findViewById(R.id.mw);
		if (imvFile != null) {
			imvFile.setOnClickListener(this);
			// The image path is loaded as a bitmap without animation; tapping this preview opens
			// the file.
			GenericRequestBuilder glideRequest = Glide.with(this).load(imagePath).asBitmap();
			glideRequest.dontAnimate();
			glideRequest.into(imvFile);
		}

		// With the flag set, the R.id.qu button is hidden and no ad is obtained, so adHolder stays
		// null.
		if (FlagStore.isEnabled()) {
			findViewById(R.id.qu).setVisibility(View.GONE);
		} else {
			attachBannerAd();
			findViewById(R.id.qu).setOnClickListener(this);
		}

	}

	/**
	 * Always returns true; the result comes back to the caller under requestCode.
	 */
	public static boolean launch(Activity activity, int requestCode, String imgPath, String format) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("image_path", imgPath);
		intent.putExtra("format", format);
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	@Override
	protected String getScreenName() {
		return "Share";
	}

	@Override
	public void onBackPressed() {
		// Only the last setResult counts, so Back finishes with 34816, the same code onCreate uses
		// for missing extras.
		setResult(13056);
		setResult(34816);
		finish();
	}

	@Override
	public void onClick(View v) {
		// R.id.qu starts the video-ad purchase, R.id.mw opens the file in a viewer, and any other
		// view is treated as a share row.
		switch (v.getId()) {
			case R.id.qu:
				PageLogger.logError(getScreenName(), "ClickVideoAd");
				if (videoAd == null) {
					videoAd = new PurchaseHelper(this, null, getScreenName());
					// A new helper is resumed once before its first launch; after that, onResume
					// and onPause manage it.
					videoAd.resume();
				}
				videoAd.launchPurchase();
				break;
			case R.id.mw:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(new File(imagePath)), format);
				// Read permission is granted on the URI so the receiving app can open the file; if
				// no viewer exists, nothing happens.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// ignore
				}
				break;
			default:
				String packageName = (String) v.getTag(R.id.ov);
				String label = (String) v.getTag(R.id.ot);
				// A null package tag marks the generic row. If shareToPackage returns false for a
				// named package, a Snackbar offers the generic share instead.
				if (packageName == null) {
					ShareHelper.share(this, -1, FileProvider.getUriForFile(new File(imagePath)), format);
				} else if (!ShareHelper.shareToPackage(packageName, this, -1, FileProvider.getUriForFile(new File(imagePath)), format)) {
					Snackbar snackbar = Snackbar.make(v, getString(R.string.gh, label), Snackbar.LENGTH_LONG);
					snackbar.setAction(R.string.gk, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareHelper.share(ShareActivity.this, -1, FileProvider.getUriForFile(new File(imagePath)), format);
						}
					});
					snackbar.show();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a4);

		Toolbar toolbar = (Toolbar) findViewById(R.id.qe);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setTitle(R.string.gg);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// The toolbar is set up before this check, but on failure setupViews never runs and the
		// screen closes with 34816.
		if (!readIntentExtras(getIntent())) {
			setResult(34816);
			finish();
			return;
		}

		setupViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.e, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Hands any remaining ad, possibly null, to showAd, then releases the video helper.
		AppOpenAdManager.getInstance().showAd(this, adHolder);
		adHolder = null;

		if (videoAd != null) {
			videoAd.release();
			videoAd = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home sets 34816 and then goes through onBackPressed, which sets the same code again
			// before finishing.
			setResult(34816);
			onBackPressed();
		}
		else if (id == R.id.as) {
			// This menu item closes the activity with RESULT_SHARE_HOME instead of the Back result.
			setResult(CollageActivity.RESULT_SHARE_HOME);
			finish();
		}

		// Both handled items still fall through to the superclass implementation.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses only the helpers that exist; both may still be null if the flag hid the ad
		// controls.
		if (adHolder != null) {
			adHolder.pause();
		}
		if (videoAd != null) {
			videoAd.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adHolder != null) {
			adHolder.resume();
		}
		if (videoAd != null) {
			videoAd.resume();
		}

		// counts saves and prompts for a rating at the configured counts
		if (!ratingPrompted) {
			ratingPrompted = true;
			// Once the rateClicked preference is true, nothing happens. Otherwise the stored count
			// is incremented, for example from 2 to 3, and the dialog is shown only if
			// RateSettings.SAVE_COUNTS contains 3.
			boolean showRate = !android.preference.PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext()).getBoolean("rateClicked", false);
			if (showRate) {
				int saveCount = android.preference.PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext()).getInt("saveCount", 0) + 1;
				if (RateSettings.SAVE_COUNTS.contains(saveCount)) {
					PageLogger.logErrorWithDetails("Other", "Rate", String.valueOf(saveCount));
				} else {
					showRate = false;
				}
				// The new count is saved whether or not a prompt follows.
				android.preference.PreferenceManager.getDefaultSharedPreferences(ContextProvider.getContext()).edit().putInt("saveCount", saveCount).apply();
				if (showRate) {
					AppHelper.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The 500 ms delay plus the isFinishing check keep the dialog off an
							// activity that is already closing.
							if (!isFinishing()) FeedbackDialogs.showRateDialog(ShareActivity.this);
						}
					}, 500);
				}

			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * One share row: a drawable id shown above the text, the visible label, and the target
	 * package, or null for the generic share.
	 */
	private static class ShareTarget {
		private int iconRes;
		private String label;
		private String packageName;

		private ShareTarget(int iconRes, String label, String packageName) {
			this.iconRes = iconRes;
			this.label = label;
			this.packageName = packageName;
		}
	}
}
