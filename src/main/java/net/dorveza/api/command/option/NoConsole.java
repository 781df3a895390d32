package net.dorveza.api.command.option;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Disables a command from console
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface NoConsole
{
}
