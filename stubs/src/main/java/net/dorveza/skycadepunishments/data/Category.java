/* Stand-in for the network's SkycadePunishments plugin (no registry serves it): an offence category (e.g. "mal")
 * with the groups it belongs to and its policies (how to punish the n-th offence). Categories are defined with
 * register, as the punishments plugin loads them from its configuration. */
package net.dorveza.skycadepunishments.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.skycadepunishments.enumerations.PunishmentType;

public class Category {
    private static final Map<String, Category> CATEGORIES = new ConcurrentHashMap<>();

    private final String name;
    private final String displayName;
    private final List<String> groups;
    private final List<Policy> policies;

    public Category(String name, String displayName, Collection<String> groups, Collection<Policy> policies) {
        this.name = name.toLowerCase();
        this.displayName = displayName;
        this.groups = new ArrayList<>(groups);
        this.policies = new ArrayList<>(policies);
    }

    public static void register(Category category) {
        CATEGORIES.put(category.name, category);
    }

    public static Category get(String name) {
        return CATEGORIES.get(name.toLowerCase());
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public static class Policy {
        private final int amount;
        private final PunishmentType punishmentType;
        private final long length;

        /** From the amount-th offence on: this punishment, for length milliseconds (0: permanent). */
        public Policy(int amount, PunishmentType punishmentType, long length) {
            this.amount = amount;
            this.punishmentType = punishmentType;
            this.length = length;
        }

        public int getAmount() {
            return amount;
        }

        public PunishmentType getPunishmentType() {
            return punishmentType;
        }

        public long getLength() {
            return length;
        }
    }
}
