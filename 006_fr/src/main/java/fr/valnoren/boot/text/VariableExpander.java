package fr.valnoren.boot.text;

import fr.valnoren.boot.io.IOStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

public interface VariableExpander {

    char DEFAULT_VARIABLE_PREFIX_CHAR = '$';
    char ALTERNATE_VARIABLE_PREFIX_CHAR = '@';
    char DEFAULT_VALUE_DELIMITER_CHAR = ':';

    /**
     * Create a variable pattern. The prefixChar is the character that prefixes a variable,
     * e.g. $ for an Unix environment variable pattern ${varName} or @ the variable pattern @{varName}.
     *
     * @param variablePrefixChar is the character that prefixes a variable.
     * @return the pattern for a variable usage.
     */
    static Pattern createVariablePattern (char variablePrefixChar) {

        // The prefix is quoted because '$' is a regex metacharacter. Group 1 captures at least one
        // character up to the first '}', so "${}" never matches and braces cannot nest. The ':'
        // delimiter is not split here: "${PORT:8080}" captures "PORT:8080".
        return Pattern.compile(Pattern.quote(Character.toString(variablePrefixChar))
                + "\\{([^}]+)\\}");
    }

    /**
     * Expand variables in the specified string.
     *
     * @param text text to expand
     * @param variableMap a map containing all the variable names and their current values.
     * @return the text with expanded variables.
     */
    String expand (CharSequence text, Map<String, Object> variableMap);

    /**
     * Expand variables in the specified input stream.
     *
     * @param inputStream the input stream to read
     * @param cs the input stream character set
     * @param variableMap a map containing all the variable names and their current values.
     * @return the input stream with expanded variables.
     */
    @SuppressWarnings("unused")
    default String expand (InputStream inputStream, Charset cs, Map<String, Object> variableMap) throws IOException {

        // The whole stream is read into memory with cs before any expansion takes place.
        return expand (IOStreams.readString(inputStream, cs), variableMap);
    }

    /**
     * Expand variables in the specified reader.
     *
     * @param reader the reader to read
     * @param variableMap a map containing all the variable names and their current values.
     * @return the string read by the reader with expanded variables.
     */
    @SuppressWarnings("unused")
    default String expand (Reader reader, Map<String, Object> variableMap) throws IOException {

        // No charset parameter is needed, since the reader already decodes characters.
        return expand(IOStreams.readString(reader), variableMap);
    }

    /**
     * Expand variables in the specified path. This method reads the text in the file and performs 
     * the expansion on it.
     *
     * @param path the path of a text file to expand.
     * @param cs the path character set
     * @param variableMap a map containing all the variable names and their current values.
     * @return the input stream read from the path with expanded variables.
     */
    @SuppressWarnings("unused")
    default String expand (Path path, Charset cs, Map<String, Object> variableMap) throws IOException {

        // A missing or unreadable file surfaces as the IOException thrown by Files.newInputStream.
        return expand(IOStreams.readString(Files.newInputStream(path), cs), variableMap);
    }

}
