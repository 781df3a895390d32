/*
 * Supplies a World subclass for a 1.12 world that block and item logic can run against while every
 * entity it adds lands in a list instead of the real world. get builds one per real world without
 * a constructor, copying the provider, Spigot and Paper configs, the client-side flag and the
 * random source, and caches it. Chunk provider, chunk loading and game rules are forwarded to the
 * real world by the overrides. Callers run their logic, then call pullAddedEntities, which returns
 * and clears the list, so a wrapper keeps state between callers until drained.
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

import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.GameRules;
import net.minecraft.server.v1_12_R1.IChunkProvider;
import net.minecraft.server.v1_12_R1.IDataManager;
import net.minecraft.server.v1_12_R1.MethodProfiler;
import net.minecraft.server.v1_12_R1.World;
import net.minecraft.server.v1_12_R1.WorldData;
import net.minecraft.server.v1_12_R1.WorldProvider;

import org.bukkit.generator.ChunkGenerator;

import sun.misc.Unsafe;

public class DropWorldWrapper1_12 extends World {

    // weak values: a wrapper holds its world, so only an unused wrapper lets an unloaded world go
    private static Map<World, DropWorldWrapper1_12> reusables = new MapMaker().weakKeys().weakValues().makeMap();

    /**
     * The real world that calls are forwarded to; only get sets it, since the constructor never
     * runs.
     */
    private World world;
    /**
     * Entities gathered by addEntity since the last pull, shared by every user of this cached
     * wrapper.
     */
    private List<Entity> addedEntities;

    private DropWorldWrapper1_12(IDataManager datamanager, WorldData worlddata, WorldProvider worldprovider, MethodProfiler methodprofiler, boolean flag1, ChunkGenerator gen, org.bukkit.World.Environment env) {
        super(datamanager, worlddata, worldprovider, methodprofiler, flag1, gen, env);
    }

    @Override
    protected IChunkProvider n() {
        // Java's protected access won't let this subclass call n() on a plain World reference, so
        // it is invoked by reflection on the real world; reflection failures become
        // RuntimeException.
        try {
            Method method = World.class.getDeclaredMethod("n");
            method.setAccessible(true);
            return (IChunkProvider) method.invoke(this.world);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean isChunkLoaded(int x, int z, boolean allowEmpty) {
        try {
            // Same forwarding as n(), with the three arguments passed through unchanged; the
            // method is looked up again on each call.
            Method method = World.class.getDeclaredMethod("isChunkLoaded", int.class, int.class, boolean.class);
            method.setAccessible(true);
            return (boolean) method.invoke(this.world, x, z, allowEmpty);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * computeIfAbsent returns the cached wrapper when the world already has one, so the setup
     * below runs once per world; Guava's weak keys compare worlds by identity.
     */
    public static DropWorldWrapper1_12 get(World world) {
        return reusables.computeIfAbsent(world, key -> {
            try {
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                Field modifiers = Field.class.getDeclaredField("modifiers");
                modifiers.setAccessible(true);
                // FINAL is cleared through Field's own modifiers field, and that same handle is
                // reused below for each World field.
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                Unsafe unsafe = (Unsafe) field.get(null);

                // Allocated without running the World constructor; the needed state is copied from the real world
                DropWorldWrapper1_12 worldWrapper = (DropWorldWrapper1_12) unsafe.allocateInstance(DropWorldWrapper1_12.class);
                worldWrapper.world = world;
                worldWrapper.worldProvider = world.worldProvider;
                worldWrapper.addedEntities = new ArrayList<>();

                // spigotConfig must exist: a NoSuchFieldException here reaches the outer catch,
                // unlike the Paper field below.
                field = World.class.getDeclaredField("spigotConfig");
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                field.set(worldWrapper, field.get(world));

                try {
                    field = World.class.getDeclaredField("paperConfig");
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

                // The real world's random object itself is shared, so rolls made through the
                // wrapper advance the real world's generator.
                field = World.class.getDeclaredField("random");
                modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.setAccessible(true);
                field.set(worldWrapper, world.random);

                return worldWrapper;
            } catch (Exception e) {
                // Any failure surfaces from get as RuntimeException, and computeIfAbsent then
                // stores no entry, so the next call tries again.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public GameRules getGameRules() {
        // Read through the real world, so game rule changes apply to the wrapper at once.
        return this.world.getGameRules();
    }

    // Entities are collected instead of being spawned
    @Override
    public boolean addEntity(Entity entity) {
        // ArrayList.add always returns true, so callers see every entity as accepted.
        return this.addedEntities.add(entity);
    }

    public List<Entity> pullAddedEntities() {
        // Copies before clearing so the returned list survives reuse of the shared one; a second
        // pull straight after gives an empty list.
        List<Entity> entities = new ArrayList<>(this.addedEntities);
        this.addedEntities.clear();
        return entities;
    }
}
