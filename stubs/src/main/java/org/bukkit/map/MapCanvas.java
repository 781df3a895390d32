/* Stand-in for the Bukkit 1.12 API (no registry serves it): the 128x128 map picture renderers draw on. */
package org.bukkit.map;

import java.awt.Image;

public interface MapCanvas {
    byte getPixel(int x, int y);

    void drawImage(int x, int y, Image image);
}
