/*
 * A TypeTagBase built with the type tag byte −1.
 */
package unnamed;

public class FallbackCodec extends TypeTagBase {
    public FallbackCodec() {
        super((byte) -1);
    }
}
