/*
 * Holds an immutable pair of ints that only IntPairFactory can create; the factory fixes x once
 * and takes y on each create call.
 */
package unnamed;

public class IntPair {

    public final int x;
    public final int y;

    private IntPair(int a, int b) {
        this.x = a;
        this.y = b;
    }

    public static class IntPairFactory {

        private final int value;

        public IntPairFactory(int value) {
            this.value = value;
        }

        public IntPair create(int second) {
            return new IntPair(this.value, second);
        }
    }
}
