package net.dorveza.DorvezaCore.leveling.util;

/**
 *
 * Callback receiving a single value
 *
 */
public interface Callable<T> {

    /**
     * Method called with the value
     *
     * @param response value passed to the callback
     */
    void run(T response);

}
