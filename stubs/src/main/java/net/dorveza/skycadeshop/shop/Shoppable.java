/* Stand-in for the network's shop plugin (no registry serves it): something the shop sells, at a price per unit. */
package net.dorveza.skycadeshop.shop;

public class Shoppable {
    private final double unitBuyPrice;

    public Shoppable(double unitBuyPrice) {
        this.unitBuyPrice = unitBuyPrice;
    }

    public double getUnitBuyPrice() {
        return unitBuyPrice;
    }
}
