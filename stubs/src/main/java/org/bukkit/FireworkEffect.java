/* Stand-in for the Bukkit 1.12 API (no registry serves it): a firework burst built with its Builder. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Two effects built from the same settings are not equal here, because this stub keeps Object's
 * identity equals and hashCode, while Bukkit's FireworkEffect compares type, colours, fade
 * colours, trail and flicker.
 */
public final class FireworkEffect {
    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    private final Type type;
    private final List<Color> colors;
    private final boolean trail;

    private FireworkEffect(Type type, List<Color> colors, boolean trail) {
        this.type = type;
        this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
        this.trail = trail;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
    }

    public List<Color> getColors() {
        return colors;
    }

    public boolean hasTrail() {
        return trail;
    }

    @Override
    public String toString() {
        return "FireworkEffect{type=" + type + ", colors=" + colors + ", trail=" + trail + "}";
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private boolean trail;

        Builder() {
        }

        public Builder with(Type type) {
            if (type == null) throw new IllegalArgumentException("Cannot have null type");
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            if (color == null) throw new IllegalArgumentException("Cannot have null color");
            colors.add(color);
            return this;
        }

        public Builder withTrail() {
            trail = true;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) throw new IllegalStateException("Firework effect must have at least one color");
            return new FireworkEffect(type, colors, trail);
        }
    }
}
