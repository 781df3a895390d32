/*
 * Holds players who have an authenticator secret in a locked state until they type a valid numeric
 * code in chat. Pre-login decides whether a player must be locked or can skip the check because
 * they connect from their last verified address, and join either unlocks them or shows a QR map
 * and reminders. While the player is locked, inventory, interaction, block, targeting and command
 * events are cancelled, and movement is held near spawn. The chat handler checks the code against
 * the stored secret; on success it records the address, persists the status asynchronously and
 * unlocks the player.
 */
package net.dorveza.DorvezaCore.authenticator;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.authenticator.Authenticator.Status;
import net.dorveza.DorvezaCore.utility.TeleportUtil;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.bukkit.scheduler.BukkitRunnable;

import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.ALT_URL;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.AUTHENTICATED;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.INVALID_CODE;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.NOT_AUTHENTICATED;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.NO_AUTH_REQUIRED;
import static net.dorveza.DorvezaCore.authenticator.AuthenticatorComponent.OBTAIN_CODE;

public class AuthenticatorListener implements Listener {

    private DorvezaCorePlugin plugin;

    public AuthenticatorListener(DorvezaCorePlugin plugin){
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent event){
        Authenticator.poison(event.getUniqueId());

        // Players with no secret, or whose status is not locked, return here and never reach
        // lockUser.
        Status status = Authenticator.getStatus(event.getUniqueId());
        String secret = status.getSecret();
        if(secret == null)
            return;
        if(!status.isLocked())
            return;

        // joining from the last verified ip skips authentication
        if(status.getIp() != null) {
            // The address is compared as a host-address string, case-insensitively, against the
            // one stored at the last successful code entry.
            String newIp = event.getAddress().getHostAddress();
            if (newIp.equalsIgnoreCase(status.getIp())) {

                // The flag is read by onPlayerJoin, which unlocks the player and skips all code
                // prompts.
                status.setNoAuthRequired(true);
                return;
            }
        }
        Authenticator.lockUser(event.getUniqueId());
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent event){
        final Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        Status status = Authenticator.getStatus(uuid);
        if(status.isNoAuthRequired()){
            Authenticator.unlockUser(event.getPlayer().getUniqueId());
            NO_AUTH_REQUIRED.msg(player);
            return;
        }

        // From here on only locked players are handled; everyone else joins normally.
        if(!Authenticator.isUserLocked(uuid))
            return;

        // Survival mode is forced so the block and interaction cancellations below apply as in
        // normal play.
        player.setGameMode(GameMode.SURVIVAL);
        if(!status.isCodeObtained()){
            // The map is sent one tick later, so it runs after this join handler has returned.
            new BukkitRunnable(){
                @Override
                public void run() {
                    PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.SET_SLOT);
                    // Field 0 is window id 0, the player's own inventory, and field 1 is slot 36,
                    // the first hotbar slot in that window. Only the client sees this item; the
                    // server-side inventory is unchanged.
                    packet.getIntegers().write(0, 0);
                    packet.getIntegers().write(1, 36);

                    MapView map = Bukkit.createMap(player.getWorld());
                    // The default renderers are removed so that only the QR renderer draws on this
                    // map.
                    for (MapRenderer renderer : map.getRenderers())
                        map.removeRenderer(renderer);
                    map.addRenderer(new QRMapRenderer());

                    player.sendMap(map);

                    // The map id goes into the item's data value, so the client shows this
                    // particular map.
                    ItemStack mapItem = new ItemStack(Material.MAP, 1, map.getId());
                    packet.getItemModifier().write(0, mapItem);
                    try {
                        // Passing false sends the packet without running it through other packet
                        // listeners.
                        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet, false);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }

                    OBTAIN_CODE.msg(player);

                    // This is the same URL format that QRMapRenderer loads, shown as text so the
                    // player can open it if the map does not render.
                    String msgAlt = String.format(Authenticator.QR_FORMAT,player.getName(),"play.network.example",status.getSecret());
                    ALT_URL.msg(player, "%url%", msgAlt);
                }
            }.runTaskLater(plugin, 1);
        } else{
            NOT_AUTHENTICATED.msg(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryInteract(InventoryInteractEvent event) {
        if(!Authenticator.isUserLocked(event.getWhoClicked().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if(!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if(!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if(!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityTargetLivingEntity(EntityTargetLivingEntityEvent event) {
        // Untargeting events have a null target and are left alone.
        if(event.getTarget() == null)
            return;

        if(!Authenticator.isUserLocked(event.getTarget().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if(!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        // Moves within the same block, such as turning the head, are ignored, so only real
        // position changes are checked.
        if(event.getFrom().getBlock().equals(event.getTo().getBlock()))
            return;

        Location spawn = TeleportUtil.getSpawn();
        // The world is checked first because Location.distance throws across worlds. A player may
        // wander up to 3 blocks from spawn; a move to 3.5 blocks sends them back.
        if(!event.getTo().getWorld().equals(spawn.getWorld()) || event.getTo().distance(spawn) > 3){
            TeleportUtil.now(event.getPlayer(), spawn, true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if(!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        // Every command is refused while locked, with the invalid-code message as the reply.
        INVALID_CODE.msg(event.getPlayer());
        event.setCancelled(true);
    }

    /**
     * LOWEST priority cancels the chat before later listeners see it, so a typed code is never
     * broadcast.
     */
    @EventHandler(ignoreCancelled=true, priority=EventPriority.LOWEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event){
        final Player player = event.getPlayer();
        if(!Authenticator.isUserLocked(player.getUniqueId()))
            return;

        event.setCancelled(true);

        final Status status = Authenticator.getStatus(player.getUniqueId());

        int code;
        try{
            // The whole message must be an integer: "123456" parses, while "123 456" or "abc" gets
            // the invalid-code reply.
            code = Integer.parseInt(event.getMessage());
        } catch(NumberFormatException ex){
            INVALID_CODE.msg(player);
            return;
        }

        if(Authenticator.getGA().authorize(status.getSecret(), code)) {
            if(!status.isCodeObtained()) {
                status.setCodeObtained(true);
            }

            //set ip
            status.setIp(event.getPlayer().getAddress().getAddress().getHostAddress());
            // The status is saved off the main thread; the unlock below does not wait for the save
            // to finish.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, status::persistToDatabase);

            Authenticator.unlockUser(player.getUniqueId());
            AUTHENTICATED.msg(player);

            // The chat event runs asynchronously, so the inventory resend is scheduled on the main
            // thread. It replaces the client-only map in slot 36 with the real item.
            new BukkitRunnable(){
                @Override
                public void run() {
                    player.updateInventory();
                }
            }.runTask(plugin);

        }
        else INVALID_CODE.msg(player);
    }
}
