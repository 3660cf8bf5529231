package fr.valnoren.boot.mvc.view;

import fr.valnoren.boot.mvc.View;

/**
 * Cette interface définit les vues associées aux contrôleurs d'erreur.
 */
public interface ErrorView extends View {

	/**
	 * Affecter l'identifiant général de l'erreur.
	 * 
	 * @param errorId
	 *            l'identifiant de l'erreur.
	 */
	void setErrorId(String errorId);

	/**
	 * Affecter les informations d'illustration de l'erreur.
	 * 
	 * @param errorImageSource
	 *            la source web de l'image d'illustration de l'erreur.
	 */
	void setErrorImageSource(String errorImageSource);

	/**
	 * Affecter le message d'erreur adressé à l'utilisateur.
	 * 
	 * @param errorMessage
	 *            le message d'erreur.
	 */
	void setErrorMessage(String errorMessage);

}
