package fr.valnoren.boot.i18n;

import fr.valnoren.boot.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import lombok.NonNull;

/**
 * Simple {@link MessageSource} implementation.
 */
public class SimpleMessageSource implements MessageSource {

    private final ResourceBundle resourceBundle;

    /**
     * Constructor for default charset.
     *
     * @param baseName Base name of the resource file.
     */
    public SimpleMessageSource(final String baseName) {
        // The JVM default charset varies by platform, so the same file may decode differently
        // elsewhere.
        this(baseName, Charset.defaultCharset());
    }

    /**
     * Constructor.
     *
     * @param baseName Base name of the resource file.
     * @param charset  Bundle charset.
     */
    public SimpleMessageSource(@NonNull final String baseName, @NonNull final Charset charset) {
        // A custom Control is needed so property files are decoded through a Reader in the given
        // charset rather than by the standard loader.
        resourceBundle = ResourceBundle.getBundle(baseName, new ResourceBundle.Control() {
            @Override
            public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
                                            final ClassLoader loader, final boolean reload)
                    throws IllegalAccessException, InstantiationException, IOException {
                // The resource name is the base name plus the locale suffix, for example
                // "messages_fr_FR.properties".
                final String bundleName = toBundleName(baseName, locale);
                final String resourceName = toResourceName(bundleName, "properties");

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        loader.getResourceAsStream(resourceName), charset))) {
                    return new PropertyResourceBundle(reader);
                }
            }
        });
    }

    /**
     * Get resource bundle locale.
     *
     * @return Resource bundle locale.
     */
    @Override
    public Locale getLocale() {
        return resourceBundle.getLocale();
    }

    /**
     * Get message. The message may contain parameters like "{x}" where x is the parameters index.
     *
     * @param code Message code in resource file.
     * @param args Parameters to be filled in the text message.
     * @return Translated message.
     */
    @Override
    public String getMessage(final String code, final Object... args) {
        // An unknown code makes getString throw MissingResourceException. Only plain "{digits}"
        // placeholders are replaced; "{0,number}" and quoting are left untouched. For example, "Hi
        // {0}" with "Bob" gives "Hi Bob". A placeholder index beyond args throws, and a null
        // argument becomes "null".
        return Patterns.replaceAll("\\{(\\d+)\\}", resourceBundle.getString(code), matcher -> {
            final int index = Integer.parseUnsignedInt(matcher.group(1));
            return String.valueOf(args[index]);
        });
    }

}
