/*
 * Turns one layer's pattern string into a list of point vectors spaced gap apart and shifted by
 * the layer's own offsets. It also carries the layer's optional fixed colour and its rainbow flag.
 */
package net.dorveza.DorvezaCore.utility.particle;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Color;
import org.bukkit.util.Vector;

class ParticleLayer {

    private List<Vector> vectors = Lists.newArrayList();
    private float xOffset, yOffset, z;
    private Color colour, rainbowColour;
    private boolean rainbow;

    ParticleLayer(ParticleData data, JsonObject object) {
        // Offsets are given in cells and scaled by gap, while z is taken in blocks.
        this.xOffset = object.has("xOffset") ? object.get("xOffset").getAsFloat() * data.getGap() : 0;
        this.yOffset = object.has("yOffset") ? object.get("yOffset").getAsFloat() * data.getGap() : 0;
        this.z = object.has("z") ? object.get("z").getAsFloat() : 0;

        // colour is set only when all three of r, g and b are present; otherwise it stays null and
        // the layer is played uncoloured.
        if (object.has("r") && object.has("g") && object.has("b")) {
            this.colour = Color.fromRGB(object.get("r").getAsInt(), object.get("g").getAsInt(), object.get("b").getAsInt());
        }
        this.rainbow = object.has("rainbow") && object.get("rainbow").getAsBoolean();

        // 'x' marks a particle; commas separate rows
        String particleString = object.get("particleString").getAsString();
        // Example with gap 0.5: "x.x,.x." gives (0, 0) and (1.0, 0) from the first row and (0.5,
        // 0.5) from the second, so later rows sit higher.
        if (particleString.contains(",")) {
            String[] array = particleString.split(",");
            for (int y = 0; y < array.length; y++) {
                for (int x = 0; x < array[y].length(); x++) {
                    char c = array[y].charAt(x);
                    if (c == 'x') {
                        this.vectors.add(new Vector(x * data.getGap(), y * data.getGap(), 0));
                    }
                }
            }
        } else {
            for (int i = 0; i < particleString.length(); i++) {
                char c = particleString.charAt(i);
                if (c == 'x') {
                    this.vectors.add(new Vector(i * data.getGap(), 0, 0));
                }
            }
        }

        Vector subtraction = new Vector(xOffset, yOffset, z);
        this.vectors.forEach(v -> v.subtract(subtraction));
        // Called here so getRainbowColour never returns null before the first reroll from outside.
        changeRainbowColour();
    }

    Color getColour() {
        return colour;
    }

    public void changeRainbowColour() {
        // nextInt(255) yields 0 to 254 for each channel.
        this.rainbowColour = Color.fromRGB(ThreadLocalRandom.current().nextInt(255), ThreadLocalRandom.current().nextInt(255), ThreadLocalRandom.current().nextInt(255));
    }

    Color getRainbowColour() {
        return rainbowColour;
    }

    boolean isRainbow() {
        return rainbow;
    }

    List<Vector> getVectors() {
        return this.vectors;
    }
}
