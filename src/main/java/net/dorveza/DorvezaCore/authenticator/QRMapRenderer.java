/*
 * Draws a player's QR code onto a map by building an image URL from their name, a host name and
 * their stored secret, then loading that image and painting it at the canvas origin.
 */
package net.dorveza.DorvezaCore.authenticator;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import net.dorveza.DorvezaCore.authenticator.Authenticator.Status;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class QRMapRenderer extends MapRenderer {
    @Override
    public void render(MapView map, MapCanvas canvas, Player player) {
        Status status = Authenticator.getStatus(player.getUniqueId());
        String secret = status.getSecret();

        String imgUrl = String.format(Authenticator.QR_FORMAT,player.getName(),"play.network.example",secret);

        BufferedImage img;
        try {
            // The image is fetched over the network on every render call, and nothing is cached.
            img = ImageIO.read(new URL(imgUrl));
        } catch (IOException e) {
            // A failed download is rethrown unchecked, so nothing is drawn for that call.
            throw new RuntimeException(e);
        }
        canvas.drawImage(0, 0, img);
    }
}
