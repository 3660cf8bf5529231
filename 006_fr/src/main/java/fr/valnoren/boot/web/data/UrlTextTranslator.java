package fr.valnoren.boot.web.data;

/**
 * Translate a URL encoded query into valid data query.
 */
public interface UrlTextTranslator {

    /**
     * @param text The URL encoded text
     * @return Returns {@code true} if the text seems to need translation
     * else {@code false}
     */
    boolean isTranslatorCandidate(String text);

    /**
     * Translate a URL encoded text into text.
     *
     * @param text The url encoded text to translate
     * @return The translated text
     */
    String translate(String text);
}
