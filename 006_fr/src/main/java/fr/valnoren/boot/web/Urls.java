package fr.valnoren.boot.web;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * This is the equivalent of the {@link java.net.URLEncoder} and {@link java.net.URLDecoder} classes, in a functional
 * way.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Urls
{
    /**
     * The separator between the scheme ("http", "https"...) and the rest of the URL.
     */
    public static final String SCHEME_SEPARATOR = "://";

    /**
     * The character used to separate the components of a path inside an URL.
     *
     * @see #SEPARATOR
     */
    public static final char SEPARATOR_CHAR = '/';

    /**
     * The string used to separate the components of a path inside an URL.
     *
     * @see #SEPARATOR_CHAR
     */
    public static final String SEPARATOR = Character.toString(SEPARATOR_CHAR);

    /**
     * The character used to separate the path from the query string.
     *
     * @see #QUERY_DELIMITER
     */
    public static final char QUERY_DELIMITER_CHAR = '?';

    /**
     * The string used to separate the path from the query string.
     *
     * @see #QUERY_DELIMITER_CHAR
     */
    public static final String QUERY_DELIMITER = Character.toString(QUERY_DELIMITER_CHAR);

    /**
     * The character used to separate the query string from the fragment.
     *
     * @see #FRAGMENT_DELIMITER
     */
    public static final char FRAGMENT_DELIMITER_CHAR = '#';

    /**
     * The string used to separate the query string from the fragment.
     *
     * @see #FRAGMENT_DELIMITER_CHAR
     */
    public static final String FRAGMENT_DELIMITER = Character.toString(FRAGMENT_DELIMITER_CHAR);

    /**
     * The character used to separate name-value pairs.
     *
     * @see #QUERY_PARAMETER_SEPARATOR
     */
    public static final char QUERY_PARAMETER_SEPARATOR_CHAR = '&';

    /**
     * The string used to separate name-value pairs.
     *
     * @see #QUERY_PARAMETER_SEPARATOR_CHAR
     */
    public static final String QUERY_PARAMETER_SEPARATOR = Character.toString(QUERY_PARAMETER_SEPARATOR_CHAR);

    /**
     * Character used to separate a name from a value in a URL generation function.
     */
    public static final char QUERY_PARAMETER_NAME_VALUE_SEPARATOR_CHAR = '=';

    /**
     * String used to separate a name from a value in a URL generation function.
     */
    public static final String QUERY_PARAMETER_NAME_VALUE_SEPARATOR =
        Character.toString(QUERY_PARAMETER_NAME_VALUE_SEPARATOR_CHAR);

    /**
     * Translates a string into {@code application/x-www-form-urlencoded}
     * format. This method uses the UTF-8 encoding scheme.
     * The string parameter is unaffected.
     *
     * @see URLEncoder#encode(String, String)
     */
    public static String encode(@NonNull final String self)
    {
        try {
            // UTF-8 is always supported, so the catch is not expected to run. Spaces become '+',
            // and '=' and '&' are escaped.
            return URLEncoder.encode(self, StandardCharsets.UTF_8.name());
        } catch (final UnsupportedEncodingException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Decodes an {@code application/x-www-form-urlencoded} string using
     * the UTF-8 encoding scheme. The string parameter is unaffected.
     *
     * @see URLDecoder#decode(String, String)
     */
    public static String decode(@NonNull final String self)
    {
        try {
            // '+' decodes to a space. A malformed '%' sequence throws IllegalArgumentException,
            // which is not caught here.
            return URLDecoder.decode(self, StandardCharsets.UTF_8.name());
        } catch (final UnsupportedEncodingException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Encodes a query parameter using the format {@code name=value}.
     *
     * @param name
     *     the query parameter name (key).
     * @param value
     *     the query parameter value, may be {@code null}, and results in {@code name=} format.
     *
     * @return the encoded query parameter.
     *
     * @see #encode(String)
     */
    public static String encodeParameter(@NonNull final String name, final String value)
    {
        // Example: ("a b", "x&y") gives "a+b=x%26y". A null name fails on Lombok's @NonNull check
        // in encode.
        return Strings.concat(encode(name), QUERY_PARAMETER_NAME_VALUE_SEPARATOR, value != null ? encode(value) : "");
    }

    /**
     * Decodes a query parameter using the format {@code name=value}.
     *
     * @param s
     *     the string representing the parameter to decode.
     *
     * @return the pair of decoded query parameter name and value, or {@code null} if the string is not of the form
     * {@code <name>=<value>}.
     *
     * @see #decode(String)
     */
    public static Pair<String, String> decodeParameter(@NonNull final String s)
    {
        // Encoded names and values never contain a raw '='. "name=" splits into two pieces and
        // yields an empty value. "a=b=c" yields null.
        final String[] splits = s.split(QUERY_PARAMETER_NAME_VALUE_SEPARATOR, -1);
        return splits.length == 2
            ? new Pair<>(decode(splits[0].trim()), decode(splits[1].trim())) : null;
    }

    /**
     * Creates an encoded query string from a multi-value map.
     *
     * @param parameterMap
     *     the parameter map, which may contain name-values pairs.
     *
     * @return the query string.
     *
     * @see #encodeParameter(String, String)
     */
    public static String toEncodedData(@NonNull final MultiValueMap<String, String> parameterMap)
    {
        // An empty map gives "". Pairs are joined in the order flatEntries returns them.
        return parameterMap.flatEntries()
            .map(entry -> encodeParameter(entry.getKey(), entry.getValue()))
            .collect(Collectors.joining(QUERY_PARAMETER_SEPARATOR));
    }

    /**
     * Parses an encoded query string.
     *
     * @param data
     *     the query string, typically something like {@code paramName1=value1&paramName2=value3} for example.
     *
     * @return a multi-value map containing the data parsed in the query string.
     *
     * @see #decodeParameter(String)
     */
    public static MultiValueMap<String, String> fromEncodedData(@NonNull final String data)
    {
        final MultiValueMap<String, String> parameterMap = new MultiValueLinkedHashMap<>();

        // Empty data gives one empty piece, which decodeParameter rejects, so the result is an
        // empty map.
        final String[] parameterStrings = data.split(QUERY_PARAMETER_SEPARATOR);
        for (final String parameterString : parameterStrings) {
            Pair<String, String> parameter = decodeParameter(parameterString);
            if (parameter != null) {
                // Repeated names add more values under the same key. The linked map keeps them in
                // first-seen order.
                parameterMap.add(parameter.getFirstValue(), parameter.getSecondValue());
            }
        }

        return parameterMap;
    }

    /**
     * Tells if the string is an absolute URL, meaning if it contains an URL scheme starting with
     * "{@value #SCHEME_SEPARATOR}".
     * <p>
     * The validity of the URL itself is not checked by this method.
     * </p>
     *
     * @param self
     *     the string to test.
     *
     * @return {@code true} if the URL is absolute (meaning if it contains "{@value #SCHEME_SEPARATOR}" text), or
     * {@code false} otherwise.
     *
     * @see #getRoot(String)
     * @see #isRelative(String)
     */
    public static boolean isAbsolute(@NonNull final String self)
    {
        return self.contains(SCHEME_SEPARATOR);
    }

    /**
     * Tells if the string represents a relative URL, meaning if it doesn't contain an URL scheme starting with
     * "{@value #SCHEME_SEPARATOR}".
     * <p>
     * The validity of the URL itself is not checked by this method.
     * </p>
     *
     * @param self
     *     the string to test.
     *
     * @return {@code false} if the URL is absolute (meaning if it contains "{@value #SCHEME_SEPARATOR}" text), or
     * {@code true} otherwise.
     */
    public static boolean isRelative(final String self)
    {
        // A null argument still fails, through the @NonNull check in isAbsolute.
        return !isAbsolute(self);
    }

    /**
     * Creates an URL without regard to encoding or valid characters. A compliant URL must however be valid.
     *
     * @param paths
     *     the path components of the URL, separated by {@link #SEPARATOR} when generating the final URL.
     *
     * @return the created URL.
     */
    public static String create(@NonNull final String... paths)
    {
        // Slashes are not merged: ("a/", "b") gives "a//b". No arguments gives "".
        return String.join(SEPARATOR, paths);
    }

    /**
     * Creates an URL without regard to encoding or valid characters. A compliant URL must however be valid.
     *
     * @param path
     *     the path component of the URL.
     * @param queryParameterMap
     *     the query string parameters to add to the URL as a query string using {@link #QUERY_DELIMITER}.
     *
     * @return the created URL.
     *
     * @see #appendQueryParameter(String, String, String)
     */
    public static String create(@NonNull final String path, final MultiValueMap<String, String> queryParameterMap)
    {
        // A null or empty map returns the path unchanged. An existing '?' in the path is not
        // checked for.
        return queryParameterMap != null && !queryParameterMap.isEmpty()
            ? path + QUERY_DELIMITER + toEncodedData(queryParameterMap) : path;
    }

    /**
     * Retrieves the URL root of an URL, for example the string "https://example.com" of the URL
     * "https://example.com/first/resource".
     *
     * @param self
     *     the string representation of an absolute URL.
     *
     * @return the URL root, for example "https://example.com", or an empty string if the string is not an absolute URL.
     *
     * @see #isAbsolute(String)
     */
    public static String getRoot(@NonNull final String self)
    {
        int index = self.indexOf(SCHEME_SEPARATOR);
        if (index == -1) {
            // Not an absolute URL.
            return "";
        }
        // At least first index of a '/' character is supposed to be a URL separation character (skipping the
        // "://" characters of the scheme part of the URL).
        index = self.indexOf(SEPARATOR_CHAR, index + SCHEME_SEPARATOR.length());
        // Get the substring from 0 to the '/' character, or the whole URL if there is none.
        return index != -1 ? self.substring(0, index) : self;
    }

    /**
     * Removes the query string and fragment part of an URL.
     *
     * @param self
     *     the string representation of an URL.
     *
     * @return the URL without query string parameters and fragment.
     */
    public static String getWithoutQueryAndFragment(@NonNull final String self)
    {
        // The fragment comes after the query, so cutting at the first '?' also drops the fragment.
        int index = self.indexOf(QUERY_DELIMITER_CHAR);
        if (index != -1) {
            return self.substring(0, index);
        }
        index = self.indexOf(FRAGMENT_DELIMITER_CHAR);
        if (index != -1) {
            return self.substring(0, index);
        }
        return self;
    }

    /**
     * Appends a new query string parameter at the end of an URL.
     *
     * @param self
     *     the URL as a string.
     * @param name
     *     the parameter name.
     * @param value
     *     the parameter value, may be {@code null}.
     *
     * @return the URL.
     *
     * @see #encodeParameter(String, String)
     */
    public static String appendQueryParameter(@NonNull final String self, final String name, final String value)
    {
        // The value can be null, in which case the query string parameter has the form "name=", without a value part.
        final String parameter = encodeParameter(name, value);

        // Keep the position of the first '?' case in the URL.
        int index = self.indexOf(QUERY_DELIMITER_CHAR);

        // Look for a optional fragment case.
        final int fragmentIndex = self.indexOf(FRAGMENT_DELIMITER_CHAR);
        // The parameter goes before '#' so it stays in the query. Example: "/p#top" becomes
        // "/p?n=v#top".
        if (fragmentIndex != -1) {
            // The parameter is inserted before the fragment part, with a '?' if there's no query string yet, or a
            // '&' otherwise.
            return Strings.concat(self.substring(0, fragmentIndex), index == -1
                ? QUERY_DELIMITER : QUERY_PARAMETER_SEPARATOR, parameter, self.substring(fragmentIndex));
        }

        // A null name fails inside encodeParameter, even though this method does not declare it
        // @NonNull.
        if (index == -1) {
            // The URL doesn't have a query string, so the '?' must be added.
            return Strings.concat(self, QUERY_DELIMITER, parameter);
        }

        // There's no fragment part so a '&' is added at the end of the URL.
        return Strings.concat(self, QUERY_PARAMETER_SEPARATOR, parameter);
    }
}
