/*
 * Antidupe registry that tags items with a random UUID through an NBT handler chosen for the
 * server version, and keeps one entry per UUID in an in-memory set loaded from the database at
 * construction. Lookups read the tag back from the stack and search the set. New entries and
 * violations are written through ItemRegistryDao on async tasks, so the database never runs on the
 * calling thread.
 */
package net.dorveza.DorvezaCore.antidupe;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.antidupe.nms.NbtHandler;
import net.dorveza.DorvezaCore.antidupe.nms.NbtHandler1_12;
import net.dorveza.DorvezaCore.antidupe.nms.NbtHandler1_13;
import net.dorveza.DorvezaCore.antidupe.nms.NbtHandler1_16;
import net.dorveza.DorvezaCore.antidupe.nms.NbtHandler1_8;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemRegistryImpl extends net.dorveza.api.antidupe.ItemRegistry {

    private final Set<ItemData> registry;
    private final NbtHandler handler;

    public ItemRegistryImpl() {
        // The handler is picked from the server implementation's package name: a package ending in
        // v1_12_R1 contains 1_12 and gets NbtHandler1_12, and any version not listed throws
        // UnsupportedOperationException.
        String pkg = Bukkit.getServer().getClass().getPackage().getName();

        if (pkg.contains("1_8")) {
            handler = new NbtHandler1_8();
        } else if (pkg.contains("1_12")) {
            handler = new NbtHandler1_12();
        } else if (pkg.contains("1_13")) {
            handler = new NbtHandler1_13();
        } else if (pkg.contains("1_16")) {
            handler = new NbtHandler1_16();
        } else {
            throw new UnsupportedOperationException();
        }

        // The full registry is loaded synchronously here, after the handler is chosen.
        this.registry = ItemRegistryDao.load();
    }

    @Override
    public ItemStack register(ItemStack item) {
        UUID uuid = UUID.randomUUID();

        ItemData data = new ItemDataImpl(uuid);
        // The entry is in memory at once, while its row is written later on an async task.
        registry.add(data);
        data.persist();

        // The tagged stack is the handler's return value, so callers must use what register
        // returns.
        return handler.markItem(item, uuid);
    }

    @Override
    public boolean use(ItemStack item, Player player, String extra) {
        ItemData itemData = get(item).orElse(null);

        // Returns false both for untagged items and for tags that have no registry entry.
        if (itemData == null) {
            return false;
        }

        itemData.use(player, extra);
        return true;
    }

    @Override
    public Result isUsed(ItemStack item) {
        UUID uuid = handler.getUuid(item);

        // NOT_TAGGED means the stack carries no UUID; UNKNOWN below means it carries one but no
        // registry entry matches.
        if (uuid == null) {
            return Result.NOT_TAGGED;
        }

        ItemData itemData = get(item).orElse(null);

        if (itemData == null) {
            return Result.UNKNOWN;
        }

        return itemData.isUsed()
                ? Result.USED
                : Result.NOT_USED;
    }

    @Override
    public void registerViolation(UUID offenderUuid, String offenderName, ItemStack itemStack) {
        // The tag is read and the row written inside the async task, with the timestamp taken when
        // the task runs.
        AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> ItemRegistryDao.addViolation(offenderUuid, itemStack, handler.getUuid(itemStack), System.currentTimeMillis()));
    }

    @Override
    public Optional<ItemData> get(ItemStack itemStack) {
        // Empty when the stack has no tag; otherwise a linear scan of the set for an entry with
        // that UUID, and since each random UUID has one entry, findAny returns that entry.
        return Optional.ofNullable(handler.getUuid(itemStack))
                .flatMap(u -> registry.stream()
                        .parallel()
                        .filter(i -> i.getUuid().equals(u))
                        .findAny());
    }

    static class ItemDataImpl extends ItemData {

        public ItemDataImpl(UUID uuid) {
            super(uuid);
        }

        @Override
        public void persist() {
            // The task captures this object, so it writes the fields as they are when it runs, not
            // when persist was called.
            AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> ItemRegistryDao.persist(this));
        }

    }

}
