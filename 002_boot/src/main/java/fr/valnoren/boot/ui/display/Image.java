package fr.valnoren.boot.ui.display;

import fr.valnoren.boot.ui.Component;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * A component displaying an image.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class Image extends Component {

	@NonNull
	private String source;
	private String width;
	private String height;

	public Image(@NonNull final String source) {
		this(source, null, null);
	}

	/**
	 * @param width the width (CSS length), can be {@code null}.
	 * @param height the height (CSS length), can be {@code null}.
	 */
	public Image(@NonNull final String source, final String width, final String height) {
		this.source = source;
		this.width = width;
		this.height = height;
	}
}
