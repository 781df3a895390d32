/*
 * Holds the items of one editable kind and shows them as a paged list, where each entry leads to
 * its EditorItem menu. Subclasses register editor type factories, which a creation session runs in
 * order, plus keyed optional ones. They also implement complete, which turns the collected values
 * into a new item. A module built with both a parent item and a parent module registers itself as
 * that item's child, so in the parent's list a left click opens the child module and a right click
 * opens the item's own menu.
 */
package net.dorveza.DorvezaCore.editor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class EditorModule<T extends EditorItemType> {
    private String name;
    private String title;
    protected EditorItemType parent;
    protected EditorModule parentModule;

    /**
     * Child modules keyed by the parent item they belong to; each child fills this map from its
     * own constructor.
     */
    private Map<EditorItemType, EditorModule> childModules;

    protected Map<T, EditorItem> items;

    /**
     * Every creation session instantiates all of these factories in order, while the optional ones
     * are instantiated only when asked for by key.
     */
    LinkedList<Function<EditorPlayer<T>, EditorType>> editorTypes;
    Map<String, Function<EditorPlayer<T>, EditorType>> optionalTypes;

    public EditorModule(String name, String title, List<T> items) {
        this(name, title, items, null, null);
    }

    public EditorModule(String name, String title, List<T> items, EditorItemType parent, EditorModule parentModule) {
        this.name = name;
        this.title = title;
        this.parent = parent;
        this.parentModule = parentModule;
        this.childModules = Maps.newHashMap();
        this.editorTypes = Lists.newLinkedList();
        this.optionalTypes = Maps.newHashMap();

        // Both parent arguments are needed to register as a child; if either is null, the module
        // stands alone and shows no Back button.
        if (this.parentModule != null && this.parent != null)
            this.parentModule.childModules.put(this.parent, this);

        this.items = Maps.newConcurrentMap();
        items.forEach(item -> {
            this.items.put(item, new EditorItem<>(this, item));
        });
    }

    /**
     * An item already in the map keeps its existing EditorItem.
     */
    public void addItem(T t) {
        if (!this.items.containsKey(t))
            this.items.put(t, new EditorItem<>(this, t));
    }

    /**
     * Duplicate factories are skipped by equals, whereas addOptionalType replaces any factory
     * already stored under the same key.
     */
    protected void addType(Function<EditorPlayer<T>, EditorType> type) {
        if (!this.editorTypes.contains(type))
            this.editorTypes.add(type);
    }

    protected void addOptionalType(String key, Function<EditorPlayer<T>, EditorType> type) {
        this.optionalTypes.put(key, type);
    }

    public void open(Player player, int page) {
        DynamicGui gui = new DynamicGui(this.title, 5);
        EditorPlayer<T> editorPlayer = new EditorPlayer<>(this, player);

        // A player who is still in a creation session is not shown the list; their inventory is
        // only closed.
        if (editorPlayer.isEditing()) {
            player.closeInventory();
            return;
        }

        // Page n skips (n - 1) * 36 entries and shows up to 36; for example, page 2 holds entries
        // 36 to 71 in the map's iteration order.
        this.items.entrySet().stream().skip((page-1) * 36).limit(36).forEach(item -> {
            gui.addItemInteraction(p -> {
                ItemBuilder builder = new ItemBuilder(item.getKey().getMenuItem());
                if (this.childModules.containsKey(item.getKey()))
                    builder.addToLore("", ChatColor.GREEN + "Left click to edit " + this.childModules.get(item.getKey()).name,
                            ChatColor.RED + "Right click to edit " + this.name);
                else
                    builder.addToLore("", ChatColor.GREEN + "Click to edit");
                return builder.build();
            }, (p, event) -> {
                // Items that have a child module split clicks by button: left click opens the
                // child list and right click opens this item's menu.
                if (this.childModules.containsKey(item.getKey())) {
                    if (event.isLeftClick())
                        this.childModules.get(item.getKey()).open(p, 1);
                    else if (event.isRightClick())
                        item.getValue().open(p);
                }
                else
                    item.getValue().open(p);
            });
        });

        // Create closes the menu and starts a creation session that runs the module's types in
        // order.
        gui.setItemInteraction(44, new ItemBuilder(Material.SIGN).setDisplayName(ChatColor.GREEN + "Create").build(),
                (p, event) -> {p.closeInventory();editorPlayer.create();});

        if (this.parentModule != null)
            gui.setItemInteraction(36, new ItemBuilder(Material.ARROW).setDisplayName(ChatColor.GOLD + "Back").build(),
                    (p, event) -> this.back(p));

        if (page != 1)
            gui.setItemInteraction(37, new ItemBuilder(Material.ARROW)
                            .setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + "Previous Page").build(),
                    (p, ev) -> {
                p.closeInventory();
                // Reopening is deferred to a scheduled task that runs after the inventory has
                // closed.
                new BukkitRunnable() {

                    @Override
                    public void run() {
                        open(player, page-1);
                    }
                }.runTask(DorvezaCorePlugin.getInstance());
            });

        // Next Page appears only while entries remain; with 40 items, page 1 passes because 40 >
        // 36, but page 2 fails because 40 > 72 is false.
        if (this.items.entrySet().size() > (page*36))
            gui.setItemInteraction(43, new ItemBuilder(Material.ARROW)
                            .setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + "Next Page").build(),
                    (p, ev) -> {
                p.closeInventory();
                new BukkitRunnable() {

                    @Override
                    public void run() {
                        open(player, page+1);
                    }
                }.runTask(DorvezaCorePlugin.getInstance());
            });

        gui.open(player);
    }

    private void back(Player player) {
        if (this.parentModule != null)
            this.parentModule.open(player, 1);
    }


    /**
     * Called once a creation session has run out of types; a non-null result is added to the
     * module, while null adds nothing.
     */
    public abstract T complete(Player player, EditorPlayer editorPlayer);
}
