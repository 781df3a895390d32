/*
 * Supplies a World subclass for a 1.8 world so block and item logic can run against it while each
 * entity it adds is put in a list instead of the real world. get builds one per real world through
 * Unsafe, skipping the constructor, and copies the provider, the Spigot and PaperSpigot configs,
 * the random source and a false client-side flag into it before caching it. The overrides forward
 * k(), q() and game rules to the real world. Callers drain the gathered entities with
 * pullAddedEntities after each use, because the cached wrapper and its list are shared.
 */
package net.dorveza.DorvezaCore.utility.blockdrops.nms.worldwrapper;

import com.google.common.collect.MapMaker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.GameRules;
import net.minecraft.server.v1_8_R3.IChunkProvider;
import net.minecraft.server.v1_8_R3.IDataManager;
import net.minecraft.server.v1_8_R3.MethodProfiler;
import net.minecraft.server.v1_8_R3.World;
import net.minecraft.server.v1_8_R3.WorldData;
import net.minecraft.server.v1_8_R3.WorldProvider;

import org.bukkit.generator.ChunkGenerator;

import sun.misc.Unsafe;

public class DropWorldWrapper1_8 extends World {

    // weak values: a wrapper holds its world, so only an unused wrapper lets an unloaded world go
    private static Map<World, DropWorldWrapper1_8> reusables = new MapMaker().weakKeys().weakValues().makeMap();

    /**
     * Set only by get, because the constructor never runs; every forwarded call goes to this
     * world.
     */
    private World world;

    /**
     * Filled by addEntity and emptied by pullAddedEntities; one list per cached wrapper, shared by
     * all callers for that world.
     */
    private List<Entity> addedEntities;

    private DropWorldWrapper1_8(IDataManager datamanager, WorldData worlddata, WorldProvider worldprovider, MethodProfiler methodprofiler, boolean flag1, ChunkGenerator gen, org.bukkit.World.Environment env) {
        super(datamanager, worlddata, worldprovider, methodprofiler, flag1, gen, env);
    }

    /**
     * The cache keeps one wrapper per world, compared by identity under Guava's weak keys, so only
     * the first call for a world does the reflective setup.
     */
    public static DropWorldWrapper1_8 get(World world) {
        return reusables.computeIfAbsent(world, key -> {
            try {
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                Field modifiers = Field.class.getDeclaredField("modifiers");
                modifiers.setAccessible(true);
                // Field's own modifiers field is opened once and reused to clear FINAL on each
                // field set below.
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                Unsafe unsafe = (Unsafe) field.get(null);

                // Allocated without running the World constructor; the needed state is copied from the real world
                DropWorldWrapper1_8 worldWrapper = (DropWorldWrapper1_8) unsafe.allocateInstance(DropWorldWrapper1_8.class);
                worldWrapper.world = world;
                worldWrapper.worldProvider = world.worldProvider;
                worldWrapper.addedEntities = new ArrayList<>();

                // A missing spigotConfig is fatal, unlike paperSpigotConfig: its exception goes to
                // the outer catch.
                field = World.class.getDeclaredField("spigotConfig");
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                field.set(worldWrapper, field.get(world));

                try {
                    field = World.class.getDeclaredField("paperSpigotConfig");
                    modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                    field.setAccessible(true);
                    field.set(worldWrapper, field.get(world));
                } catch (NoSuchFieldException ignored) {
                    // a plain Spigot server has no Paper config
                }

                field = World.class.getDeclaredField("isClientSide");
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                field.set(worldWrapper, false);

                // The real world's random object is reused rather than copied, so drop rolls made
                // through the wrapper draw from the real world's sequence.
                field = World.class.getDeclaredField("random");
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                field.set(worldWrapper, world.random);

                return worldWrapper;
            } catch (Exception e) {
                // computeIfAbsent records nothing when the function throws, so a failed setup is
                // retried on the next get.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected IChunkProvider k() {
        try {
            // Invoked by reflection because protected access from this subclass doesn't reach k()
            // on a plain World reference; the wrapper's own chunk fields were never set up.
            Method method = World.class.getDeclaredMethod("k");
            method.setAccessible(true);
            return (IChunkProvider) method.invoke(this.world);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected int q() {
        try {
            // Forwarded the same way as k(), unboxing the real world's int result.
            Method method = World.class.getDeclaredMethod("q");
            method.setAccessible(true);
            return (int) method.invoke(this.world);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public GameRules getGameRules() {
        // Delegated so the wrapper always reports the real world's current game rules.
        return this.world.getGameRules();
    }

    // Entities are collected instead of being spawned
    @Override
    public boolean addEntity(Entity entity) {
        // Never spawns: the entity only joins the list, and ArrayList.add returns true, so callers
        // treat it as added.
        return this.addedEntities.add(entity);
    }

    public List<Entity> pullAddedEntities() {
        // The copy is returned and the shared list cleared, so results of one call don't leak into
        // the next.
        List<Entity> entities = new ArrayList<>(this.addedEntities);
        this.addedEntities.clear();
        return entities;
    }
}
