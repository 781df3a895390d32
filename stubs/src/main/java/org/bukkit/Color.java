/* Stand-in for the Bukkit 1.12 API (no registry serves it): an RGB colour (fireworks, potion glow, particles). */
package org.bukkit;

/**
 * Bukkit's Color implements ConfigurationSerializable and can be written to and read from YAML;
 * this stub implements no such interface, so a Color cannot be stored that way.
 */
public final class Color {
    public static final Color WHITE = fromRGB(0xFF, 0xFF, 0xFF);
    public static final Color SILVER = fromRGB(0xC0, 0xC0, 0xC0);
    public static final Color GRAY = fromRGB(0x80, 0x80, 0x80);
    public static final Color BLACK = fromRGB(0x00, 0x00, 0x00);
    public static final Color RED = fromRGB(0xFF, 0x00, 0x00);
    public static final Color MAROON = fromRGB(0x80, 0x00, 0x00);
    public static final Color YELLOW = fromRGB(0xFF, 0xFF, 0x00);
    public static final Color OLIVE = fromRGB(0x80, 0x80, 0x00);
    public static final Color LIME = fromRGB(0x00, 0xFF, 0x00);
    public static final Color GREEN = fromRGB(0x00, 0x80, 0x00);
    public static final Color AQUA = fromRGB(0x00, 0xFF, 0xFF);
    public static final Color TEAL = fromRGB(0x00, 0x80, 0x80);
    public static final Color BLUE = fromRGB(0x00, 0x00, 0xFF);
    public static final Color NAVY = fromRGB(0x00, 0x00, 0x80);
    public static final Color FUCHSIA = fromRGB(0xFF, 0x00, 0xFF);
    public static final Color PURPLE = fromRGB(0x80, 0x00, 0x80);
    public static final Color ORANGE = fromRGB(0xFF, 0xA5, 0x00);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if (((red | green | blue) & ~0xFF) != 0) {
            throw new IllegalArgumentException("Colour components must be 0-255: " + red + ", " + green + ", " + blue);
        }
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color && ((Color) other).asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
