/*
 * Static registry of display types grouped by type, with each group ordered by position. get
 * returns the live map, not a copy.
 */
package net.dorveza.DorvezaCore.displays;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class serves as a manager for registering all types of {@link DisplayType}.
 */
@Deprecated
public class Displays {

    private static Map<DisplayType.Type, Set<DisplayType>> displays = new HashMap<>();

    public static void registerDisplay (DisplayType display) {
        if (!displays.containsKey(display.getType())) {
            displays.put(display.getType(), new TreeSet<>(Comparator.comparingInt(DisplayType::getPosition)));
        }

        // The TreeSet compares only positions, so a display whose position already exists in its
        // group is not added.
        displays.get(display.getType()).add(display);

    }

    public static void clear() {
        displays.clear();
    }

    public static Map<DisplayType.Type, Set<DisplayType>> get() {
        return displays;
    }

}
