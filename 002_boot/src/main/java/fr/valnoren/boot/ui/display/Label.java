package fr.valnoren.boot.ui.display;

import fr.valnoren.boot.i18n.LocalizedEnum;
import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.util.TextWrapping;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.format.support.FormattingConversionService;

/**
 * A component for displaying text.
 */

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Label extends Component
{
	/**
	 * Default text wrap behavior for a label component.
	 */
	public static final TextWrapping DEFAULT_TEXT_WRAPPING = TextWrapping.BREAK_WORD_WRAP;

	/**
	 * Object displayed in this label.
	 */
	private Object value;

	/**
	 * Indicate if HTML tags are enabled in this label.
	 */
	private boolean htmlEnabled;

	/**
	 * Behavior when a long text is displayed.
	 */
	@NonNull
	private TextWrapping textWrapping;

	/**
	 * Format an object to a displayable string.
	 *
	 * @param value
	 *            Object to format
	 * @return Formatted value
	 */
	public static String format(Object value)
	{
		// A null value stays null instead of reaching the conversion service.
		if (value == null)
		{
			return null;
		}

		if (value instanceof String s)
		{
			return s;
		}

		// Booleans display as a check mark for true and a cross mark for false.
		if (value instanceof Boolean b)
		{
			return b ? "\u2714" : "\u274C";
		}

		// Checked before the identifiable case, so an object that is both shows its translation.
		if (value instanceof LocalizedEnum e)
		{
			return e.translation();
		}

		if (value instanceof UniquelyIdentifiable<?>)
		{
			return value.toString();
		}

		// Every other type goes through the formatting service, looked up on each call.
		FormattingConversionService formatterService = fr.valnoren.boot.cdi.Component.get(FormattingConversionService.class);
		return formatterService.convert(value, String.class);
	}

	/**
	 * Get the value to display.
	 *
	 * @return Displayed value
	 */
	public String getValue()
	{
		// Declaring this getter stops Lombok from generating one, so callers get the formatted
		// string, not the raw object.
		return format(value);
	}

	/**
	 * Create a label displaying a text.
	 *
	 * @param value
	 *            Object to display
	 */
	public Label(Object value)
	{
		// Defaults to HTML disabled and DEFAULT_TEXT_WRAPPING.
		this(value, false);
	}

	/**
	 * Create a label displaying a text.
	 *
	 * @param value
	 *            Object to display
	 * @param htmlEnabled
	 *            Allow to display HTML tags in the text
	 */
	public Label(Object value, boolean htmlEnabled)
	{
		this(value, htmlEnabled, DEFAULT_TEXT_WRAPPING);
	}

	/**
	 * Create a label displaying a text.
	 *
	 * @param value
	 *            Object to display
	 * @param textWrapping
	 *            Behavior when the text is very long
	 */
	public Label(Object value, TextWrapping textWrapping)
	{
		this(value, false, textWrapping);
	}
}
