package net.dorveza.api.command.option;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Adds a required permission to a command.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Permissible
{
    /**
     * The required permission.
     *
     * @return The permission.
     */
    String value();
}
