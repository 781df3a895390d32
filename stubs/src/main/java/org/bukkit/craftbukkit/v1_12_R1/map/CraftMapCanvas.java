/* Stand-in for CraftBukkit 1.12's map canvas (no registry serves it): 128x128 map colour bytes, 0 where nothing
 * is drawn. Images become the nearest grey of the map palette (black, stone, iron, snow), enough for the
 * black-and-white pictures (QR codes) drawn here. */
package org.bukkit.craftbukkit.v1_12_R1.map;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.bukkit.map.MapCanvas;

public class CraftMapCanvas implements MapCanvas {
    private static final int SIZE = 128;
    /** Map colour ids (base colour * 4 + full-light shade 2) and their brightness. */
    private static final byte[] GREYS = {(byte) (29 * 4 + 2), (byte) (11 * 4 + 2), (byte) (6 * 4 + 2), (byte) (8 * 4 + 2)};
    private static final int[] GREY_LEVELS = {25, 112, 167, 255};

    private final byte[] pixels = new byte[SIZE * SIZE];

    @Override
    public byte getPixel(int x, int y) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) return 0;
        return pixels[y * SIZE + x];
    }

    @Override
    public void drawImage(int x, int y, Image image) {
        BufferedImage picture = toBufferedImage(image);
        for (int py = 0; py < picture.getHeight(); py++) {
            for (int px = 0; px < picture.getWidth(); px++) {
                int cx = x + px;
                int cy = y + py;
                if (cx < 0 || cy < 0 || cx >= SIZE || cy >= SIZE) continue;
                int argb = picture.getRGB(px, py);
                if ((argb >>> 24) < 128) continue;
                pixels[cy * SIZE + cx] = nearestGrey(argb);
            }
        }
    }

    private static byte nearestGrey(int rgb) {
        int level = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
        int best = 0;
        for (int i = 1; i < GREY_LEVELS.length; i++) {
            if (Math.abs(GREY_LEVELS[i] - level) < Math.abs(GREY_LEVELS[best] - level)) best = i;
        }
        return GREYS[best];
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) return (BufferedImage) image;
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = copy.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return copy;
    }
}
