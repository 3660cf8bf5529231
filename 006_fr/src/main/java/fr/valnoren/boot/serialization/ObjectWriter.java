package fr.valnoren.boot.serialization;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Objet de sérialisation de données.
 */
@FunctionalInterface
public interface ObjectWriter {

    /**
     * Écrit un objet dans un flux de données binaires. Une exception est lancée si l’écriture n’a pas réussi, ou si une
     * exception non prévue a été lancée.
     * 
     * @param outputStream
     *            Le flux de données binaires à convertir
     * @param obj
     *            L’objet à sérialiser
     * @throws IOException
     *             Si l’écriture des données a échoué
     */
    void writeObject(OutputStream outputStream, Object obj) throws IOException;

    /**
     * Types de valeurs d’attributs écrites dans un contenu.
     */
    enum ValueInclusion {

        /** La stratégie par défaut du moteur de sérialisation. */
        DEFAULT,

        /** Écrit toutes les valeurs simples et composées, quelles que soient leurs valeurs. */
        ALL,

        /** N’écrit jamais les valeurs null. */
        NON_NULL,

        /** N’écrit jamais les valeurs null ou vides. */
        NON_EMPTY
    }
}
