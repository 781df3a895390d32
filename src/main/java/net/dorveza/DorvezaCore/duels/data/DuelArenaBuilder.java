/*
 * Holds a player's in-progress duel arena, a copied clipboard plus two spawn points, and saves it
 * to the dorveza_duels_arenas table. newBuilder registers one builder per player UUID in a static
 * map, get looks it up, and the spawn setters fill p1 and p2. writeToDatabase then takes the
 * builder out of the map and encodes the clipboard as a Base64 schematic in memory. It turns the
 * spawns into offsets from the clipboard origin and upserts the row from an asynchronous task.
 * Both spawns must be set before writeToDatabase, since it dereferences them.
 */
package net.dorveza.DorvezaCore.duels.data;

import com.google.gson.Gson;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.world.World;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.DuelsComponent;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class DuelArenaBuilder {
    /**
     * Holds one pending builder per player UUID; registering again replaces the previous one.
     */
    private static Map<UUID, DuelArenaBuilder> builders = new HashMap();
    private final Clipboard clipboard;
    private final String arenaName;
    private final Player player;
    private final World world;
    private Location p1;
    private Location p2;

    public DuelArenaBuilder(String arenaName, Clipboard clipboard, World world, Player player) {
        this.arenaName = arenaName;
        this.clipboard = clipboard;
        this.world = world;
        this.player = player;
    }

    public Location getP1() {
        return this.p1;
    }

    public void setP1(Location p1) {
        this.p1 = p1;
    }

    public Location getP2() {
        return this.p2;
    }

    public void setP2(Location p2) {
        this.p2 = p2;
    }

    /**
     * Returns false only when the schematic cannot be written. True means the database write was
     * scheduled, not that it finished, since SQL errors surface later inside the async task.
     */
    public boolean writeToDatabase() {
        // The builder is dropped before anything can fail, so even a failed save leaves the player
        // without a pending arena.
        DuelArenaBuilder.builders.remove(this.player.getUniqueId());
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Wrapping the buffer makes the writer's schematic bytes land in it as Base64 text, which
        // is later stored in a string column.
        Base64OutputStream base64 = new Base64OutputStream(output);

        try {
            ClipboardWriter writer = ClipboardFormat.SCHEMATIC.getWriter(base64);
            Throwable writeError = null;

            try {
                writer.write(this.clipboard, this.world.getWorldData());
            } catch (Throwable error) {
                writeError = error;
                throw error;
            } finally {
                // The writer is closed whether or not the write succeeded. A close failure after a
                // write error is added to that error as suppressed.
                if (writer != null) {
                    if (writeError != null) {
                        try {
                            writer.close();
                        } catch (Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }
                    } else {
                        writer.close();
                    }
                }

            }
        } catch (IOException e) {
            this.player.sendMessage(DuelsComponent.tl("duelarena.failed-to-write"));

            JavaPlugin.getPlugin(DorvezaCorePlugin.class).getLogger().log(Level.SEVERE, "Failed to write schem.", e);
            return false;
        }

        // Spawns are stored relative to the clipboard origin. For example, with the origin at
        // (100, 64, 200) and p1 at (105, 65, 190), the stored offset is (5, 1, -10).
        Vector origin = this.clipboard.getOrigin();
        final org.bukkit.util.Vector bukkitOrigin = new org.bukkit.util.Vector(origin.getX(), origin.getY(), origin.getZ());
        org.bukkit.util.Vector relativeP1 = this.p1.clone().toVector();
        relativeP1.subtract(bukkitOrigin);
        org.bukkit.util.Vector relativeP2 = this.p2.clone().toVector();
        relativeP2.subtract(bukkitOrigin);
        (new BukkitRunnable() {
            public void run() {
                String schem;
                try {
                    // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same text.
                    // If the charset were unavailable, the task would return without saving.
                    schem = output.toString("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return;
                }

                // Each offset is serialized to its x, y and z map and written as a JSON object.
                String p1Json = (new Gson()).toJson(relativeP1.serialize());
                String p2Json = (new Gson()).toJson(relativeP2.serialize());

                try {
                    Connection conn = CoreSettings.getInstance().getConnection();
                    Throwable ex = null;

                    try {
                        // When the insert hits an existing unique key, all four columns are
                        // overwritten with the new values instead of the insert failing.
                        String query = "INSERT INTO dorveza_duels_arenas (Arena, Schematic, P1, P2) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE Arena = VALUES(Arena), Schematic = VALUES(Schematic), P1 = VALUES(P1), P2 = VALUES(P2)";
                        PreparedStatement prep = conn.prepareStatement(query);
                        Throwable prepError = null;

                        try {
                            prep.setString(1, DuelArenaBuilder.this.arenaName);
                            prep.setString(2, schem);
                            prep.setString(3, p1Json);
                            prep.setString(4, p2Json);
                            prep.executeUpdate();
                        } catch (Throwable error) {
                            prepError = error;
                            throw error;
                        } finally {
                            if (prep != null) {
                                if (prepError != null) {
                                    try {
                                        prep.close();
                                    } catch (Throwable closeError) {
                                        prepError.addSuppressed(closeError);
                                    }
                                } else {
                                    prep.close();
                                }
                            }

                        }
                    } catch (Throwable error) {
                        ex = error;
                        throw error;
                    } finally {
                        // The connection is closed after the statement, with the same
                        // suppressed-error handling as the writer above.
                        if (conn != null) {
                            if (ex != null) {
                                try {
                                    conn.close();
                                } catch (Throwable closeError) {
                                    ex.addSuppressed(closeError);
                                }
                            } else {
                                conn.close();
                            }
                        }

                    }

                } catch (SQLException e) {
                    // SQL failures are rethrown unchecked inside the task; by then the caller has
                    // already received true.
                    throw new RuntimeException(e);
                }
            }
        }).runTaskAsynchronously(JavaPlugin.getPlugin(DorvezaCorePlugin.class));
        return true;
    }

    public static void newBuilder(String arena, Clipboard clipboard, World world, Player player) {
        DuelArenaBuilder.builders.put(player.getUniqueId(), new DuelArenaBuilder(arena, clipboard, world, player));
    }

    public static DuelArenaBuilder get(Player player) {
        // Returns null when the player has no pending builder.
        return DuelArenaBuilder.builders.getOrDefault(player.getUniqueId(), null);
    }
}
