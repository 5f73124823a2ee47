package unnamed;

/**
 * Has a single method, so it can be implemented with a lambda.
 */
public interface SizeReadyCallback {
   /**
    * Called when the dimensions of the view we want to load a resource into are known.
    *
    * @param width  The width of the view we are loading the result into.
    * @param height The height of the view we are loading the result into.
    */
   void onSizeReady(int width, int height);
}
