/*
 * Runs cross-server duels over Redis pub/sub. A sender's pending challenge is held in p2pRequests.
 * When a "duelacc" message arrives on the "DuelsCore" channel, the accepted challenge becomes a
 * QueueEntry in a queue ordered by timestamp. Each run() pass takes the oldest entry, books the
 * first duel server whose Redis hash is AWAITING, and publishes a DUEL_START request on "Duels";
 * replies on "Duels" either clear the entry, or release the server and try another. Finished duels
 * are stored by lower-cased sender name and broadcast when that player next joins this server.
 * onMessage and run are synchronized on the instance, so they never interleave with each other
 * while sharing the static maps.
 */
package net.dorveza.DorvezaCore.duels;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.PartyUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class DuelsHandler extends JedisPubSub implements Runnable, Listener {
    private static DorvezaCorePlugin plugin;
    private static Gson gson = new Gson();
    /**
     * Ordered by creation time, so peek() yields the oldest entry; 11 is only the initial
     * capacity. Iteration order is not sorted, but only peek() depends on the order.
     */
    private static Queue<QueueEntry> queue = new PriorityBlockingQueue<>(11, Comparator.comparing(o -> o.timestamp));

    public DuelsHandler(DorvezaCorePlugin plugin) {
        // The plugin is kept in a static field so the static requestDuelInit methods can reach
        // Jedis; constructing another handler replaces it for every caller.
        this.plugin = plugin;
        plugin.registerListeners(this);
    }

    /**
     * Keyed by the per-attempt request id, which changes on every booking attempt, so only the
     * reply to the latest attempt matches.
     */
    private static Map<UUID, Request> requests = new HashMap<>();
    /**
     * Keyed by duel id; while a duel id is present, the public requestDuelInit returns early
     * instead of booking again.
     */
    private static Map<UUID, Request> requestsByDuelId = new HashMap<>();
    /**
     * Lets an OK/ACK reply, which only carries the duel id in the request data, find and remove
     * its queue entry.
     */
    private static Map<UUID, QueueEntry> queueEntryByDuelId = new HashMap<>();
    /**
     * Keyed by sender UUID, so a sender has at most one pending challenge; a new one overwrites
     * the old.
     */
    private static Map<UUID, P2PRequest> p2pRequests = new ConcurrentHashMap<>();
    /**
     * Keyed by lower-cased sender name so a join matches regardless of case; a later finished duel
     * by the same sender replaces an unshown one.
     */
    private Map<String, LastDuel> announcements = new ConcurrentHashMap<>();

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Names are lower-cased on both store and lookup, so "AbC" and "abc" hit the same
        // announcement.
        if (!announcements.containsKey(event.getPlayer().getName().toLowerCase())) return;
        final LastDuel lastDuel = announcements.get(event.getPlayer().getName().toLowerCase());
        // Removed before broadcasting so each finished duel is announced at most once.
        announcements.remove(event.getPlayer().getName().toLowerCase());
        // Deferred by 20 ticks rather than sent inside the join event.
        new BukkitRunnable() {
            @Override
            public void run() {
                // A non-zero sumo count is checked first, so a sumo duel takes this branch even if
                // party members were sent, and it has no draw message.
                if(lastDuel.getSumo() != 0) {
                    if(lastDuel.senderWon()) {
                        Messages.ANNOUNCEMENT_WIN_SUMO.broadcast("%sender%", lastDuel.getSender(), "%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth(), "%rounds%", lastDuel.getSumo()+"");
                    } else {
                        Messages.ANNOUNCEMENT_LOSS_SUMO.broadcast("%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth(), "%rounds%", lastDuel.getSumo()+"");
                    }
                } else if (lastDuel.isPartyDuel()) {
                    // A null senderWon means the finish message carried no winner, which is
                    // treated as a draw.
                    if (lastDuel.senderWon() == null) {
                        Messages.ANNOUNCEMENT_DRAW_PARTY.broadcast("%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    } else if (lastDuel.senderWon()) {
                        Messages.ANNOUNCEMENT_WIN_PARTY.broadcast("%sender%", lastDuel.getSender(), "%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    } else {
                        Messages.ANNOUNCEMENT_LOSS_PARTY.broadcast("%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    }
                } else {
                    if (lastDuel.senderWon() == null) {
                        Messages.ANNOUNCEMENT_DRAW.broadcast("%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    } else if (lastDuel.senderWon()) {
                        Messages.ANNOUNCEMENT_WIN.broadcast("%sender%", lastDuel.getSender(), "%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    } else {
                        Messages.ANNOUNCEMENT_LOSS.broadcast("%sender%", lastDuel.getSender(), "%receiver%", lastDuel.getReceiver(), "%receiver%", lastDuel.getReceiver(), "%lasthealth%", lastDuel.getLastHealth());
                    }
                }
            }
        }.runTaskLater(plugin, 20L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Matches are collected first and removed after the loop rather than removed from the
        // queue during iteration; an entry matched by several tests is listed more than once, and
        // the extra removals do nothing.
        List<QueueEntry> remove = new ArrayList();
        for (QueueEntry entry : queue) {
            Player player = event.getPlayer();
            // Sender and receiver are matched by UUID, while party members are matched by player
            // name because the sets hold names.
            if (entry.receiver.equals(player.getUniqueId()))
                remove.add(entry);
            if (entry.sender.equals(player.getUniqueId()))
                remove.add(entry);
            if (entry.senderPartyMembers != null) {
                if (entry.senderPartyMembers.contains(player.getName())) {
                    remove.add(entry);
                }
            }
            if (entry.receiverPartyMembers != null) {
                if (entry.receiverPartyMembers.contains(player.getName())) {
                    remove.add(entry);
                }
            }
        }
        for (QueueEntry entry : remove)
            queue.remove(entry);
    }

    @Override
    public synchronized void onMessage(String channel, String message) {
        switch (channel) {
            case "Duels": {
                // A TypeToken is needed so Gson builds a Map<String, String> from the generic type
                // rather than from a raw Map.
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = gson.fromJson(message, type);
                String messageType = map.get("type");
                switch (messageType.toUpperCase()) {
                    case "RESPONSE":
                        UUID reqId = UUID.fromString(map.get("requestId"));
                        // Replies to an earlier attempt carry an old request id that is no longer
                        // in the map, so they are dropped here.
                        if (!requests.containsKey(reqId)) return;
                        // The request leaves the map before the reply is checked, so from here on
                        // run() can no longer time it out.
                        Request request = requests.remove(reqId);
                        // Guards against handling the same request twice once it has been marked
                        // received.
                        if (request.getStatus() == Request.RECEIVED) return;
                        request.setStatus(Request.RECEIVED);
                        String responseTypeString = map.get("responseType");
                        ResponseType responseType;
                        try {
                            // An unrecognised responseType ends handling; the request has already
                            // been removed, so it is neither retried nor timed out.
                            responseType = ResponseType.valueOf(responseTypeString);
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        switch (responseType) {
                            // The duel server took the duel, so its queue entry is dropped and
                            // run() stops offering it. The duel id stays in requestsByDuelId, so
                            // later calls with that id return true without booking.
                            case OK:
                            case ACK:
                                UUID duelId = UUID.fromString(request.getData().get("duelId"));
                                QueueEntry queueEntry = queueEntryByDuelId.get(duelId);
                                if (queueEntry != null) {
                                    queue.remove(queueEntry);
                                }
                                break;
                            case ERROR:
                                // Release the server we booked before trying another one
                                try(Jedis jedis = plugin.getJedis();) {
                                    String currentServer = request.getCurrentServer();
                                    String status = jedis.hget("duelServers:" + currentServer, "status");
                                    String bookedBy = jedis.hget("duelServers:" + currentServer, "bookedBy");
                                    // The server is released only if it is still BOOKED and still
                                    // booked by this instance, so a booking that another instance
                                    // took over is left alone.
                                    if ("BOOKED".equalsIgnoreCase(status) && CoreSettings.getInstance().getThisInstance().equalsIgnoreCase(bookedBy)) {
                                        jedis.hset("duelServers:" + currentServer, "status", "AWAITING");
                                    }
                                }
                                // Retrying scans the server list from the start, and the server
                                // just released is AWAITING again, so it can be booked once more.
                                requestDuelInit(request);
                                break;
                            case FATAL:
                                // Unlike ERROR, no booking is released before the next attempt.
                                requestDuelInit(request);
                                break;
                            default:
                        }
                        break;
                    case "FINISHED_DUEL":
                        // Only the instance named in "server" records the result, so one instance
                        // stores the announcement.
                        if (!map.get("server").equalsIgnoreCase(CoreSettings.getInstance().getThisInstance())) return;
                        String sender = map.get("sender");
                        String receiver = map.get("receiver");
                        // If the winner field is absent, winner is null; it becomes a null
                        // senderWon, which is announced as a draw.
                        String winner = map.getOrDefault("winner", null);
                        String lastHealth = map.get("lastHealth");
                        String kit = map.get("kit");
                        String arena = map.get("arena");
                        // A duel counts as a party duel only when senderPartyMembers is present in
                        // the message.
                        boolean isPartyDuel = map.getOrDefault("senderPartyMembers", null) != null;
                        // A missing sumo field defaults to "0", which marks the duel as not sumo;
                        // for example "3" gives 3, which is shown as %rounds%.
                        int sumo = Integer.parseInt(map.getOrDefault("sumo", "0"));
                        // Winner is compared case-insensitively, so with sender "Ab" and winner
                        // "AB", senderWon is true; any other named winner gives false.
                        announcements.put(sender.toLowerCase(), new LastDuel(sender, receiver, winner == null ? null : winner.equalsIgnoreCase(sender), lastHealth, kit, arena, isPartyDuel, sumo));
                        break;
                }
                break;
            }
            case "DuelsCore":
                // The pipe must be escaped because split takes a regex; an unescaped "|" would
                // split between every character.
                String[] split = message.split("\\|");
                String messageType = split[0];
                switch (messageType) {
                    case "duelreq":
                        // Field layout is duelreq|senderName|senderId|targetId|kit|arena.
                        String senderName = split[1];
                        String sender = split[2];
                        String dest = split[3];
                        String kitName = split[4];
                        String arenaName = split[5];
                        UUID uuid = UUID.fromString(dest);
                        Player player = Bukkit.getPlayer(uuid);
                        // Every instance receives the message, but only the one where the target
                        // is online shows the challenge.
                        if (player == null || !player.isOnline()) return;
                        // A "sumo" arena, in any case, gets its own message without the kit and
                        // arena placeholders.
                        if (arenaName.equalsIgnoreCase("sumo")) {
                            Messages.NEW_DUEL_REQUEST_SUMO.msg(player, "%sender%", senderName);
                        } else {
                            Messages.NEW_DUEL_REQUEST.msg(player, "%sender%", senderName, "%kit%", kitName, "%arena%", arenaName);

                        }
                        // Each clickable word runs a command with the sender id appended, so the
                        // player answers just by clicking.
                        BaseComponent[] acceptOrReject = new ComponentBuilder("Click here to ")
                                .color(ChatColor.AQUA)
                                .append("ACCEPT")
                                .color(ChatColor.GREEN)
                                .bold(true)
                                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duelaccept " + sender))
                                .append(" or ")
                                .color(ChatColor.AQUA)
                                .bold(false)
                                .append("REJECT")
                                .color(ChatColor.RED)
                                .bold(true)
                                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duelreject " + sender))
                                .append("!")
                                .color(ChatColor.AQUA)
                                .create();
                        player.spigot().sendMessage(acceptOrReject);
                        break;
                    case "duelacc":
                        // Field layout is duelacc|senderId|targetId.
                        sender = split[1];
                        dest = split[2];
                        P2PRequest duelRequest;
                        try {
                            // A malformed UUID makes the message be ignored instead of throwing
                            // out of the subscriber.
                            duelRequest = getDuelRequest(UUID.fromString(sender), UUID.fromString(dest));
                        } catch (Exception ignored) {
                            return;
                        }
                        // Only the instance holding this sender's pending challenge for this
                        // target gets past here.
                        if (duelRequest == null) return;
                        // The challenge is consumed before any checks, so a party mismatch below
                        // still uses it up.
                        p2pRequests.remove(duelRequest.sender);
                        Player senderPlayer = Bukkit.getPlayer(duelRequest.sender);
                        if (senderPlayer == null || !senderPlayer.isOnline()) return;
                        {
                            PartyUtil.Party party = PartyUtil.getParty(duelRequest.senderName);
                            Set<String> senderPartyMembers = null;
                            Set<String> receiverPartyMembers = null;
                            // Party checks run only when the sender is in a party; a solo sender
                            // leaves both member sets null, which makes a solo duel.
                            if (party != null) {
                                if (duelRequest.arena.equalsIgnoreCase("sumo")) {
                                    Messages.PARTY_NO_SUMO.msg(senderPlayer);
                                    try (Jedis jedis = plugin.getJedis()) {
                                        // The error is sent back on DuelsCore as
                                        // partyerror|targetId|reason so the instance where the
                                        // receiver is online can tell them.
                                        jedis.publish("DuelsCore", "partyerror|" + dest + "|partysumo");
                                    }
                                    return;
                                }
                                PartyUtil.Party targetParty = PartyUtil.getParty(duelRequest.receiverName);
                                if (targetParty == null) {
                                    Messages.PARTIES_DONT_MATCH.msg(senderPlayer);
                                    try (Jedis jedis = plugin.getJedis()) {
                                        jedis.publish("DuelsCore", "partyerror|" + dest + "|size");
                                    }
                                    return;
                                }
                                senderPartyMembers = party.getMembers();
                                receiverPartyMembers = targetParty.getMembers();
                                int size = senderPartyMembers.size();
                                int targetSize = receiverPartyMembers.size();
                                // Parties must be the same size; for example a 3-member party
                                // cannot duel a 2-member party.
                                if (size != targetSize) {
                                    Messages.PARTIES_DONT_MATCH.msg(senderPlayer);
                                    try (Jedis jedis = plugin.getJedis()) {
                                        jedis.publish("DuelsCore", "partyerror|" + dest + "|size");
                                    }
                                    return;
                                }
                            }
                                Messages.ACCEPTED.msg(senderPlayer);
                                // A fresh random duel id is made here; it ties the queue entry,
                                // the server request and the replies together.
                                UUID duelId = UUID.randomUUID();
                                QueueEntry queueEntry = new QueueEntry(duelId, UUID.fromString(sender), UUID.fromString(dest), duelRequest.kit, duelRequest.arena, senderPartyMembers, receiverPartyMembers);
                                // Queued only; run() books the duel server later, oldest entry
                                // first.
                                queue.add(queueEntry);
                                queueEntryByDuelId.put(duelId, queueEntry);
                        }
                        break;
                    case "duelrej":
                        // Same layout as duelacc; the challenge is removed, and only the sender is
                        // told, if online here.
                        sender = split[1];
                        dest = split[2];
                        try {
                            duelRequest = getDuelRequest(UUID.fromString(sender), UUID.fromString(dest));
                        } catch (Exception ignored) {
                            return;
                        }
                        if (duelRequest == null) return;
                        p2pRequests.remove(duelRequest.sender);
                        senderPlayer = Bukkit.getPlayer(duelRequest.sender);

                        if (senderPlayer == null || !senderPlayer.isOnline()) return;
                            Messages.REJECTED.msg(senderPlayer);
                        break;
                    case "partyerror":
                        // Layout is partyerror|targetId|reason; an unknown reason sends nothing.
                        dest = split[1];
                        Player p = Bukkit.getPlayer(UUID.fromString(dest));
                        if (p == null || !p.isOnline()) return;
                        switch (split[2].toLowerCase()) {
                            case "partysumo":
                                Messages.PARTY_NO_SUMO.msg(p);
                                break;
                            case "size":
                                Messages.PARTIES_DONT_MATCH.msg(p);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * A successful call ends with a DELIVERED request in both request maps and one published
     * DUEL_START; it returns false only when no listed server is AWAITING.
     */
    private static boolean requestDuelInit(Request request) {
        try (Jedis jedis = plugin.getJedis()) {
            // Servers are tried in the order they appear in the comma-separated setting.
            final String[] servers = DuelsComponent.SERVERS.getValue().split(",");
            // Book the first duel server that is waiting for a match
            for (String server : servers) {
                String status = jedis.hget("duelServers:" + server, "status");
                if (!"AWAITING".equalsIgnoreCase(status)) continue;
                // The status is read, then set, in separate Redis calls.
                jedis.hset("duelServers:" + server, "status", "BOOKED");
                jedis.hset("duelServers:" + server, "bookedBy", CoreSettings.getInstance().getThisInstance());
                // Recorded so that an ERROR reply or a timeout can release exactly this server.
                request.tryServer(server);
                request.setStatus(Request.DELIVERED);
                // Resetting the timestamp restarts run()'s 10-second reply timeout for this
                // attempt.
                request.timestamp = System.currentTimeMillis();
                request.getData().put("server", server);
                request.getData().put("type", RequestType.DUEL_START.name());
                // A new id per attempt makes replies to the previous attempt fail the lookup in
                // onMessage.
                UUID reqId = UUID.randomUUID();
                request.getData().put("requestId", reqId.toString());
                request.setReqUuid(reqId);
                requests.put(reqId, request);
                requestsByDuelId.put(UUID.fromString(request.getData().get("duelId")), request);
                // The whole data map is published, including server, type and requestId, so the
                // duel server can quote the requestId back.
                jedis.publish("Duels", gson.toJson(request.getData()));
                return true;
            }
            // Dropping the duel id lets the public overload try again on a later run() pass
            // instead of returning true early.
            requestsByDuelId.remove(UUID.fromString(request.getData().get("duelId")));
            return false;
        }
    }

    /**
     * run() calls this every pass for the head entry; the early return keeps a duel that is
     * already booked from being published again.
     */
    public static boolean requestDuelInit(UUID duelId, UUID sender, UUID target, String senderKit, String receiverKit, String arena, Set<String> senderPartyMembers, Set<String> receiverPartyMembers) {
        if (requestsByDuelId.containsKey(duelId)) return true;
        Map<String, String> req = new HashMap<>();
        req.put("duelId", duelId.toString());
        req.put("sender", sender.toString());
        req.put("receiver", target.toString());
        req.put("senderKit", senderKit);
        req.put("receiverKit", receiverKit);
        // Records this instance as the booker in the request the duel server receives.
        req.put("bookedBy", CoreSettings.getInstance().getThisInstance());
        req.put("arena", arena);
        // Members are sent only when both sets exist, joined by commas; for example {"a","b"}
        // becomes "a,b", in the set's own order.
        if (senderPartyMembers != null && receiverPartyMembers != null) {
            req.put("senderPartyMembers", Joiner.on(",").join(senderPartyMembers));
            req.put("receiverPartyMembers", Joiner.on(",").join(receiverPartyMembers));
        }
        return requestDuelInit(new Request(req));
    }

    public static void newDuelRequest(UUID sender, UUID receiver, String senderName, String receiverName, String kit, String arena) {
        // Any challenge this sender already has pending is overwritten.
        p2pRequests.put(sender, new P2PRequest(sender, receiver, kit, arena, senderName, receiverName));
    }

    public static P2PRequest getDuelRequest(UUID sender, UUID receiver) {
        P2PRequest p2PRequest = p2pRequests.get(sender);
        if (p2PRequest == null) return null;
        // Returns null when there is no pending challenge or it targets a different player.
        return p2PRequest.receiver.equals(receiver) ? p2PRequest : null;
    }

    @Override
    public synchronized void run() {
        // Retried after the loop, since retrying adds new entries to requests
        List<Request> retry = new ArrayList<>();
        for (Iterator<Map.Entry<UUID, Request>> i = requests.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<UUID, Request> next = i.next();
            Request request = next.getValue();
            // Requests that got a reply are skipped; only unanswered ones can time out.
            if (request.getStatus() == Request.RECEIVED) continue;
            // An attempt with no reply after 10 seconds frees its server and is retried.
            if (System.currentTimeMillis() - request.getTimestamp() > 10000) {
                // Release the server we booked before trying another one
                try (Jedis jedis = plugin.getJedis()) {
                    String currentServer = request.getCurrentServer();
                    // Same release rule as for ERROR: only a server still BOOKED by this instance
                    // goes back to AWAITING.
                    if ("BOOKED".equalsIgnoreCase(jedis.hget("duelServers:" + currentServer, "status"))
                            && CoreSettings.getInstance().getThisInstance().equalsIgnoreCase(jedis.hget("duelServers:" + currentServer, "bookedBy")))
                        jedis.hset("duelServers:" + currentServer, "status", "AWAITING");
                }
                i.remove();
                retry.add(request);
            }
        }
        for (Request request : retry) {
            requestDuelInit(request);
        }
        for (Iterator<Map.Entry<UUID, P2PRequest>> i = p2pRequests.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<UUID, P2PRequest> next = i.next();
            // Unanswered challenges expire after 20 seconds; the sender is told only if online on
            // this instance.
            if (System.currentTimeMillis() - next.getValue().timestamp > 20000) {
                // The ConcurrentHashMap iterator supports remove during iteration.
                i.remove();
                Player player = Bukkit.getPlayer(next.getValue().sender);
                if (player == null || !player.isOnline()) continue;
                Messages.DUEL_EXPIRED.msg(player);
            }
        }
        // Only the head of the queue is handled on each pass, so later entries wait until the head
        // is removed by an OK/ACK reply, a quit, or expiry.
        QueueEntry peek = queue.peek();
        if (peek != null) {
            if (System.currentTimeMillis() - peek.timestamp > 600000) { // 10 Minutes
                // For example, an entry made at t=0 and seen at t=600001 is dropped with no server
                // request; the next entry waits for the next pass.
                queue.remove(peek);
                return;
            }
            // The single kit is passed as both senderKit and receiverKit.
            requestDuelInit(peek.duelId, peek.sender, peek.receiver, peek.kit, peek.kit, peek.arena, peek.senderPartyMembers, peek.receiverPartyMembers);
        }
    }

    /**
     * One booking attempt for a duel; the data map is the payload that gets published and is
     * changed in place on every attempt.
     */
    public static class Request {
        /**
         * DELIVERED is the state after publishing; RECEIVED is set once a valid reply is handled.
         */
        public static final int DELIVERED = 0;
        public static final int RECEIVED = 1;
        /**
         * Null until the first booking; after that, it is the server that a timeout or ERROR reply
         * releases.
         */
        private String currentServer = null;
        private UUID reqUuid = null;
        /**
         * Set at construction and reset by every booking attempt; run() measures the 10-second
         * timeout from it.
         */
        private Long timestamp = System.currentTimeMillis();
        private int status = DELIVERED;
        private Map<String, String> data;

        public Request(Map<String, String> data) {
            this.data = data;
        }

        public UUID getId() {
            return this.reqUuid;
        }

        public int getStatus() {
            return status;
        }

        public void tryServer(String server) {
            this.currentServer = server;
        }

        public Map<String, String> getData() {
            return this.data;
        }

        public void setReqUuid(UUID reqUuid) {
            this.reqUuid = reqUuid;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public String getCurrentServer() {
            return currentServer;
        }
    }

    /**
     * A challenge from one player to another, held only on the instance that created it until it
     * is accepted, rejected or expires.
     */
    private static class P2PRequest {
        private UUID sender;
        private UUID receiver;
        private String senderName;
        private String receiverName;
        private final String kit;
        private final String arena;
        /**
         * Creation time used for the 20-second expiry in run().
         */
        private Long timestamp;

        public P2PRequest(UUID sender, UUID receiver, String kit, String arena, String senderName, String receiverName) {
            this.sender = sender;
            this.receiver = receiver;
            this.kit = kit;
            this.arena = arena;
            this.timestamp = System.currentTimeMillis();
            this.senderName = senderName;
            this.receiverName = receiverName;
        }
    }

    /**
     * An accepted duel waiting for a free server; party member sets are null for a solo duel.
     */
    public static class QueueEntry {
        public UUID duelId;
        private UUID sender;
        private UUID receiver;
        private final String kit;
        private final String arena;
        private Set<String> senderPartyMembers;
        private Set<String> receiverPartyMembers;
        /**
         * Creation time, used both for queue order and for the 10-minute expiry.
         */
        private Long timestamp = System.currentTimeMillis();

        public QueueEntry(UUID duelId, UUID sender, UUID receiver, String kit, String arena, Set<String> senderPartyMembers, Set<String> receiverPartyMembers) {
            this.duelId = duelId;
            this.sender = sender;
            this.receiver = receiver;
            this.kit = kit;
            this.arena = arena;
            this.senderPartyMembers = senderPartyMembers;
            this.receiverPartyMembers = receiverPartyMembers;
        }
    }

    /**
     * The result of one finished duel, kept until its sender joins this instance.
     */
    private class LastDuel {
        private String sender;
        private String receiver;
        /**
         * Three states: true if the sender won, false if another player was named winner, null for
         * a draw.
         */
        private Boolean senderWon;
        private String lastHealth;
        private String kit;
        private String arena;
        /**
         * Zero means not a sumo duel; any other value is shown as the round count.
         */
        private int sumo;
        private boolean isPartyDuel;

        public LastDuel(String sender, String receiver, Boolean senderWon, String lastHealth, String kit, String arena, boolean isPartyDuel, int sumo) {
            this.sender = sender;
            this.receiver = receiver;
            this.senderWon = senderWon;
            this.lastHealth = lastHealth;
            this.kit = kit;
            this.arena = arena;
            this.isPartyDuel = isPartyDuel;
            this.sumo = sumo;
        }

        public String getSender() {
            return sender;
        }

        public String getReceiver() {
            return receiver;
        }

        public Boolean senderWon() {
            return senderWon;
        }

        public String getLastHealth() {
            return lastHealth;
        }

        public String getKit() {
            return kit;
        }

        public String getArena() {
            return arena;
        }

        public boolean isPartyDuel() {
            return isPartyDuel;
        }

        public int getSumo() {
            return sumo;
        }
    }
}
