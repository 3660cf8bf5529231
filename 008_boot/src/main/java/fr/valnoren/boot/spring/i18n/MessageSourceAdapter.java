package fr.valnoren.boot.spring.i18n;

import fr.valnoren.boot.i18n.MessageSource;

import java.util.Locale;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adaptateur de source de messages de Spring vers une source de messages utilisée par l'application.
 *
 */
@RequiredArgsConstructor
public class MessageSourceAdapter implements MessageSource {
	/** Délimiteur d'un message non trouvé. */
	private static final String NOT_FOUND_DELIMITER ="??";

	/** Cible de la délégation. */
	@NonNull
	private final org.springframework.context.MessageSource delegate;

	/** Localisation courante. */
	@Getter
	private final Locale locale;

	/**
	 * Constructeur avec la localisation courante par défaut.
	 *
	 * @param delegate Source par délégation.
	 */
	public MessageSourceAdapter(@NonNull final org.springframework.context.MessageSource delegate) {
		// The default locale is French, not the JVM or request locale.
		this(delegate, Locale.FRENCH);
	}

	@Override
	public String getMessage(final String code, final Object... args) {
		// A missing code yields "??code??", e.g. "??home.title??", instead of an exception, so
		// absent keys stay visible in the output.
		return delegate.getMessage(code, args, NOT_FOUND_DELIMITER + code + NOT_FOUND_DELIMITER, locale);
	}
}
