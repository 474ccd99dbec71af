// Stand-in of Minecraft 1.21.1 (Blaze3D): only the members this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image held as an int[] of ABGR pixels (as Minecraft's getPixelRGBA returns them). */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage src = ImageIO.read(in);
        if (src == null) throw new IOException("Not an image");
        NativeImage img = new NativeImage(src.getWidth(), src.getHeight(), true);
        for (int y = 0; y < img.height; y++) {
            for (int x = 0; x < img.width; x++) {
                int argb = src.getRGB(x, y);
                img.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        }
        return img;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image " + width + "x" + height);
        }
    }

    /** Scales the rectangle (x, y, w, h) of this image to fill {@code dest} (nearest pixel). */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage dest) {
        for (int dy = 0; dy < dest.height; dy++) {
            for (int dx = 0; dx < dest.width; dx++) {
                dest.setPixelRGBA(dx, dy, getPixelRGBA(x + dx * w / dest.width, y + dy * h / dest.height));
            }
        }
    }

    /** Copies the (srcX, srcY, w, h) rectangle into {@code dest} at (dstX, dstY), optionally mirrored. */
    public void copyRect(NativeImage dest, int srcX, int srcY, int dstX, int dstY, int w, int h, boolean flipX, boolean flipY) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int v = getPixelRGBA(srcX + (flipX ? w - 1 - i : i), srcY + (flipY ? h - 1 - j : j));
                dest.setPixelRGBA(dstX + i, dstY + j, v);
            }
        }
    }

    /** Saves the image as a PNG. */
    public void writeToFile(java.io.File file) throws java.io.IOException {
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = pixels[y * width + x];
                out.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16 & 0xFF));
            }
        }
        javax.imageio.ImageIO.write(out, "png", file);
    }

    /** No GPU here: the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {}

    /** Turns the rows upside down. */
    public void flipY() {
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width, b = (height - 1 - y) * width;
            System.arraycopy(pixels, a, row, 0, width);
            System.arraycopy(pixels, b, pixels, a, width);
            System.arraycopy(row, 0, pixels, b, width);
        }
    }

    @Override
    public void close() {}
}
