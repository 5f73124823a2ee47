/*
 * Turns integer message codes into calls on the collage activity, so other code can request UI
 * work by posting a code and an argument. The two send helpers build messages for the share and
 * status-text codes. handleMessage reads the activity through a weak reference and drops every
 * message once the activity is gone or finishing. The resume code also makes a one-time automatic
 * tap, which this handler tracks in its own flag.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

public class ActivityMessageHandler extends Handler {
    /**
     * Stays null when the constructor gets null, and then handleMessage drops every message.
     */
    private WeakReference<CollageActivity> activityRef;
    /**
     * Kept per handler instance, so the automatic first-photo tap on resume happens at most once
     * for the life of this handler.
     */
    private boolean firstLaunch = true;

    public ActivityMessageHandler(WeakReference<CollageActivity> weakReference) {
        if (weakReference != null) {
            this.activityRef = weakReference;
        }
    }

    /**
     * Posts code 2759 with the value in arg1, and handleMessage passes it to openShare, which is
     * the same call code 44052 makes.
     */
    public void sendIndexMessage(int code) {
        // Message.obtain takes a recycled message from the platform pool instead of allocating a
        // new one.
        Message msg = Message.obtain();
        msg.what = 2759;
        msg.arg1 = code;
        sendMessage(msg);
    }

    /**
     * showPercent of 0 sends 2753 (status false); any other value sends 2752 (status true).
     */
    public void sendZoomMessage(int progress, int showPercent) {
        Message msg = Message.obtain();
        if (showPercent == 0) {
            msg.what = 2753;
        } else {
            msg.what = 2752;
        }
        msg.arg1 = progress;
        sendMessage(msg);
    }

    /**
     * The activity is held only weakly, so a message still queued after the activity is destroyed
     * is ignored and does not keep the activity alive.
     */
    @Override
    public void handleMessage(Message message) {
        CollageActivity collageActivity;
        String text;
        if (this.activityRef == null || (collageActivity = this.activityRef.get()) == null || collageActivity.isFinishing()) {
            return;
        }
        // Java matches case labels by value, not by their order, so 2757 and 2759 are reached
        // directly even though they are written after default. Default handles only codes that no
        // outer label names, and each of its branches returns, so it never falls into 2757.
        switch (message.what) {
            case 2752:
                collageActivity.setStatusText(true, message.arg1);
                return;
            case 2753:
                collageActivity.setStatusText(false, message.arg1);
                return;
            case 2754:
                collageActivity.reloadEditor(true, false);
                return;
            case 2755:
                collageActivity.onEditorResume();
                // The filter is reapplied only when a filter is active and the editor came from
                // screen index 5. The second argument is true when the stored background type is
                // 2.
                if (FilterState.getInstance().hasActiveFilter() && ResourceConfig.tempIndex == 5) {
                    collageActivity.applyFilterOption(EditState.getInstance().getBlurAmount(), EditState.getInstance().getBackgroundType() == 2);
                }
                // pendingReload is cleared before relaunching so that a later resume does not
                // relaunch again. Without an exporter the flag is still used up and nothing opens.
                if (collageActivity.pendingReload) {
                    collageActivity.pendingReload = false;
                    AsyncJob asyncJob = collageActivity.exporter;
                    if (asyncJob != null) {
                        collageActivity.launchEditorWithPath(asyncJob.getOutputPath(), asyncJob.getOutputMode());
                    }
                }
                // Open the first photo automatically once, on the plain collage screen
                if (ResourceConfig.tempIndex == 0 && this.firstLaunch) {
                    this.firstLaunch = false;
                    // If the view is absent the flag stays cleared anyway, so a later resume makes
                    // no retry.
                    View findViewById = collageActivity.findViewById(R.id.db);
                    if (findViewById != null) {
                        findViewById.callOnClick();
                        return;
                    }
                    return;
                }
                return;
            default:
                switch (message.what) {
                    case 44052:
                        collageActivity.openShare(message.arg1);
                        return;
                    case 44053:
                        collageActivity.showLoading();
                        return;
                    case 44054:
                        collageActivity.beginLongPressDrag(message.arg1, message.arg2);
                        return;
                    case 44055:
                        collageActivity.onSetupDone();
                        return;
                    case 44056:
                        collageActivity.hideOverlays();
                        return;
                    case 44057:
                        collageActivity.onPhotoSizeChanged(message.arg1, message.arg2);
                        return;
                    default:
                        switch (message.what) {
                            case 44064:
                                collageActivity.finishLoading();
                                return;
                            case 44065:
                                // A missing string is passed on as empty text rather than null.
                                if (message.obj != null) {
                                    text = (String) message.obj;
                                } else {
                                    text = "";
                                }
                                collageActivity.onResultPick(message.arg1, message.arg2, text);
                                return;
                            default:
                                return;
                        }
                }
            case 2757:
                collageActivity.startExport();
                return;
            case 2759:
                collageActivity.openShare(message.arg1);
                return;
        }
    }
}
