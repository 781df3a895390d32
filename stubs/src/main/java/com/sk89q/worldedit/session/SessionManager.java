/* Stand-in for WorldEdit 6 (no registry serves it): the players' sessions, by name. */
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private final Map<String, LocalSession> sessions = new ConcurrentHashMap<>();

    /** The session of this player, or null when they have not used WorldEdit. */
    public LocalSession findByName(String name) {
        return sessions.get(name.toLowerCase());
    }

    /** The session of this player, created on their first use of WorldEdit. */
    public LocalSession get(String name) {
        return sessions.computeIfAbsent(name.toLowerCase(), k -> new LocalSession());
    }
}
