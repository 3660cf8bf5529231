/*
 * Replaces placeholders of the form prefix{name} or prefix{name:default} in a string with values
 * from a parameter map. Each value is turned into text by the ConversionService. Replacement
 * happens in one pass, so any placeholder syntax inside a substituted value is left as is.
 */
package fr.valnoren.boot.configuration;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.convert.ConversionService;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

@SuppressWarnings("PMD.LooseCoupling")
public class ParameterExpander
{
	public static final char DEFAULT_VARIABLE_PREFIX_CHAR = '$';
	public static final char ALTERNATE_VARIABLE_PREFIX_CHAR = '@';

	private static final char DEFAULT_VALUE_DELIMITER = ':';

	private final Map<String, Object> parameterMap;
	private final Pattern variablePattern;
	private final ConversionService conversionService;

	public ParameterExpander(final Map<String, Object> parameterMap, final char variablePrefixChar)
	{
		this(parameterMap, variablePrefixChar, Component.get(ConversionService.class));
	}

	public ParameterExpander(@NonNull final Map<String, Object> parameterMap, final char variablePrefixChar,
			@NonNull final ConversionService conversionService)
	{
		this.parameterMap = parameterMap;
		this.variablePattern = createVariablePattern(variablePrefixChar);
		this.conversionService = conversionService;
	}

	private Pattern createVariablePattern(final char variablePrefixChar)
	{
		// The prefix is quoted so that a regex metacharacter such as '$' is matched literally. The
		// name part stops at the first '}', so placeholders cannot nest.
		return Pattern.compile(Pattern.quote(String.valueOf(variablePrefixChar)) + "\\{([^}]+)\\}");
	}

	public String expand(@NonNull final String s)
	{
		return this.variablePattern.matcher(s).replaceAll(matchResult ->
		{
			final var match = matchResult.group(1);
			// The name ends at the first colon, so "${a:b:c}" looks up "a" with the default "b:c".
			final var delimiterIndex = match.indexOf(DEFAULT_VALUE_DELIMITER);

			if (delimiterIndex != -1)
			{
				// With '$' as the prefix, "${port:8080}" gives "8080" when "port" is absent from
				// the map. quoteReplacement stops a '$' or '\' in the value from being read as a
				// group reference.
				return Matcher.quoteReplacement(this.conversionService.convert(
						this.parameterMap.getOrDefault(match.substring(0, delimiterIndex), match.substring(delimiterIndex + 1)),
						String.class));
			}

			final var value = this.parameterMap.get(match);

			// A placeholder with no default and no map entry fails the whole expansion instead of
			// being left in place.
			if (value == null)
			{
				throw new IllegalStateException("Unable to find parameter \"" + match + "\".");
			}

			return Matcher.quoteReplacement(this.conversionService.convert(value, String.class));
		});
	}
}
