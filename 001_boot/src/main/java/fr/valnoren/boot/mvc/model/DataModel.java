package fr.valnoren.boot.mvc.model;

import fr.valnoren.boot.data.DataObject;
import fr.valnoren.boot.mvc.Model;

import java.io.Serializable;

/**
 * Cette classe définit les objets modèle.
 * 
 * @param <I>
 *            le type de l'identifiant technique du modèle.
 */
public interface DataModel<I extends Serializable> extends DataObject<I>, Model {
	// Rien à ajouter ici
}
