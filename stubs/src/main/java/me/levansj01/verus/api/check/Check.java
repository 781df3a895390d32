/* Stand-in for the Verus anticheat API (no registry serves it): a check, by type and sub-type (e.g. "Speed", "A"). */
package me.levansj01.verus.api.check;

public class Check {
    private final String type;
    private final String subType;

    public Check(String type, String subType) {
        this.type = type;
        this.subType = subType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }
}
