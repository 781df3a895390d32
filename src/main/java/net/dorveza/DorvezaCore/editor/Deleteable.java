/*
 * Hook the editor calls once a delete is confirmed, to remove the item.
 */
package net.dorveza.DorvezaCore.editor;

public interface Deleteable {
    void delete();
}
