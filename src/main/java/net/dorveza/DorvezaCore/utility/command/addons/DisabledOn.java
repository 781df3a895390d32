/*
 * A runtime-retained, documented annotation holding an array of strings that reflection can read.
 */
package net.dorveza.DorvezaCore.utility.command.addons;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface DisabledOn {
    String[] value();
}
