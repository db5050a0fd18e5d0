// Stand-in for the BungeeCord chat API that Spigot bundles (written for this project): the text is
// kept with its section-sign colour codes, which is what a console shows.
package net.md_5.bungee.api.chat;

public class TextComponent extends BaseComponent {
    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    public static BaseComponent[] fromLegacyText(String legacyText) {
        // One component, unsplit; BungeeCord splits the text at colour codes.
        return new BaseComponent[] {new TextComponent(legacyText)};
    }

    @Override
    public String toLegacyText() {
        return text;
    }
}
