/*
 * Builds the edit menu for one item. The constructor uses reflection to collect fields marked
 * EditorValue and methods marked EditorMethod, and open turns each field into a slot showing its
 * current value. Clicking an editable slot either opens the nested item's own menu or starts an
 * EditorPlayer session for that one key. The session's result is written back into the field, then
 * the matching methods run and the item saves. Fixed slots lead back to the module list and, for
 * Deleteable items, to a yes/no delete prompt.
 */
package net.dorveza.DorvezaCore.editor;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dorveza.DorvezaCore.editor.annotations.Editor;
import net.dorveza.DorvezaCore.editor.annotations.EditorMethod;
import net.dorveza.DorvezaCore.editor.annotations.EditorValue;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

class EditorItem<T extends EditorItemType> {
    private EditorModule<T> module;
    private T t;
    private String title;
    private int rows;
    private int backSlot;
    /**
     * Keyed by the reflection objects, so a field or method declared in t's class or any scanned
     * superclass is held exactly once.
     */
    private Map<Field, EditorValue> fields = Maps.newHashMap();
    private Map<Method, EditorMethod> methods = Maps.newHashMap();

    EditorItem(EditorModule<T> module, T t) {
        this.module = module;
        this.t = t;
        // The edited class must carry an Editor annotation, since getAnnotation returns null when
        // it is absent and the next line would then throw.
        Editor editor = t.getClass().getAnnotation(Editor.class);
        this.title = editor.title();
        this.rows = editor.rows();
        this.backSlot = editor.backSlot();
        Class<?> clazz = t.getClass();
        // walk up the class hierarchy, stopping before Object
        do {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(EditorValue.class)) {
                    fields.put(field, field.getAnnotation(EditorValue.class));
                }
            }

            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EditorMethod.class)) {
                    // These methods are later matched to fields by key and invoked, with no
                    // arguments, after that field has been set.
                    methods.put(method, method.getAnnotation(EditorMethod.class));
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz.getSuperclass() != null);
    }

    void open(Player player) {
        DynamicGui gui = new DynamicGui(title, this.rows);

        for (Field field : fields.keySet()) {
            EditorValue value = fields.get(field);
            try {
                field.setAccessible(true);
                // The value is read once per open and the click handlers capture this snapshot, so
                // the menu shows a changed value only when it is opened again.
                Object fieldValue = field.get(t);
                String[] lore = applyAsString(fieldValue);
                gui.setItemInteraction(value.slot(), p -> {
                    // A nested editor item shows its own icon; a value that applyAsString cannot
                    // render (lore is null) shows only the name, with no value lore.
                    if (fieldValue instanceof EditorItemType)
                        return ((EditorItemType) fieldValue).getMenuItem();
                    else if (lore == null)
                        return new ItemBuilder(value.material(), value.data())
                                .setDisplayName(ChatColor.GOLD + value.name())
                                .build();
                    else
                        return new ItemBuilder(value.material(), value.data())
                            .setDisplayName(ChatColor.GOLD + value.name())
                            .setLore("", ChatColor.GRAY + "Value:")
                            .addToLore(lore)
                            .build();
                }, (p, event) -> {
                    if (value.canEdit()) {
                        // A nested editable value opens its own item menu, but only if its module
                        // has already registered it; otherwise the click does nothing.
                        if (fieldValue instanceof EditorItemType && fieldValue instanceof Editable) {
                            Editable itemType = (Editable) fieldValue;

                            if (itemType.getModule().items.containsKey(fieldValue)) {
                                EditorItem item = (EditorItem) itemType.getModule().items.get(fieldValue);
                                item.open(player);
                            }
                        }
                        else {
                            // Edits run in a fresh session bound to t, and the module's optional
                            // types are added to it so that keys outside the creation chain can
                            // still be matched.
                            EditorPlayer<T> editorPlayer = new EditorPlayer<>(module, p, t);
                            module.optionalTypes.values().forEach(type ->
                                    editorPlayer.editorTypes.add(type.apply(editorPlayer)));
                            p.closeInventory();
                            // If no type in the session has this key, editValue does nothing and
                            // the field stays as it was.
                            editorPlayer.editValue(value.key(), type -> {
                                field.setAccessible(true);
                                try {
                                    // The value the session stored under the key replaces the
                                    // field, then every EditorMethod with the same key runs, and
                                    // only after that is t saved.
                                    field.set(t, editorPlayer.values.get(value.key()));
                                    methods.forEach((method, v) -> {
                                        if (v.key().equals(value.key())) {
                                            method.setAccessible(true);
                                            try {
                                                method.invoke(t);
                                            } catch (IllegalAccessException|InvocationTargetException e) {
                                                e.printStackTrace();
                                                System.err.println("Error with invoking method, there should be no parameters");
                                            }
                                        }
                                    });
                                    t.save();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                });
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Going back always returns to the first page of the module list.
        gui.setItemInteraction(this.backSlot, new ItemBuilder(Material.ARROW).setDisplayName(ChatColor.GREEN + "Go Back").build(), (p, event) -> module.open(p,1));
        if (this.t instanceof Deleteable)
            gui.setItemInteraction((this.rows * 9) - 1, new ItemBuilder(Material.BARRIER).setDisplayName(ChatColor.RED + "Delete").build(), (p, event) -> {
                DynamicGui confirmation = new DynamicGui("Delete?", 3);
                confirmation.setItemInteraction(12, new ItemBuilder(Material.WOOL, (byte)5).setDisplayName(ChatColor.GREEN + "Yes").build(),
                        (p1, event1) -> {
                            // The item is taken out of the module's map before the list reopens,
                            // so the list shown next no longer contains it.
                            module.items.remove(this.t);
                            ((Deleteable)this.t).delete();
                            module.open(p1,1);
                        });
                confirmation.setItemInteraction(14, new ItemBuilder(Material.WOOL, (byte)14).setDisplayName(ChatColor.RED + "No").build(),
                        (p1, event1) -> this.open(p1));
                confirmation.open(p);
            });

        gui.open(player);
    }

    /**
     * Turns a field value into white lore lines, or returns null when the type has no rendering;
     * for example, an enum constant FIRE_TICK becomes fire_tick and the Integer 5 becomes 5.
     */
    private String[] applyAsString(Object object) {
        if (object instanceof String) {
            return new String[] {ChatColor.WHITE + (String) object};
        }
        else if (object instanceof List && !((List<?>) object).isEmpty() &&
                ((List<?>) object).get(0) instanceof String) {
            return ((List<?>) object).stream().map(s -> ChatColor.WHITE + (String) s).collect(Collectors.toList()).toArray(new String[0]);
        }
        else if (object instanceof Number) {
            return new String[] {ChatColor.WHITE + object.toString()};
        }
        else if (object instanceof Enum) {
            return new String[] {ChatColor.WHITE + ((Enum<?>)object).name().toLowerCase()};
        }
        return null;
    }

}
