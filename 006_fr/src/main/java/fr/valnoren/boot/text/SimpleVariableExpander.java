package fr.valnoren.boot.text;

import static lombok.AccessLevel.PROTECTED;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.util.Patterns;

import java.util.Map;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;

/**
 * A simple {@link VariableExpander} implementation.<br>
 * The variable expression pattern is fully customizable, but the variable default is specified on
 * {@link #getVariableValue(String, Map)} method. This implementation also throws a {@link MissingVariableException} when
 * a required variable is not defined.
 */
@Getter(value = PROTECTED)
public class SimpleVariableExpander implements VariableExpander {

  /**
   * Quoted so that split treats ':' literally rather than as a regular expression.
   */
  private static final String QUOTED_VALUE_DELIMITER = Pattern.quote(Character.toString(':'));

  /**
   * The pattern used to detect variables.
   */
  private final Pattern variablePattern;

  /**
   * The conversion service instance.
   */
  private final ConversionService conversionService;

  /**
   * Creates a new variable expander implementation.
   * 
   * @param variablePrefixChar  The variable prefix character.
   */
  public SimpleVariableExpander(char variablePrefixChar) {
    // The conversion service is taken from the component registry.
    this(variablePrefixChar, Component.get(ConversionService.class));
  }

  /**
   * Creates a new variable expander implementation.
   * 
   * @param variablePrefixChar  The variable prefix character.
   */
  public SimpleVariableExpander(char variablePrefixChar, @NonNull ConversionService conversionService) {
    this.variablePattern = createVariablePattern(variablePrefixChar);
    this.conversionService = conversionService;
  }

  /**
   * Creates a new variable expander implementation.
   */
  public SimpleVariableExpander() {
    // With '$' as prefix, the pattern comes from VariableExpander.createVariablePattern.
    this('$');
  }

  @Override
  public String expand(@NonNull CharSequence cs, @NonNull Map<String, Object> variableMap) {
    return Patterns.replaceAll(variablePattern, cs, matcher -> {
      // Group 1 holds the whole expression. A missing required variable throws and aborts the
      // entire expansion, and every resolved value is converted to String.
      return conversionService.convert(getVariableValue(matcher.group(1), variableMap), String.class);
    });
  }

  /**
   * Returns the pattern used to match variables, using the specified variable prefix character.<br>
   * The first capture group is the variable expression.
   * 
   * @param variablePrefixChar  The variable prefix character.
   * 
   * @return The variable occurrence pattern.
   */
  protected Pattern createVariablePattern(char variablePrefixChar) {
    return VariableExpander.createVariablePattern(variablePrefixChar);
  }

  /**
   * Resolves the variable with the specified variable.<br>
   * This method throws {@link MissingVariableException} when the required variable
   * is not specified in {@code variableMap}.
   * 
   * @param variable     The variable whose value should be returned.
   * @param variableMap  The variable map.
   * 
   * @return The corresponding value.
   */
  protected Object getVariableValue(@NonNull String variable, @NonNull Map<String, Object> variableMap) {
    // The -1 limit keeps trailing empty fields: "name:" splits into ["name", ""], giving an empty
    // default. Without it, the expression would fall through to the required-variable branch and
    // throw.
    var values = variable.split(QUOTED_VALUE_DELIMITER, -1);

    // If {name:default[:prefix[:suffix]]}
    if (values.length > 1) {
      var value = variableMap.get(values[0]);

      // Only an absent or null value uses the default, and the default is returned bare, without
      // the prefix and suffix: "id:none:#:;" with no id gives "none".
      if (value == null) {
        return values[1];
      }

      // Returned unconverted here; expand converts it to String.
      if (values.length == 2) {
        return value;
      }

      // "id:none:#:;" with id=42 gives "#42;". Fields after the fourth are ignored.
      return Strings.concat(
          values.length > 2 ? values[2] : "",
          conversionService.convert(value, String.class),
          values.length > 3 ? values[3] : "");
    }

    // If {name}
    else {
      // The whole expression is the key, and a null value counts as missing.
      var value = variableMap.get(variable);
      if (value == null) {
        throw new MissingVariableException(variable);
      }
      return value;
    }
  }

  /**
   * A {@link ExpansionException} implementation which is thrown when any variable
   * is missing from the variable value map, and which doesn't have any default
   * value.
   */
  public static class MissingVariableException extends ExpansionException {

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -7780318517255403932L;

    /**
     * Creates a new instance of {@link MissingVariableException}.
     * 
     * @param name  The name of the variable whose value is missing.
     */
    public MissingVariableException(String name) {
      super("Missing required variable \"" + name + "\".");
    }
  }

  /**
   * An exception which is thrown if any error occurs on text expansion.
   */
  public static class ExpansionException extends RuntimeException {

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -4083711960059554019L;

    /**
     * Creates a new instance of {@link ExpansionException}.
     * 
     * @param message  The error message.
     */
    public ExpansionException(String message) {
      super(message);
    }
  }
}
