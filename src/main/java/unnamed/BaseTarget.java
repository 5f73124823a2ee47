/*
 * Base Glide target that keeps the Request Glide assigns and makes every lifecycle and load
 * callback a no-op, so subclasses override only what they need.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

public abstract class BaseTarget<Z> implements Target<Z> {

    private Request request;

    /**
     * Glide stores its active request here and reads it back through getRequest.
     */
    @Override
    public void setRequest(Request second) {
        request = second;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

}
