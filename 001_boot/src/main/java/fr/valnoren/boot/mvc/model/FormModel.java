package fr.valnoren.boot.mvc.model;

import fr.valnoren.boot.mvc.Model;

/**
 * Cette classe définit les classes objets modèle de formulaire utilisés pour créer ou éditer l'objet modèle.
 * 
 * @param <T>
 *            le type de l'objet modèle.
 */
public interface FormModel<T> extends Model {

	/**
	 * Créer le modèle à partir du formulaire.
	 * 
	 * @return le modèle.
	 */
	T toModel();

}
