/*
 * Field annotation kept at runtime so reflection can read it, giving a slot, a material, a name
 * and a key. Data defaults to 0 and canEdit to true.
 */
package net.dorveza.DorvezaCore.editor.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.bukkit.Material;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EditorValue {
    int slot();

    Material material();

    byte data() default 0;

    String name();

    boolean canEdit() default true;

    String key();
}
