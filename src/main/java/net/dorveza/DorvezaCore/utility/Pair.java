/*
 * Adds only a constructor to the api Pair, under this package.
 */
package net.dorveza.DorvezaCore.utility;

public class Pair<L, R> extends net.dorveza.api.utility.Pair<L, R> {

    public Pair(L left, R right) {
        super(left, right);
    }
}
