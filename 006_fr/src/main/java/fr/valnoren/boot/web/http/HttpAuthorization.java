package fr.valnoren.boot.web.http;

import fr.valnoren.boot.security.SecurityToken;
import fr.valnoren.boot.text.Base64Encoder;

import lombok.NonNull;
import lombok.Value;

/**
 * The value of an HTTP Authorization header: a scheme and its credentials.
 */
@Value
public class HttpAuthorization {

    @NonNull
    String scheme;

    @NonNull
    String credentials;

    /**
     * A bearer authorization carrying the token's current value.
     */
    public static HttpAuthorization bearer(@NonNull SecurityToken token) {
        return new HttpAuthorization(HttpHeaderValues.AUTHORIZATION_BEARER, token.getValue());
    }

    /**
     * A basic authorization; "user:password" is Base64-encoded unless it already is.
     */
    public static HttpAuthorization basic(@NonNull String credentials, boolean encodeBase64) {
        return new HttpAuthorization(HttpHeaderValues.AUTHORIZATION_BASIC,
                encodeBase64 ? new Base64Encoder().encodeString(credentials) : credentials);
    }

    /**
     * The header value, for example "Bearer &lt;token&gt;".
     */
    public String format() {
        return scheme + " " + credentials;
    }
}
