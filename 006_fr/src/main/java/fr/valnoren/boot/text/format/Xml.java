package fr.valnoren.boot.text.format;

import fr.valnoren.boot.CharSequences;
import fr.valnoren.boot.Strings;
import fr.valnoren.boot.text.TextLocation;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Patterns;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * <p> Class that provided utility methods to create and parse XML text. </p>
 */
@UtilityClass
public class Xml
{
    /** The character used to separate the namespace from the tag name. */
    public final String NAMESPACE_SEPARATOR = ":";
    // XML Attributes.
    /** The character used to separate attributes in an element. */
    public final String ATTRIBUTE_SEPARATOR = " ";
    /** The character used to separate the attribute name and the value in an attribute. */
    public final String ATTRIBUTE_VALUE_SEPARATOR = "=";
    /** The character used to delimit the attribute value. */
    public final String ATTRIBUTE_VALUE_DELIMITER = "\"";
    // XML start element.
    /** The character used to delimit the beginning of an element. */
    public final String START_ELEMENT_START_DELIMITER = "<";
    /** The string used to delimit the beginning of an end element. */
    public final String END_ELEMENT_START_DELIMITER = "</";
    /** The character used to delimit the end of an element. */
    public final String ELEMENT_END_DELIMITER = ">";
    /** The character used to delimit the end of an inline element. */
    public final String INLINE_ELEMENT_END_DELIMITER = "/>";

    // HTML escaped characters.
    /**
     * The map that map the original character to their escaped representation.
     * Note: order is important.
     */
    private final Map<String, String> ESCAPED_CHARACTER_MAP = Maps.ofEntries(
            Maps.entry(" ", "nbsp"),
            Maps.entry("'", "apos"),
            Maps.entry("\"", "quot"),
            Maps.entry("&", "amp"),
            Maps.entry("<", "lt"),
            Maps.entry(">", "gt"));
    /** The regex used to detect the escaped characters sequences. */
    private final String ESCAPED_CHARACTER_REGEX = Strings.concat("([", String.join("", ESCAPED_CHARACTER_MAP.keySet().stream()
                                                                                                              .skip(1)
                                                                                                              .map(Pattern::quote)
                                                                                                              .toArray(String[]::new)), "])");

    /**
     * <p> Escape the string to ensure the XML compliance. </p>
     *
     * @param s the string.
     *
     * @return the string with special characters escaped.
     */
    public String escapeString(@NonNull final String s)
    {
        // The named entities are replaced first and the control characters (\p{C}) afterwards. A
        // tab (0x9) becomes "&#x9;" and "a<b" becomes "a&lt;b". Because the "&" added by the
        // second pass comes after the first pass, it is never turned into "&amp;".
        return Patterns.replaceAll("(\\p{C})",
                                   Patterns.replaceAll(ESCAPED_CHARACTER_REGEX, s, m -> Strings.concat("&", Optional.ofNullable(ESCAPED_CHARACTER_MAP.get(m.group(1)))
                                                                                                                    .orElseThrow(NoSuchElementException::new), ";")),
                                   m -> Strings.concat("&#x", Integer.toString(m.group(1).charAt(0), 16).toUpperCase(), ";"));
    }

    /**
     * <p> Unescape the string. </p>
     *
     * @param s the string.
     *
     * @return the string with special characters unescaped.
     */
    public String unescapeString(@NonNull final String s)
    {
        // Hex references are decoded before named ones, so "&#x9;" becomes a tab and "&#x1F;" a
        // unit separator. A named entity that is not a map value throws
        // NoSuchElementException.
        return Patterns.replaceAll("&([a-z]+);",
                                   Patterns.replaceAll("&#x([A-Fa-f0-9]+);", s, m -> Character.toString((char) Integer.parseInt(m.group(1), 16))),
                                   m -> Maps.findKey(ESCAPED_CHARACTER_MAP, m.group(1)).orElseThrow(NoSuchElementException::new));
    }

    /**
     * <p> Create the start part of an element. </p>
     *
     * @param name the element name.
     *
     * @return the element start part.
     */
    public String createStartElement(@NonNull final String name)
    {
        // Only the bare "<name>" form is produced, with no attributes.
        return Strings.concat(START_ELEMENT_START_DELIMITER, name, ELEMENT_END_DELIMITER);
    }

    /**
     * <p> Create the end part of an element. </p>
     *
     * @param name the element name.
     *
     * @return the end element start part.
     */
    public String createEndElement(@NonNull final String name)
    {
        return Strings.concat(END_ELEMENT_START_DELIMITER, name, ELEMENT_END_DELIMITER);
    }

    /**
     * <p> Create an XML attribute. </p>
     * Note: no validation test is done.
     *
     * @param name  the attribute name.
     * @param value the attribute value.
     *
     * @return the string representation of the attribute.
     */
    public String createAttribute(@NonNull final String name, final String value)
    {
        // A null value gives an empty quoted value ( name="" ). The value is escaped but the name
        // is written as given.
        return Strings.concat(name, ATTRIBUTE_VALUE_SEPARATOR, ATTRIBUTE_VALUE_DELIMITER, value != null ? escapeString(value) : "", ATTRIBUTE_VALUE_DELIMITER);
    }

