/*
 * Fragment base that adds a tap debounce per fragment, kept in lastClickTime.
 */
package com.lanlavo.base;

import android.os.SystemClock;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the editor panels.
 */
public class BaseFragment extends Fragment {
    private long lastClickTime;

    /**
     * Click debounce: false when the previous allowed click was less than 500 ms ago.
     */
    protected boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime does not jump with wall-clock changes. With taps at 0, 300 and 600 ms,
        // only the first and third pass, because rejected taps leave lastClickTime unchanged.
        if (now - lastClickTime < 500) return false;
        lastClickTime = now;
        return true;
    }
}
