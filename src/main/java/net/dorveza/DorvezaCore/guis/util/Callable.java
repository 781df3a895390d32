/*
 * Generic single-method callback that takes an A and returns an R.
 */
package net.dorveza.DorvezaCore.guis.util;

public interface Callable<A,R> {

    public R call(A val);

}
