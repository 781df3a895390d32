package net.dorveza.api.command.option;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Command will be added as a sub command.
 * <p>
 * Please be wary of conflicting names
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SubCommand
{
}
