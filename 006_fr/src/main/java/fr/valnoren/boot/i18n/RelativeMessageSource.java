/*
 * Wraps another message source and prefixes each message code with a base path before delegating;
 * the locale comes straight from the delegate.
 */
package fr.valnoren.boot.i18n;

import fr.valnoren.boot.util.Resources;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Relative {@link MessageSource} implementation.
 */
@RequiredArgsConstructor
public class RelativeMessageSource implements MessageSource {

    @NonNull
    private final MessageSource delegate;
    @NonNull
    private final String basePath;

    @Override
    public Locale getLocale() {
        return delegate.getLocale();
    }

    @Override
    public String getMessage(final String code, final Object... args) {
        // The joined path comes from Resources.getPropertyPath; args pass through unchanged.
        return delegate.getMessage(Resources.getPropertyPath(basePath, code), args);
    }

}
