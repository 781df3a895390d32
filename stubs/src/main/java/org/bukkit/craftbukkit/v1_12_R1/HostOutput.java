/* Stand-in (host console, not part of Bukkit): where the stand-in server prints what players and the console
 * receive, one line each, colours shown as &x. Tests add a listener to read the same lines. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class HostOutput {
    public static final List<Consumer<String>> LISTENERS = new CopyOnWriteArrayList<>();

    private HostOutput() {
    }

    public static void print(String line) {
        String shown = line.replace('\u00a7', '&');
        synchronized (System.out) {
            System.out.println(shown);
        }
        for (Consumer<String> listener : LISTENERS) listener.accept(shown);
    }
}
