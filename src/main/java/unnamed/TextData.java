/*
 * Holds a piece of text under type tag 0; empty is true only for the no-argument form.
 */
package unnamed;

public class TextData extends TypeTagBase {
    public String text;
    public final boolean empty;

    public TextData() {
        super((byte) 0);
        this.empty = true;
    }

    public TextData(String text) {
        super((byte) 0);
        this.text = text;
        this.empty = false;
    }
}
