// Stand-in for the Bukkit server API (written for this project).
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
