/*
 * Declares one callback, onReady, that receives a Lifecycle value.
 */
package unnamed;

public interface RequestListener {

  void onReady(Lifecycle request);
}
