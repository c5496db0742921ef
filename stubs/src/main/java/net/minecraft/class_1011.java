// Stand-in for Minecraft's NativeImage: an ARGB pixel grid, empty or read from PNG bytes.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** {@code useStb} picks the game's allocator; here every image lives on the heap. */
    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG; fails on bytes that are no image. */
    public static class_1011 method_4309(InputStream in) throws IOException {
        // ImageIO also reads JPEG, GIF and BMP, which the game rejects as non-PNG.
        BufferedImage read = ImageIO.read(in);
        if (read == null) throw new IOException("not an image");
        class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    public void method_4305(int x, int y, int color) {
        pixels[index(x, y)] = color;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("image closed");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("pixel " + x + "," + y + " outside " + width + "x" + height);
        return y * width + x;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
