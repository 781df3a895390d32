/*
 * Displays a shape made of particles built from JSON, in which "particles" lists ParticleData
 * entries, each holding layers of points relative to the origin. display rotates every point about
 * the vertical axis, adds it to the origin and plays the entry's effect there. An uncoloured layer
 * gets one spread-out burst, while coloured and rainbow layers get separate plays at jittered
 * positions with the colour passed in the offset slots. Rainbow colours stay fixed until
 * changeRainbowColour picks new ones for every layer.
 */
package net.dorveza.DorvezaCore.utility.particle;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public class ParticleEffect {

    private List<ParticleData> particleData = Lists.newArrayList();

    public ParticleEffect(JsonObject object) {
        JsonArray jsonArray = object.getAsJsonArray("particles");
        for (JsonElement jsonElement : jsonArray) {
            this.particleData.add(new ParticleData(jsonElement.getAsJsonObject()));
        }
    }

    public void display(final Location origin) {
        display(origin, 0);
    }

    /**
     * rotation is in degrees. Example: 90 gives cosine 0 and sine 1, turning a point (x, y, z)
     * into (-z, y, x).
     */
    public void display(final Location origin, final float rotation) {
        final double rotationNew = Math.toRadians(rotation), cosine = Math.cos(rotationNew), sine = Math.sin(rotationNew);

        for (ParticleData data : particleData) {
            for (ParticleLayer layer : data.getLayers()) {
                for (Vector vector : layer.getVectors()) {
                    // rotate around the vertical axis
                    Vector vectorNew = new Vector((cosine * vector.getX() - sine * vector.getZ()),
                            vector.getY(), (sine * vector.getX() + cosine * vector.getZ()));
                    Location location = origin.clone().add(vectorNew);
                    if (layer.isRainbow()) {
                        // One colour is read per layer per call, so all points of a rainbow layer
                        // share it until changeRainbowColour runs.
                        Color colour = layer.getRainbowColour();

                        // Each of the amount plays draws one particle at its own random position.
                        // The RGB values, scaled to 0..1, go in the offset arguments, with speed 1
                        // and a count of 0.
                        for (int i = 0; i < data.getAmount(); i++) {
                            Location locationNew = randomLocation(location, data);
                            locationNew.getWorld().spigot().playEffect(locationNew, data.getEffect(),
                                    data.getEffect().getId(), 0, colour.getRed() / 255.0f,
                                    colour.getGreen() / 255.0f, colour.getBlue() / 255.0f, 1, 0, 64);
                        }
                    } else if (layer.getColour() == null)
                        location.getWorld().spigot().playEffect(location, data.getEffect(), data.getEffect().getId(), data.getParticleData(), data.getXOffset(),
                                data.getYOffset(), data.getZOffset(), data.getSpeed(), data.getAmount(), 64);
                    else {
                        for (int i = 0; i < data.getAmount(); i++) {
                            Location locationNew = randomLocation(location, data);
                            locationNew.getWorld().spigot().playEffect(locationNew, data.getEffect(),
                                    data.getEffect().getId(), 0, layer.getColour().getRed() / 255.0f, layer.getColour().getGreen() / 255.0f,
                                    layer.getColour().getBlue() / 255.0f, 1, 0, 64);
                        }
                    }
                }
            }
        }
    }

    private Location randomLocation(final Location origin, final ParticleData data) {
        // Each axis is jittered uniformly within plus or minus its offset. A zero offset is
        // skipped because nextDouble needs its lower bound below its upper bound and would
        // otherwise throw.
        return origin.clone().add(
                data.getXOffset() == 0 ? 0 : ThreadLocalRandom.current().nextDouble(-data.getXOffset(), data.getXOffset()),
                data.getYOffset() == 0 ? 0 : ThreadLocalRandom.current().nextDouble(-data.getYOffset(), data.getYOffset()),
                data.getZOffset() == 0 ? 0 : ThreadLocalRandom.current().nextDouble(-data.getZOffset(), data.getZOffset()));
    }

    /**
     * Rerolls the rainbow colour of every layer, rainbow or not; only rainbow layers use it.
     */
    public void changeRainbowColour() {
        for (ParticleData data : particleData) {
            for (ParticleLayer layer : data.getLayers()) {
                layer.changeRainbowColour();
            }
        }
    }
}
