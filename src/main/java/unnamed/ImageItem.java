/*
 * A marker row with no data; SelectionManager answers it by launching the system image picker.
 */
package unnamed;

/**
 * The "pick an image" background option (type tag 4, shown with icon R.drawable.ih).
 */
public class ImageItem extends TypeTagBase {
    public ImageItem() {
        super((byte) 4);
    }
}
