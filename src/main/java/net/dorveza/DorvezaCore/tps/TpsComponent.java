/*
 * Changes the server tick rate by writing the configured ticks-per-second into the static TPS and
 * TICK_TIME fields of MinecraftServer through reflection when the component is enabled. The
 * setting is registered in onLoad under the core section with a default of 20, and setStaticField
 * clears the final modifier before each write.
 */
package net.dorveza.DorvezaCore.tps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

public class TpsComponent extends Component {
    public static final ConfigEntry<Integer> TPS = new ConfigEntry<>("core", "tps", 20);

    public TpsComponent(DorvezaCorePlugin plugin) {
        super("tps", plugin, false);
    }

    @Override
    public boolean onLoad() {
        CoreSettings.getInstance().registerSetting(TPS);
        return true;
    }

    @Override
    public void onEnable() {
        super.onEnable();
        // TPS is written first and TICK_TIME next, and both are read from the same setting so the
        // two fields agree.
        setStaticField(MinecraftServer.class, "TPS", TPS.getValue());
        // TICK_TIME is nanoseconds per tick: with the default 20, 1000000000 / 20 gives 50000000
        // ns, which is 50 ms; a setting of 0 throws ArithmeticException here.
        setStaticField(MinecraftServer.class, "TICK_TIME", 1000000000L / TPS.getValue());
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

    @SuppressWarnings({"SameParameterValue", "unchecked"})
    private void setStaticField(Class clazz, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);

            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // Clears the FINAL bit through Field's private modifiers field so the write below is
            // allowed on a static final field; if the running JDK has no such field, the lookup
            // throws NoSuchFieldException, which is wrapped below.
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

            // The target is null because the field is static; Field.set unboxes the value to the
            // field's primitive type.
            field.set(null, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
