/* Stand-in for the Bukkit 1.12 API (no registry serves it): a configuration that is saved to and loaded from text. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {

    public void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        String text = saveToString();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    public abstract String saveToString();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    /**
     * Bukkit reads line by line, ends every line with '\n' and closes the reader; this stub keeps
     * the text as read and leaves the reader open.
     */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1)
            text.append(buffer, 0, read);
        loadFromString(text.toString());
    }

    /** Replaces the values of this configuration with those read from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
