/*
 * Builds chat strings with '&' formatting codes: error, success and warning prefixes plus inline
 * underline and highlight wrappers. Each wrapper ends with '&7' so following text returns to gray,
 * and nothing here translates the codes.
 */
package pl.FENBEZO.sTORMWALLET.messages;

public final class ChatStyle {

    private ChatStyle() {
    }

    public static String error(String message) {
        return "&#FF0000&l✘&r &7" + message;
    }

    public static String success(String message) {
        return "&#1EFF00&l✔&r &7" + message;
    }

    public static String warning(String message) {
        return "&#FFEA00⚠ &7" + message;
    }

    public static String underlineRed(String value) {
        return "&#FF3333&n" + value + "&r&7";
    }

    public static String underlineGreen(String value) {
        return "&#56FE34&n" + value + "&r&7";
    }

    public static String underlineYellow(String value) {
        return "&#FEEC2A&n" + value + "&r&7";
    }

    public static String highlight(String value) {
        return "&f" + value + "&7";
    }
}
