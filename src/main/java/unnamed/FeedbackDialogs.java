/*
 * Shows the feedback and rating dialogs and launches the email and store intents that follow from
 * them. The rating dialog is a bottom sheet of five stars. Choosing the fifth star offers the
 * store; any other star offers the feedback dialog. Both the store action and sending non-empty
 * feedback from the rating flow set the "rateClicked" flag in default SharedPreferences. The email
 * body carries the typed text, device details and free external storage from getFreeCapacity.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.base.self.AppInfo;

import collage.maker.photoeditor.R;

import java.io.File;
import java.text.DecimalFormat;

public class FeedbackDialogs {

    /**
     * fromRateView tells the dialog it was opened from the rating sheet; only then can sending
     * mark the app as rated.
     */
    public static void showFeedbackDialog(final Activity activity, final boolean fromRateView) {
        // Building a dialog for a finishing activity would fail to attach a window, so nothing is
        // shown.
        if (activity == null || activity.isFinishing()) return;
        final EditText editText = new EditText(activity);
        editText.setHint(R.string.c5);
        editText.setLines(6);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        int padding = DensityUtils.dpToPx(activity, 12.0f);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(editText, padding, padding, padding, 0);
        builder.setNegativeButton(R.string.c6, null);
        builder.setPositiveButton(R.string.c7, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The typed text is sent as it stands. The button is disabled while the field is
                // empty, so in practice the text is never empty.
                sendFeedbackEmail(activity, String.valueOf(editText.getText()));
                // Feedback sent from the rating sheet with some text counts as rating, so the flag
                // is set in the default preferences.
                if (fromRateView && editText.length() > 0) {
                    // 标记已经评分
                    PreferenceManager.getDefaultSharedPreferences(
                            com.lanlavo.base.common.ContextProvider.getContext())
                            .edit()
                            .putBoolean("rateClicked", true)
                            .apply();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the positive button in step with the text: disabled while the field is
                // empty, enabled as soon as it holds a character.
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        // Whenever the field gains focus, the window is asked to keep the soft keyboard shown.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
        // AlertDialog creates its buttons in show(), so the positive button can only be disabled
        // after this call; it starts disabled because the field starts empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Builds a plain-text email intent whose body is the message followed by device details, and
     * sends it to Gmail when Gmail is installed.
     */
    private static void sendFeedbackEmail(final Activity activity, final String message) {
        if (activity == null || activity.isFinishing()) return;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        int h = displaymetrics.heightPixels;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, AppInfo.EMAIL);

        StringBuilder builder = new StringBuilder();
        // The first line is a string resource followed by the app's version in brackets, for
        // example "...(V1.2)".
        builder.append(activity.getString(R.string.gf)
                + "(V" + com.lanlavo.base.common.ContextUtils.getVersionName(com.lanlavo.base.AppHelper.getContext()) + ")");
        builder.append("\n");
        // With a null message only the header and details are sent; otherwise the text is framed
        // by blank lines.
        if (message != null) {
            builder.append("\n");
            builder.append(message);
            builder.append("\n");
            builder.append("\n");
            builder.append("\n");
        }
        builder.append("Package Name:" + com.lanlavo.base.common.ContextUtils.getPackageName(
                com.lanlavo.base.AppHelper.getContext()));
        builder.append("\n");
        builder.append("Device Model:" + Build.MODEL);
        builder.append("\n");
        builder.append("Android SDK:" + Build.VERSION.RELEASE);
        builder.append("\n");
        // Written height first, so a 1080x2340 portrait screen reads "Resolution:2340x1080".
        builder.append("Resolution:" + h + "x" + w);
        builder.append("\n");
        // An empty string means storage could not be read, so the line is left out.
        String freeCapacity = getFreeCapacity(activity);
        if (!freeCapacity.equals("")) {
            builder.append("Free Capacity: " + freeCapacity);
        }

        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, "Collage+ Feedback");
        intent.setType("text/plain");
        // When Gmail is installed the intent goes straight to it; otherwise the system picks any
        // app that handles text/plain.
        if (com.lanlavo.base.common.ContextUtils.isPackageInstalled(com.lanlavo.base.AppHelper.getContext(), "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // With no app to send the email, nothing happens and the user sees nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

    /**
     * Returns free and total external storage as "free/totalMB" with one decimal place, or "" when
     * storage is not mounted or its directory is missing.
     */
    public static String getFreeCapacity(Context context) {
        boolean isStorageAvailable = isStorageAvailable(context);
        String result = "";
        if (isStorageAvailable) {
            String dir = Environment.getExternalStorageDirectory().getPath();
            if (dir == null || dir.equals("")) return result;
            File f = new File(dir);
            if (!f.exists())
                return result;
            StatFs statFs = new StatFs(dir);
            long blockSize = statFs.getBlockSize();
            long freeBlocks = statFs.getAvailableBlocks();
            long totalBlocks = statFs.getBlockCount();

            // Multiplied as long values, so large volumes do not overflow.
            long freeSize = (blockSize * freeBlocks);
            long totalSize = (blockSize * totalBlocks);

            DecimalFormat df = new DecimalFormat("0.0");
            final int megabyteBytes = 1024 * 1024;
            // A block size of 4096 with 262144 free blocks gives 1073741824 bytes, shown as
            // "1024.0".
            result = df.format(freeSize / (float) megabyteBytes) + "/" + df.format(totalSize / (float) megabyteBytes) + "MB";
        }

        return result;
    }

    /**
     * Opens the app's store page by package name through a market URI, aimed at the Play Store
     * package when it is installed.
     */
    private static void openStore(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + com.lanlavo.base.common.ContextUtils.getPackageName(com.lanlavo.base.AppHelper.getContext())));
            if (com.lanlavo.base.common.ContextUtils.isPackageInstalled(com.lanlavo.base.AppHelper.getContext(),  "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * True only when external storage is mounted and its root directory exists or can be created.
     */
    private static boolean isStorageAvailable(Context context) {
        boolean bAvailable = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String dir = Environment.getExternalStorageDirectory().getPath();
            File f = new File(dir);

            bAvailable = (f.exists() || f.mkdirs());
        }

        return bAvailable;
    }




    /**
     * Shows the rating layout as a full-width sheet at the bottom of the screen, with no title and
     * a transparent window background.
     */
    public static void showRateDialog(final Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.ay, null);
        AlertDialog builder = new AlertDialog.Builder(activity).setCustomTitle(null).setView(view).setCancelable(true).create();
        // The views are wired before show() so the first frame already has the listeners and the
        // formatted title.
        bindRateView(builder, activity, view);
        Window window = builder.getWindow();
        // Removing the decor padding and the background lets the layout reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.fi;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        builder.show();
    }

    /**
     * Wires the five star views to one click listener that updates the title, the image, the
     * message and the action button. Each click handler closes the dialog before starting its
     * action.
     */
    private static void bindRateView(final  AlertDialog dialog, final Activity activity, View view) {

        final ImageView image = view.findViewById(R.id.kj);
        final TextView title = view.findViewById(R.id.kq);
        final TextView action = view.findViewById(R.id.kg);
        final View left = view.findViewById(R.id.kp);
        final View right = view.findViewById(R.id.ki);
        final TextView message = view.findViewById(R.id.kh);

        final ImageView s1 = view.findViewById(R.id.kk);
        final ImageView s2 = view.findViewById(R.id.kl);
        final ImageView s3 = view.findViewById(R.id.km);
        final ImageView s4 = view.findViewById(R.id.kn);
        final ImageView s5 = view.findViewById(R.id.ko);

        // The order of this array sets the star index that selects entries in images and texts, so
        // all three arrays must stay the same length and order.
        final ImageView[] stars = new ImageView[] {s1, s2, s3, s4, s5};

        final int[] images = new int[]{ R.drawable.iq, R.drawable.ir, R.drawable.is, R.drawable.it, R.drawable.iu};
        final int[] texts = new int[]{R.string.fg, R.string.fh, R.string.fi, R.string.fj, R.string.fk};
        final int selected = 0xffffb84d;
        final int unSelected = 0xffafafaf;

        final View.OnClickListener onFeedbackClick = v -> {
            dialog.dismiss();
            showFeedbackDialog(activity, true);
        };

        final View.OnClickListener onStoreClick = v -> {
            dialog.dismiss();
            openStore(activity);
            // 标记已经评分
            PreferenceManager.getDefaultSharedPreferences(
                    com.lanlavo.base.common.ContextProvider.getContext())
                    .edit()
                    .putBoolean("rateClicked", true)
                    .apply();
        };

        //选中的图标颜色为ffffb84d，未选中的图标为ffafafaf
        final View.OnClickListener itemClicker = v -> {
            // Tints each star from the first up to and including the one clicked. Clicking the
            // third star colours indexes 0 to 2 and leaves star at 2.
            int star = 0;
            for (; star < stars.length; star++) {
                ImageView img = stars[star];
                com.lanlavo.base.common.ContextUtils.tintDrawable(img.getDrawable(), selected);

                if (img == v) {
                    break;
                }
            }

            // The clicked index picks both the title and the picture; the action button appears
            // only after the first choice.
            title.setText(texts[star]);
            image.setImageResource(images[star]);
            action.setVisibility(View.VISIBLE);

            // Only the fifth star (index 4) hides the side views and points the action to the
            // store; stars 1 to 4 point it to the feedback dialog.
            if (star == 4) {
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
                message.setText(R.string.fl);
                action.setText(R.string.f_);
                action.setOnClickListener(onStoreClick);
            } else {
                left.setVisibility(View.VISIBLE);
                right.setVisibility(View.VISIBLE);
                message.setText(R.string.fb);
                action.setText(R.string.eu);
                action.setOnClickListener(onFeedbackClick);
            }

            // The stars after the clicked one are turned grey again, so picking a lower star after
            // a higher one clears the higher ones.
            for (int index = star + 1; index < stars.length; index++) {
                ImageView img = stars[index];
                com.lanlavo.base.common.ContextUtils.tintDrawable(img.getDrawable(), unSelected);
            }
        };

        for (ImageView star : stars) {
            star.setOnClickListener(itemClicker);
        }


        // The opening title is a format string filled with another string resource, before any
        // star is chosen.
        title.setText(activity.getString(R.string.fd, activity.getString(R.string.aa)));
    }
}
