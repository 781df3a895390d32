/*
 * Holds one particle entry of an effect's JSON: the Bukkit effect, its spread, speed and count,
 * and the layers of points that form its shape. Centre and offset values are given in grid cells
 * and scaled by gap into blocks. Every layer's points are then shifted so the configured centre
 * lies at the display origin.
 */
package net.dorveza.DorvezaCore.utility.particle;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.bukkit.Effect;
import org.bukkit.util.Vector;

class ParticleData {

    private Effect effect;
    private int particleData;
    private List<ParticleLayer> layers = Lists.newArrayList();
    /**
     * z is in blocks and is not scaled by gap, unlike the centre and offset values.
     */
    private float gap, speed, z, centreX, centreY, xOffset, yOffset, zOffset;
    private int amount;

    ParticleData(JsonObject object) {
        // The name is upper-cased before lookup; an unknown name throws IllegalArgumentException.
        this.effect = Effect.valueOf(object.get("particleType").getAsString().toUpperCase());
        this.particleData = object.has("particleData") ? object.get("particleData").getAsInt() : 0;
        this.z = object.has("z") ? object.get("z").getAsFloat() : 0;
        // gap is required and has no default. It must be set before the layers are built, because
        // ParticleLayer scales its positions by getGap().
        this.gap = object.get("gap").getAsFloat();
        this.speed = object.has("speed") ? object.get("speed").getAsFloat() : 0;
        this.centreX = object.has("centreX") ? object.get("centreX").getAsFloat() * gap : 0;
        this.centreY = object.has("centreY") ? object.get("centreY").getAsFloat() * gap : 0;
        this.xOffset = object.has("xOffset") ? object.get("xOffset").getAsFloat() * gap : 0;
        this.yOffset = object.has("yOffset") ? object.get("yOffset").getAsFloat() * gap : 0;
        this.zOffset = object.has("zOffset") ? object.get("zOffset").getAsFloat() * gap : 0;
        this.amount = object.has("amount") ? object.get("amount").getAsInt() : 1;

        // shifts every layer so the configured centre lies on the origin
        Vector subtraction = new Vector(centreX - gap / 2.0, centreY, z);

        JsonArray array = object.getAsJsonArray("layers");
        for (JsonElement jsonElement : array) {
            ParticleLayer layer = new ParticleLayer(this, jsonElement.getAsJsonObject());
            this.layers.add(layer);
            layer.getVectors().forEach(v -> v.subtract(subtraction));
        }
    }

    Effect getEffect() {
        return effect;
    }

    int getParticleData() {
        return particleData;
    }

    List<ParticleLayer> getLayers() {
        return layers;
    }

    float getSpeed() {
        return speed;
    }

    float getXOffset() {
        return xOffset;
    }

    float getYOffset() {
        return yOffset;
    }

    float getZOffset() {
        return zOffset;
    }

    int getAmount() {
        return amount;
    }

    float getGap() {
        return gap;
    }
}
