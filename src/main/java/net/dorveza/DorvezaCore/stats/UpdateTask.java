/*
 * Writes one player's current stats to dorveza_player_stats as a single insert-or-update. When
 * KitPvP is enabled, kills, deaths and balance come from KitPvP; otherwise they come from Bukkit
 * statistics and the Vault economy. Faction points, walking distance, damage and jump statistics
 * are added either way. The task may run through the scheduler off the main thread or be called
 * directly. The login flag only decides whether an existing row's LastLogin is overwritten.
 */
package net.dorveza.DorvezaCore.stats;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Arrays;

import lombok.val;

import net.milkbowl.vault.economy.Economy;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.kitpvp.KitPvP;

import org.bukkit.Bukkit;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.scheduler.BukkitRunnable;

public class UpdateTask extends BukkitRunnable {

    private final Player player;
    /**
     * When true, the update clause also refreshes LastLogin. When false, an existing row keeps its
     * old LastLogin, but a newly inserted row still gets the current time.
     */
    private boolean isLogin;

    public UpdateTask (Player player, boolean isLogin) {
        this.player = player;
        this.isLogin = isLogin;
    }

    @Override
    public synchronized void run () {
        val uuid = player.getUniqueId();

        // Try-with-resources closes the connection and the statement. Any SQLException is rethrown
        // unchecked, so nothing is written and the failure escapes run.
        try (val connection = CoreSettings.getInstance().getConnection())
        {
            // Both statements bind the same 14 parameters in the same order and differ only in
            // whether LastLogin is in the ON DUPLICATE KEY UPDATE list. UUID, Instance and Season
            // are only inserted, never updated.
            val sql = isLogin
                    ? "INSERT INTO dorveza_player_stats (UUID, Instance, Season, LastLogin, Kills, Deaths, Balance, FTopPoints, DistanceWalked, IslandLevel, LeadersLevel, DamageDealt, DamageTaken, Jumps) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE LastLogin = VALUES(LastLogin), Kills = VALUES(Kills), Deaths = VALUES(Deaths), Balance = VALUES(Balance), FTopPoints = VALUES(FTopPoints), DistanceWalked = VALUES(DistanceWalked), IslandLevel = VALUES(IslandLevel), LeadersLevel = VALUES(LeadersLevel), DamageDealt = VALUES(DamageDealt), DamageTaken = VALUES(DamageTaken), Jumps = VALUES(Jumps)"
                    : "INSERT INTO dorveza_player_stats (UUID, Instance, Season, LastLogin, Kills, Deaths, Balance, FTopPoints, DistanceWalked, IslandLevel, LeadersLevel, DamageDealt, DamageTaken, Jumps) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE Kills = VALUES(Kills), Deaths = VALUES(Deaths), Balance = VALUES(Balance), FTopPoints = VALUES(FTopPoints), DistanceWalked = VALUES(DistanceWalked), IslandLevel = VALUES(IslandLevel), LeadersLevel = VALUES(LeadersLevel), DamageDealt = VALUES(DamageDealt), DamageTaken = VALUES(DamageTaken), Jumps = VALUES(Jumps)";

            try (val statement = connection.prepareStatement(sql))
            {
                statement.setString(1, uuid.toString());
                statement.setString(2, CoreSettings.getInstance().getThisInstance());
                statement.setString(3, CoreSettings.getInstance().getSeason());
                statement.setTimestamp(4, Timestamp.from(Instant.now()));

                // With KitPvP enabled, its per-player stats fill columns 5 to 7, with coins going
                // to Balance. A player with no KitPvP stats gets zeros.
                if (Bukkit.getPluginManager().isPluginEnabled("KitPvP")) {
                    val stats = KitPvP.getInstance().getStats(player);
                    if (stats == null) {
                        statement.setInt(5, 0);
                        statement.setInt(6, 0);
                        statement.setInt(7, 0);
                    } else {
                        statement.setInt(5, stats.getKills());
                        statement.setInt(6, stats.getDeaths());
                        statement.setLong(7, stats.getCoins());
                    }
                } else {
                    // Without KitPvP, kills and deaths come from vanilla statistics and Balance
                    // from the registered Vault economy, or 0 when none is registered.
                    statement.setInt(5, player.getStatistic(Statistic.PLAYER_KILLS));
                    statement.setInt(6, player.getStatistic(Statistic.DEATHS));

                    RegisteredServiceProvider<Economy> reg = Bukkit.getServicesManager().getRegistration(Economy.class);
                    if (reg == null || reg.getProvider() == null)
                        statement.setInt(7, 0);
                    else
                        statement.setDouble(7, reg.getProvider().getBalance(player));
                }

                // Faction Points
                if (Bukkit.getPluginManager().isPluginEnabled("Factions")) {
                    val fp = FPlayers.getInstance().getByPlayer(player);
                    if (!fp.hasFaction()) {
                        statement.setDouble(8, 0D);
                    } else {
                        // Sums the faction's points over every PointsType; for example, types
                        // worth 10 and 2.5 give 12.5. A player without a faction stores 0, whereas
                        // the NULL below means Factions isn't enabled.
                        statement.setDouble(8, Arrays.stream(Faction.PointsType.values()).mapToDouble(p -> fp.getFaction().getPoints(p)).sum());
                    }
                }
                else {
                    statement.setNull(8, Types.DOUBLE);
                }

                // WALK_ONE_CM counts centimetres, so a value of 25000 stands for 250 blocks.
                statement.setDouble(9, player.getStatistic(Statistic.WALK_ONE_CM));

                // IslandLevel and LeadersLevel are always written as NULL.
                statement.setNull(10, Types.DOUBLE);
                statement.setNull(11, Types.DOUBLE);

                statement.setInt(12, player.getStatistic(Statistic.DAMAGE_DEALT));

                statement.setInt(13, player.getStatistic(Statistic.DAMAGE_TAKEN));
                statement.setInt(14, player.getStatistic(Statistic.JUMP));

                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
