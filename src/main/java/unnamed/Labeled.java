/*
 * Contract for objects that expose a string label and a byte array of extras.
 */
package unnamed;

public interface Labeled {
  String getLabel();
  byte [] getExtras();
}
