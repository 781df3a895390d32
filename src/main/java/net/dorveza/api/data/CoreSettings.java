/*
 * Process-wide settings singleton. getInstance returns null until setInstance is called, and
 * ConfigEntry.getValue() relies on it for the current instance name.
 */
package net.dorveza.api.data;

public abstract class CoreSettings {

    private static CoreSettings instance;

    public static CoreSettings getInstance() {
        return instance;
    }

    public static void setInstance(CoreSettings instance) {
        CoreSettings.instance = instance;
    }

    public abstract String getThisInstance();

    public abstract String getSeason();

    public abstract void registerSetting(ConfigEntry<?>... entries);

    public abstract void start();

    public abstract void stop();

    public abstract void reload();

}
