// Stands in for the missing link library: a real array with its dimensions and the head of each
// level, its elements flattened in row order.
package com.wolfram.jml;

public class MLDoubleArray {
    final double[] data;
    final int[] dims;
    final String[] heads;

    public MLDoubleArray(double[] data, int[] dims, String[] heads) {
        this.data = data;
        this.dims = dims;
        this.heads = heads;
    }

    public double[] getData() {
        return data;
    }

    public int[] getDimensions() {
        return dims;
    }

    // Nested braces, one level a pair: {{1.0, 2.0}, {3.0, 4.0}}.
    public String toString() {
        StringBuffer buf = new StringBuffer();
        append(buf, 0, new int[1]);
        return buf.toString();
    }

    private void append(StringBuffer buf, int level, int[] next) {
        if (level == dims.length) {
            buf.append(data[next[0]++]);
            return;
        }
        buf.append("{");
        for (int i = 0; i < dims[level]; i++) {
            buf.append(i > 0 ? ", " : "");
            append(buf, level + 1, next);
        }
        buf.append("}");
    }
}
