/*
 * Exposes an item's module, so nested values can open their own menus.
 */
package net.dorveza.DorvezaCore.editor;

public interface Editable<T extends EditorItemType> {
    EditorModule<T> getModule();
}
