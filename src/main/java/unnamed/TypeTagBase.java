/*
 * Holds a single immutable byte tag, set once at construction.
 */
package unnamed;

public abstract class TypeTagBase {
    public final byte tag;

    public TypeTagBase(byte tag) {
        this.tag = tag;
    }
}
