/*
 * Base for one input step: it listens for events while active, and finish passes its result on and
 * moves the session forward.
 */
package net.dorveza.DorvezaCore.editor;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public abstract class EditorType<T> implements Listener {
    String key;
    protected Player player;
    protected EditorPlayer editor;
    protected Consumer<EditorType> onFinish;
    protected Consumer<T> onFinishPlayer;

    public EditorType(String key, EditorPlayer editor, Consumer<T> onFinishPlayer) {
        this.key = key;
        this.editor = editor;
        this.player = editor.player;
        this.onFinishPlayer = onFinishPlayer;
    }

    /**
     * Unregisters the listener before complete runs, then gives the value stored under the key to
     * onFinishPlayer, then either calls onFinish or continues the creation chain.
     */
    protected void finish() {
        HandlerList.unregisterAll(this);
        this.complete();
        if (this.onFinishPlayer != null)
            this.onFinishPlayer.accept((T) this.editor.getValue(this.key));
        if (this.onFinish == null)
            this.editor.nextEdit();
        else
            this.onFinish.accept(this);
    }

    protected abstract void run(Player player, Consumer<EditorType> onFinish);

    public abstract void complete();

}
