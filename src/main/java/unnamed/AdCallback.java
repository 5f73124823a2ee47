/*
 * Callbacks for an ad event and for an ad click.
 */
package unnamed;

/**
 * Ad events an activity receives (BaseActivity implements it with empty handlers).
 */
public interface AdCallback {
    void onAdEvent();

    void onAdClicked();
}
