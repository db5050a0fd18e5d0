// Stand-in for the BungeeCord chat API that Spigot bundles (written for this project).
package net.md_5.bungee.api.chat;

public abstract class BaseComponent {
    public abstract String toLegacyText();
}
