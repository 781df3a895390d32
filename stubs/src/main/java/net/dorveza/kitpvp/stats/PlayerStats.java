/* Stand-in for the network's KitPvP plugin (no registry serves it): one player's KitPvP stats. */
package net.dorveza.kitpvp.stats;

public class PlayerStats {
    private int kills;
    private int deaths;
    private long coins;

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public long getCoins() {
        return coins;
    }

    public void addKill() {
        kills++;
    }

    public void addDeath() {
        deaths++;
    }

    public void addCoins(long amount) {
        coins += amount;
    }
}
