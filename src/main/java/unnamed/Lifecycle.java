/*
 * Deprecated contract with no-argument onStart and onStop callbacks.
 */
package unnamed;

@Deprecated
public interface Lifecycle {
  void onStart();
  void onStop();
}
