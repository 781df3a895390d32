/* Stand-in for WorldEdit 6 (no registry serves it): writes a schematic. The stand-in's Bukkit materials carry no
 * numeric ids, so instead of MCEdit's NBT this is a plain text form of the same content, gzipped: the size, the
 * origin, the offset of the region from the origin, and the blocks in MCEdit's order (x, then z, then y). */
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.world.registry.WorldData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class SchematicWriter implements ClipboardWriter {
    private final Writer out;

    public SchematicWriter(OutputStream outputStream) throws IOException {
        this.out = new OutputStreamWriter(new GZIPOutputStream(outputStream), StandardCharsets.UTF_8);
    }

    @Override
    public void write(Clipboard clipboard, WorldData data) throws IOException {
        Vector min = clipboard.getMinimumPoint();
        Vector max = clipboard.getMaximumPoint();
        Vector origin = clipboard.getOrigin();
        int width = max.getBlockX() - min.getBlockX() + 1;
        int height = max.getBlockY() - min.getBlockY() + 1;
        int length = max.getBlockZ() - min.getBlockZ() + 1;
        out.write("Schematic\n");
        out.write("Size " + width + " " + height + " " + length + "\n");
        out.write("Origin " + origin.getBlockX() + " " + origin.getBlockY() + " " + origin.getBlockZ() + "\n");
        out.write("Offset " + (min.getBlockX() - origin.getBlockX()) + " " + (min.getBlockY() - origin.getBlockY())
                + " " + (min.getBlockZ() - origin.getBlockZ()) + "\n");
        out.write("Blocks");
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    out.write(" " + clipboard.getBlock(new Vector(min.getBlockX() + x, min.getBlockY() + y, min.getBlockZ() + z)));
                }
            }
        }
        out.write("\n");
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
