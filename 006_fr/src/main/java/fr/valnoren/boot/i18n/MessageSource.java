package fr.valnoren.boot.i18n;

import java.util.Locale;

/**
 * Message source interface.
 */
public interface MessageSource {

    /**
     * Get the message source locale.
     *
     * @return Message source locale.
     */
    Locale getLocale();

    /**
     * Get a message.
     * The message may contain parameters like "{0}" or "{1}" which are replaced by parameter values.
     *
     * @param code Message code in resource file.
     * @param args Parameters to be filled in the text message.
     * @return Translated message.
     */
    String getMessage(final String code, Object... args);

}
