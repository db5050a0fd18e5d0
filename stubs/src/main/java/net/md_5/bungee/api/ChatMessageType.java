// Stand-in for the BungeeCord chat API that Spigot bundles (written for this project).
package net.md_5.bungee.api;

public enum ChatMessageType {
    CHAT, SYSTEM, ACTION_BAR
}
