package net.dorveza.DorvezaCore.leveling.util;

public class LevelUtil {

    /**
     * Return the level corresponding to the points
     *
     * @param points points
     * @return level
     */
    public static Integer getLevel(Integer points) {
        // Level 1 starts at zero points; 1000 points gives floor(10 * 1^0.6) + 1 = 11.
        return Double.valueOf(Math
                .floor(10 * Math.pow(points * 0.001, 0.6))).intValue() + 1;
    }

    /**
     * Return the points corresponding to the level
     *
     * @param level level
     * @return points
     */
    public static Integer getXP(Integer level) {
        // The exponent is 1/0.6, inverting getLevel; level 11 gives 1000 points.
        return Double.valueOf(Math.pow((level - 1.0) / 10.0, 1.6666666666666667)
                * 1000).intValue();
    }

}
