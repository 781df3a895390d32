/* Stand-in for ProtocolLib (no registry serves it): the packet types a listener wants to see. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps only packet types, with no listener priority. ProtocolLib's whitelist also carries a
 * priority and options.
 */
public class ListeningWhitelist {
    public static final ListeningWhitelist EMPTY_WHITELIST = new ListeningWhitelist(Collections.<PacketType>emptySet());

    private final Set<PacketType> types;

    private ListeningWhitelist(Set<PacketType> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    public Set<PacketType> getTypes() {
        return types;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<PacketType> types = new LinkedHashSet<>();

        public Builder types(PacketType... types) {
            return types(Arrays.asList(types));
        }

        public Builder types(Collection<PacketType> types) {
            this.types.addAll(types);
            return this;
        }

        public ListeningWhitelist build() {
            return new ListeningWhitelist(new LinkedHashSet<>(types));
        }
    }
}
