package net.dorveza.DorvezaCore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;

import redis.clients.jedis.Jedis;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-in server with the real plugin on a fresh data folder (surefire runs each test class in a JVM
 * of its own), runs console lines and collects what they print.
 */
public final class TestServer {

    /**
     * Server threads append while the test thread reads, hence a copy-on-write list.
     */
    private static final List<String> output = new CopyOnWriteArrayList<>();

    private static CraftServer server;

    private TestServer() {
    }

    /**
     * Starts on a fresh data folder whose config.yml holds the given keys and values (path, value, path, value ...);
     * the plugin adds its defaults for the rest.
     */
    public static void start(Object... config) throws IOException {
        startWithFiles(new String[0], config);
    }

    /** As start(config), with one more file (a path in the plugin's data folder, then its text) laid out first. */
    public static void startWith(String file, String text, Object... config) throws IOException {
        startWithFiles(new String[]{file, text}, config);
    }

    /**
     * As start(config), with these files (name, text, name, text ...) in the plugin's data folder before it starts
     * (e.g. votegoal.yml, events.yml).
     */
    public static void startWithFiles(String[] files, Object... config) throws IOException {
        Path root = new File("run").toPath();
        // Reverse order deletes files before the folders that hold them.
        if (Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        YamlConfiguration yaml = new YamlConfiguration();
        // A trailing path without a value is ignored: ("instance-name", "i3-gui") sets one key.
        for (int i = 0; i + 1 < config.length; i += 2)
            yaml.set((String) config[i], config[i + 1]);
        File folder = new File(root.toFile(), "plugins/DorvezaCore");
        folder.mkdirs();
        yaml.save(new File(folder, "config.yml"));
        for (int i = 0; i + 1 < files.length; i += 2)
            Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A listener is added on every start; output is never cleared, so marks taken earlier stay
        // valid.
        HostOutput.LISTENERS.add(output::add);
        server = CraftServer.start(root.toFile());
    }

    public static void stop() {
        server.stop();
    }

    public static int mark() {
        return output.size();
    }

    /** Runs console lines; returns what they printed. */
    public static List<String> run(String... lines) {
        // Only lines printed while these lines run are returned; anything printed later needs
        // await.
        int from = mark();
        for (String line : lines)
            server.console(line);
        // Copied, since subList is only a view of a list that keeps growing.
        return new ArrayList<>(output.subList(from, output.size()));
    }

    /** What was printed since the mark. */
    public static List<String> since(int mark) {
        return new ArrayList<>(output.subList(mark, output.size()));
    }

    public static boolean printed(String line) {
        return output.contains(line);
    }

    /** Waits up to ten seconds for a line printed since the mark. */
    public static void await(int mark, String line) throws InterruptedException {
        // 100 checks 100 ms apart give the ten seconds.
        for (int i = 0; i < 100; i++) {
            if (output.subList(mark, output.size()).contains(line)) return;
            Thread.sleep(100);
        }
        fail("not printed: " + line + "\nprinted: " + output.subList(mark, output.size()));
    }

    /** Waits up to ten seconds for a line printed since the mark that matches the regular expression. */
    public static void awaitMatching(int mark, String regex) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (output.subList(mark, output.size()).stream().anyMatch(line -> line.matches(regex))) return;
            Thread.sleep(100);
        }
        fail("nothing matched: " + regex + "\nprinted: " + output.subList(mark, output.size()));
    }

    /** The offline-mode UUID the stand-in server gives a player of that name. */
    public static String uuid(String name) {
        return CraftPlayer.offlineUuid(name).toString();
    }

    public static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/dorveza", "dorveza", "changeme");
    }

    public static void sql(String... statements) throws SQLException {
        try (Connection connection = db(); Statement statement = connection.createStatement()) {
            // All statements run on one connection; the first that fails stops the rest.
            for (String sql : statements)
                statement.executeUpdate(sql);
        }
    }

    public static Jedis redis() {
        // A new connection each call; the caller must close it.
        return new Jedis("localhost", 6379);
    }
}
