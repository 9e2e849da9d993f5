// Stands in for the missing link library's graphics renderer, a plain stand-in: it carries the
// graphic's data to a blank white image and draws nothing.
package com.wolfram.jml.util;

import java.awt.image.MemoryImageSource;
import java.util.Arrays;

public class MGFImageSource extends MemoryImageSource {
    private static final int WIDTH = 288, HEIGHT = 178;

    public MGFImageSource(byte[] data) {
        super(WIDTH, HEIGHT, white(), 0, WIDTH);
    }

    private static int[] white() {
        int[] pixels = new int[WIDTH * HEIGHT];
        Arrays.fill(pixels, 0xffffffff);
        return pixels;
    }
}
