/*
 * Single-method callback that receives an Observable of any type.
 */
package unnamed;

public interface ChangeListener {
  void onChanged(Observable<?> observable);
}
