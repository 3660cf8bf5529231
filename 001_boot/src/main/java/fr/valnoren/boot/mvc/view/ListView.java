package fr.valnoren.boot.mvc.view;

import fr.valnoren.boot.data.DataSource;
import fr.valnoren.boot.mvc.View;

/**
 * Cette interface définit les vues de liste des données.
 * 
 * @param <M>
 *            le type du modèle de liste.
 */
public interface ListView<M> extends View {

	/**
	 * Obtenir la source de données de la vue.
	 * 
	 * @return la source de données de la vue.
	 */
	DataSource<M> getDataSource();

	/**
	 * Affecter la source des données de la vue.
	 * 
	 * @param dataSource
	 *            la source de données de la vue.
	 */
	void setDataSource(DataSource<M> dataSource);

}
