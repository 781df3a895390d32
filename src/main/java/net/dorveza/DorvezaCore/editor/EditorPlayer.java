/*
 * Tracks one player's progress through a module's editor types, either creating a new item step by
 * step or editing a single value. Types collect input and store it in values under their key, and
 * when a creation chain runs out of types the module's complete builds the item from those values.
 * A static set marks players who are mid-creation, so the module list refuses to open for them.
 */
package net.dorveza.DorvezaCore.editor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EditorPlayer<T extends EditorItemType> {
    /**
     * Shared by all modules; cleared when a chain ends or when the player quits.
     */
    static Set<UUID> editing = Sets.newHashSet();

    private EditorModule<T> module;
    Player player;

    LinkedList<EditorType> editorTypes;
    private T t;
    Map<String, Object> values;

    private int editorIndex;

    EditorPlayer(EditorModule<T> module, Player player) {
        this(module, player, null);
    }

    EditorPlayer(EditorModule<T> module, Player player, T t) {
        this.module = module;
        this.player = player;
        this.t = t;
        this.editorTypes = Lists.newLinkedList();
        this.values = Maps.newHashMap();

        // Each session gets its own type instances from the module's factories.
        module.editorTypes.forEach(type -> this.editorTypes.add(type.apply(this)));
    }


    void create() {
        this.editorIndex = 0;
        editing.add(this.player.getUniqueId());
        this.nextEdit();
    }

    void nextEdit() {
        // The size is read on every step, so types added during the chain still run; once the
        // index reaches the size, the player is unmarked and complete is called.
        if (this.editorIndex >= this.editorTypes.size()) {
            editing.remove(this.player.getUniqueId());
            T t = this.module.complete(this.player, this);
            if (t != null)
                this.module.addItem(t);
            return;
        }
        // Each step runs one tick later with no onFinish, so the type's finish calls nextEdit
        // again; the post-increment advances the index before the next step starts.
        Bukkit.getScheduler().runTaskLater(DorvezaCorePlugin.getPlugin(DorvezaCorePlugin.class),
                () -> this.edit(this.editorTypes.get(this.editorIndex++), null),1
        );
    }

    private void edit(EditorType type, Consumer<EditorType> onFinish) {
        type.run(this.player, onFinish);
        Bukkit.getPluginManager().registerEvents(type, DorvezaCorePlugin.getPlugin(DorvezaCorePlugin.class));
    }

    void editValue(String key, Consumer<EditorType> onFinish) {
        // Only the first type with a matching key is run.
        Optional<EditorType> optionalType = this.editorTypes.stream().filter(type -> type.key.equals(key)).findFirst();
        optionalType.ifPresent(type -> this.edit(type, onFinish));
    }

    public void addType(String key) {
        // An unknown or null key is ignored; a known key's type is appended to the end of the
        // chain.
        if (key != null && this.module.optionalTypes.containsKey(key))
            this.editorTypes.add(this.module.optionalTypes.get(key).apply(this));
    }

    public void addType(EditorType type) {
        if (type != null)
            this.editorTypes.add(type);
    }

    public void putValue(EditorType type, Object value) {
        this.values.put(type.key, value);
    }

    public Object getValue(String key) {
        return this.values.getOrDefault(key, null);
    }

    public T getType() {
        return this.t;
    }

    public boolean isEditing() {
        return editing.contains(this.player.getUniqueId());
    }



}
