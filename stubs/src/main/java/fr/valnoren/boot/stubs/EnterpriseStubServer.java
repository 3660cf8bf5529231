package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the enterprise-service stand-ins: request parameters from the query and a form body, multipart parts,
 * JSON answers and the RestError bodies that the project's REST clients turn into their service's exceptions.
 * Stands in for nothing itself.
 */
public abstract class EnterpriseStubServer extends StubServer
{
    /**
     * A part of a {@code multipart/form-data} body; {@code fileName} is null for a plain field.
     */
    protected record Part(String name, String fileName, byte[] content)
    {
    }

    /**
     * The path after the service's base, such as {@code /submit-task}.
     */
    protected static String route(final HttpExchange exchange)
    {
        return exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    }

    /**
     * The parameters of the query string, then of an {@code application/x-www-form-urlencoded} body, all values kept.
     */
    protected static Map<String, List<String>> params(final HttpExchange exchange) throws IOException
    {
        final var params = new LinkedHashMap<String, List<String>>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        final var contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if(contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
        {
            addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    protected static String param(final Map<String, List<String>> params, final String name)
    {
        final var values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * The parts of a {@code multipart/form-data} body, by name.
     */
    protected static Map<String, Part> readMultipart(final HttpExchange exchange) throws IOException
    {
        final var contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        final var index = contentType == null ? -1 : contentType.indexOf("boundary=");
        if(index < 0)
        {
            throw new IOException("Not a multipart body.");
        }
        final var delimiter = ("--" + contentType.substring(index + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        final var body = exchange.getRequestBody().readAllBytes();
        final var parts = new LinkedHashMap<String, Part>();
        var start = indexOf(body, delimiter, 0);
        while(start >= 0)
        {
            final var headerStart = start + delimiter.length + 2;
            final var end = indexOf(body, delimiter, headerStart);
            if(end < 0 || headerStart > body.length)
            {
                break;
            }
            final var headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            final var headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            final var name = headerValue(headers, "name");
            final var content = Arrays.copyOfRange(body, headerEnd + 4, end - 2);
            parts.put(name, new Part(name, headerValue(headers, "filename"), content));
            start = end;
        }
        return parts;
    }

    private static String headerValue(final String headers, final String attribute)
    {
        final var key = " " + attribute + "=\"";
        final var index = headers.indexOf(key);
        return index < 0 ? null : headers.substring(index + key.length(), headers.indexOf('"', index + key.length()));
    }

    private static int indexOf(final byte[] data, final byte[] pattern, final int from)
    {
        outer:
        for(int i = from; i <= data.length - pattern.length; ++i)
        {
            for(int j = 0; j < pattern.length; ++j)
            {
                if(data[i + j] != pattern[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A RestError body: {@code type} is the simple name of the service's nested exception the client should raise.
     */
    protected static void sendError(final HttpExchange exchange, final int status, final String message, final String type)
            throws IOException
    {
        final var properties = new LinkedHashMap<String, Object>();
        properties.put("@type", type);
        final var error = new LinkedHashMap<String, Object>();
        error.put("source", exchange.getHttpContext().getPath());
        error.put("statusCode", status);
        error.put("message", message);
        error.put("properties", properties);
        sendJson(exchange, status, error);
    }

    /**
     * Serve the exchange with the handler; a failure of the stand-in itself answers 500 with a RestError body.
     */
    protected static void handle(final HttpExchange exchange, final ExchangeHandler handler)
    {
        try(exchange)
        {
            try
            {
                handler.handle(exchange);
            }
            catch(RuntimeException | IOException ex)
            {
                sendError(exchange, 500, String.valueOf(ex.getMessage()), "Exception");
            }
        }
        catch(IOException ex)
        {
            // The client went away: nothing left to answer.
        }
    }

    @FunctionalInterface
    protected interface ExchangeHandler
    {
        void handle(HttpExchange exchange) throws IOException;
    }
    /**
     * Answer a data query ({@code find [skip n] [take n] [where <filter>]} or {@code count ... where ...}) over the
     * items, as the JSON {@code {"count":..,"data":[..]}} of a query result. The filter handles comparisons with
     * {@code = != =* ~}, joined by {@code and}/{@code or} within parentheses; typed values such as
     * {@code uuid(...)} compare by their text.
     */
    protected static Map<String, Object> executeQuery(final String query, final List<? extends Map<String, ?>> items)
    {
        final var text = query == null ? "" : query.trim();
        final var whereIndex = indexOfWord(text, "where");
        final var head = whereIndex < 0 ? text : text.substring(0, whereIndex);
        final var filter = whereIndex < 0 ? null : new Filter(text.substring(whereIndex + "where".length()));
        final var matching = items.stream().filter(item -> filter == null || filter.test(item)).toList();
        final var skip = number(head, "skip", 0);
        final var take = number(head, "take", Integer.MAX_VALUE);
        final var result = new LinkedHashMap<String, Object>();
        result.put("count", (long) matching.size());
        result.put("data", head.startsWith("count") ? List.of()
                : matching.stream().skip(skip).limit(take).toList());
        return result;
    }

    private static int number(final String head, final String word, final int defaultValue)
    {
        final var matcher = java.util.regex.Pattern.compile("\\b" + word + "\\s+(\\d+)").matcher(head);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : defaultValue;
    }

    private static int indexOfWord(final String text, final String word)
    {
        final var matcher = java.util.regex.Pattern.compile("\\b" + word + "\\b").matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    /**
     * A parsed filter of the data-query language, evaluated on an item's fields.
     */
    private static final class Filter implements java.util.function.Predicate<Map<String, ?>>
    {
        private final String text;

        private int position;

        private Map<String, ?> item;

        Filter(final String text)
        {
            this.text = text;
        }

        @Override
        public boolean test(final Map<String, ?> item)
        {
            this.item = item;
            position = 0;
            final var result = or();
            skipSpaces();
            if(position != text.length())
            {
                throw new IllegalArgumentException("Invalid filter \"" + text + "\".");
            }
            return result;
        }

        private boolean or()
        {
            var result = and();
            while(word("or"))
            {
                result |= and();
            }
            return result;
        }

        private boolean and()
        {
            var result = primary();
            while(word("and"))
            {
                result &= primary();
            }
            return result;
        }

        private boolean primary()
        {
            skipSpaces();
            if(text.charAt(position) == '(')
            {
                ++position;
                final var result = or();
                skipSpaces();
                ++position;
                return result;
            }
            final var field = token("[^\\s=!~<>]+");
            final var operator = token("[=!~<>*]+");
            skipSpaces();
            final var value = value();
            final var actual = item.get(field) == null ? null : String.valueOf(item.get(field));
            return switch(operator)
            {
                case "=" -> java.util.Objects.equals(actual, value);
                case "!=" -> !java.util.Objects.equals(actual, value);
                case "=*" -> actual != null && actual.equalsIgnoreCase(value);
                case "~" -> actual != null && value != null && actual.contains(value);
                default -> throw new IllegalArgumentException("Unsupported operator \"" + operator + "\".");
            };
        }

        private String value()
        {
            if(text.charAt(position) == '\'')
            {
                final var sb = new StringBuilder();
                for(++position; text.charAt(position) != '\''; ++position)
                {
                    sb.append(text.charAt(position) == '\\' ? text.charAt(++position) : text.charAt(position));
                }
                ++position;
                return sb.toString();
            }
            final var value = token("[A-Za-z0-9_.+-]+");
            if(position < text.length() && text.charAt(position) == '(')
            {
                final var end = text.indexOf(')', position);
                final var typed = text.substring(position + 1, end);
                position = end + 1;
                return typed;
            }
            return "null".equals(value) ? null : value;
        }

        private String token(final String regex)
        {
            skipSpaces();
            final var matcher = java.util.regex.Pattern.compile(regex).matcher(text).region(position, text.length());
            if(!matcher.lookingAt())
            {
                throw new IllegalArgumentException("Invalid filter \"" + text + "\" at " + position + ".");
            }
            position = matcher.end();
            return matcher.group();
        }

        private boolean word(final String word)
        {
            skipSpaces();
            if(text.startsWith(word, position) && (position + word.length() == text.length()
                    || !Character.isLetterOrDigit(text.charAt(position + word.length()))))
            {
                position += word.length();
                return true;
            }
            return false;
        }

        private void skipSpaces()
        {
            while(position < text.length() && Character.isWhitespace(text.charAt(position)))
            {
                ++position;
            }
        }
    }
}
