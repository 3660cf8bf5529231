package fr.valnoren.boot.mvc.view;

import fr.valnoren.boot.mvc.Model;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.ui.Form;

/**
 * Cette interface définit les vues d'édition des données.
 * 
 * @param <M>
 *            le type du modèle d'édition.
 */
public interface EditionView<M extends Model> extends View {

	/**
	 * Obtenir le formulaire associé à la vue.
	 * 
	 * @return le formulaire associé à la vue.
	 */
	Form getForm();

	/**
	 * Obtenir l'objet modèle de la page.
	 * 
	 * @return l'objet modèle de la page.
	 */
	M getEditionModel();

	/**
	 * Affecter l'objet modèle de la page.
	 * 
	 * @param editionModel
	 *            l'objet modèle de page à renseigner.
	 */
	void setEditionModel(M editionModel);

}
