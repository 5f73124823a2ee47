/*
 * Starts the lifecycle as soon as it reports ready.
 */
package unnamed;

class StartRequestListener implements RequestListener {
    @Override
    public void onReady(Lifecycle lifecycle) {
        lifecycle.onStart();
    }
}
