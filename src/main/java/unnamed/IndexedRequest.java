/*
 * Wraps an integer code with the fixed type tag 2.
 */
package unnamed;

public class IndexedRequest extends TypeTagBase {
    public final int code;

    public IndexedRequest(int value) {
        super((byte) 2);
        this.code = value;
    }
}
