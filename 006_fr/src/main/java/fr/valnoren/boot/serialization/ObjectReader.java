package fr.valnoren.boot.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Objet de désérialisation de données.
 */
@FunctionalInterface
public interface ObjectReader {

    /**
     * Retourne un objet décrit dans un flux de données binaires. Une exception est lancée si la lecture du flux a
     * échoué, ou si une exception non prévue a été lancée.
     * 
     * @param inputStream
     *            Le flux de données binaires à convertir
     * @param type
     *            Le type de l’objet à désérialiser
     * @return L’objet décrit par le flux
     * @throws IOException
     *             Si la lecture des données a échoué
     */
    Object readObject(InputStream inputStream, Type type) throws IOException;

    // ---------------------------------------------- Helper methods ----------------------------------------------

    /**
     * Retourne un objet décrit dans un flux de données binaires. Une exception est lancée si la lecture du flux a
     * échoué, ou si une exception non prévue a été lancée.
     * 
     * @param <T>
     *            Le type de l’objet
     * @param inputStream
     *            Le flux de données binaires à convertir
     * @param type
     *            Le type de l’objet à désérialiser
     * @return L’objet décrit par le flux
     * @throws IOException
     *             Si la lecture des données a échoué
     */
    @SuppressWarnings("unchecked")
    default <T> T readObject(InputStream inputStream, Class<T> type) throws IOException {
        return (T) this.readObject(inputStream, (Type) type);
    }
}
