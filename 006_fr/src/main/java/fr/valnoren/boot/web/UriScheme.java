package fr.valnoren.boot.web;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * An URI scheme is the part to the left of ":" (colon) in an URI (AKA URL).
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class UriScheme
{
    /**
     * Scheme names only, without "://". Combine them with Urls.SCHEME_SEPARATOR.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
}
