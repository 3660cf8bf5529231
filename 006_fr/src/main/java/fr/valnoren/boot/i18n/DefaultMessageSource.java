/*
 * Loads the "messages" bundle as UTF-8 through SimpleMessageSource, fixing both base name and
 * charset.
 */
package fr.valnoren.boot.i18n;

import java.nio.charset.StandardCharsets;

/**
 * Default message source.
 */
public final class DefaultMessageSource extends SimpleMessageSource {

    /**
     * Constructor.
     */
    public DefaultMessageSource() {
        super("messages", StandardCharsets.UTF_8);
    }

}
