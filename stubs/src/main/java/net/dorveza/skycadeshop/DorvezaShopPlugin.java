/* Stand-in for the network's shop plugin (no registry serves it): only the members DorvezaCore calls. */
package net.dorveza.skycadeshop;

import net.dorveza.skycadeshop.shop.Shop;

public class DorvezaShopPlugin {
    private static final DorvezaShopPlugin INSTANCE = new DorvezaShopPlugin();

    private final Shop shop = new Shop();

    public static DorvezaShopPlugin getInstance() {
        return INSTANCE;
    }

    public Shop getShop() {
        return shop;
    }
}
