/*
 * Holds one dimension's index, count and scale, plus an offset that starts at 0.
 */
package unnamed;

public class DimensionSpec {
    final public float scale;
    public int offset;
    public int index;
    final public int count;

    public DimensionSpec(int index, int count, float scale) {
        this.index = index;
        this.count = count;
        this.scale = scale;
    }
}
