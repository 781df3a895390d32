/* Stand-in for the Bukkit 1.12 API (no registry serves it): thrown when a configuration text cannot be parsed. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
