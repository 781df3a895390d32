/* Stand-in (host, not part of Bukkit): prints the log records of the server's and the plugins' loggers through
 * HostOutput, as "[Name] message" ("[Name] WARNING: message" above INFO), then the stack trace if any. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class HostLogHandler extends Handler {
    private final String prefix;
    private final SimpleFormatter formatter = new SimpleFormatter();

    private HostLogHandler(String name) {
        this.prefix = "[" + name + "] ";
    }

    /** A logger of its own (not in the global LogManager) that prints through this handler. */
    public static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new HostLogHandler(name));
        return logger;
    }

    @Override
    public void publish(LogRecord record) {
        if (record.getLevel().intValue() < Level.INFO.intValue()) return;
        String message = formatter.formatMessage(record);
        String level = record.getLevel().intValue() > Level.INFO.intValue() ? record.getLevel().getName() + ": " : "";
        HostOutput.print(prefix + level + message);
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            for (String line : trace.toString().split("\\r?\\n")) HostOutput.print(line);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