    /**
     * <p> Find an XML element based on its tag name. </p>
     *
     * @param xml        the xml.
     * @param name       the element tag name.
     * @param startIndex the index to start find at.
     * @param keepIndent true to start at the beginning of the line.
     *
     * @return the XML element text location, if found.
     */
    public Optional<TextLocation> findElement(@NonNull final CharSequence xml, @NonNull final String name, int startIndex, final boolean keepIndent)
    {
        // Find start index.
        final String startElement = Strings.concat(START_ELEMENT_START_DELIMITER, name);
        // The search is for "<" followed by the name and then whitespace, "/", ">" or the end of the text.
        startIndex = CharSequences.indexOf(xml, startElement, startIndex);
        while((startIndex != -1) && (startIndex + startElement.length() < xml.length())
              && !Character.isWhitespace(xml.charAt(startIndex + startElement.length()))
              && ("/>".indexOf(xml.charAt(startIndex + startElement.length())) == -1))
            startIndex = CharSequences.indexOf(xml, startElement, startIndex + 1);
        if(startIndex == -1)
            return Optional.empty();
        // Find end index.
        final int length = xml.length();
        // A self-closing "/>" can only belong to this tag if it appears before the next "<". For
        // example, in "<a x=\"1\"/><b>" the next "<" is at 10 and "/>" is at 8, so the location is
        // 0..10.
        final int nextElementIndex = CharSequences.indexOf(xml, START_ELEMENT_START_DELIMITER, startIndex + startElement.length());
        final int endIndex = nextElementIndex != -1 ? nextElementIndex : length;
        final int inlineEndFirstChar = INLINE_ELEMENT_END_DELIMITER.charAt(0);
        for(int i = startIndex + startElement.length(); i < endIndex; ++i)
            if((xml.charAt(i) == inlineEndFirstChar) && CharSequences.regionMatches(xml, i, INLINE_ELEMENT_END_DELIMITER, 0, INLINE_ELEMENT_END_DELIMITER.length())) {
                final TextLocation location = new TextLocation(xml, startIndex, i + INLINE_ELEMENT_END_DELIMITER.length());
                return Optional.of(keepIndent ? keepIndent(xml, location) : location);
            }
        // Try to find the element end delimiter.
        final String endElement = createEndElement(name);
        final int endElementFirstChar = START_ELEMENT_START_DELIMITER.charAt(0);
        for(int i = endIndex; i < length; ++i)
            if((xml.charAt(i) == endElementFirstChar) && CharSequences.regionMatches(xml, i, endElement, 0, endElement.length())) {
                final TextLocation location = new TextLocation(xml, startIndex, i + endElement.length());
                return Optional.of(keepIndent ? keepIndent(xml, location) : location);
            }
        // The result is empty when neither a "/>" nor a closing tag is found.
        return Optional.empty();
    }

    // Extends the location over the whitespace surrounding it.
    private TextLocation keepIndent(final CharSequence xml, final TextLocation location)
    {
        int startIndex;
        // This moves the start back over preceding whitespace. The offsets are longs narrowed to
        // int.
        for(startIndex = (int) location.getStartPosition().getOffset(); (startIndex > 0) && Character.isWhitespace(xml.charAt(startIndex - 1)); --startIndex)
            ;
        int endIndex;
        final int end = xml.length() - 1;
        // This moves the end forward over following whitespace but never past the last index of
        // the text.
        for(endIndex = (int) location.getEndPosition().getOffset(); (endIndex <= end) && Character.isWhitespace(xml.charAt(endIndex)); ++endIndex)
            ;
        return new TextLocation(xml, startIndex, endIndex);
    }

    /**
     * <p> Find an XML element to which the specified attribute belong. </p>
     *
     * @param xml               the xml.
     * @param attributeLocation the attribute location.
     *
     * @return the XML element text location, if found.
     */
    public Optional<TextLocation> findAttributeElement(@NonNull final CharSequence xml, @NonNull final TextLocation attributeLocation)
    {
        // The owning element is taken to be the nearest "<" before the attribute start.
        final int startIndex = CharSequences.lastIndexOf(xml, START_ELEMENT_START_DELIMITER, (int) attributeLocation.getStartPosition().getOffset());
        if(startIndex == -1)
            return Optional.empty();
        // The tag name runs up to the first space after "<". If there is no space, no element is
        // returned.
        final int endIndex = CharSequences.indexOf(xml, ATTRIBUTE_SEPARATOR, startIndex);
        if(endIndex == -1)
            return Optional.empty();
        final String elementName = xml.subSequence(startIndex + START_ELEMENT_START_DELIMITER.length(), endIndex).toString();
        // The element search restarts at the "<" that was found, without whitespace extension.
        return findElement(xml, elementName, startIndex, false);
    }

    /**
     * <p> Find the content of an XML element based on its tag name. </p>
     * The result position is relative to the content start index.
     *
     * @param xml        the xml.
     * @param name       the element tag name.
     * @param startIndex the index to start find at.
     *
     * @return the XML element content text location, if found.
     */
    public Optional<TextLocation> findElementContent(@NonNull final CharSequence xml, @NonNull final String name, final int startIndex)
    {
        // The start tag must be exactly "<name>", so an element that carries attributes is not
        // matched here.
        return CharSequences.find(xml, createStartElement(name), createEndElement(name), startIndex);
    }

    /**
     * <p> Find the value of an XML attribute based on its name. </p>
     * The result position is relative to the attribute value start index.
     *
     * @param xml           the xml.
     * @param attributeName the attribute name.
     * @param startIndex    the index to start find at.
     *
     * @return the attribute value text location, if found.
     */
    public Optional<TextLocation> findAttributeValue(@NonNull final CharSequence xml, @NonNull final String attributeName, final int startIndex)
    {
        final String attributeStart = Strings.concat(attributeName, ATTRIBUTE_VALUE_SEPARATOR, ATTRIBUTE_VALUE_DELIMITER);
        final String attributeEnd = Strings.concat(ATTRIBUTE_VALUE_DELIMITER);
        // The value runs up to the next double quote and is returned as raw text, not unescaped.
        return CharSequences.find(xml, attributeStart, attributeEnd, startIndex);
    }
}
