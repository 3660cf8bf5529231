package fr.valnoren.boot.serialization;

import fr.valnoren.boot.functional.Result;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NonNull;

/**
 * Objet de sérialisation de données, en écriture ({@link ObjectWriter}) et lecture ({@link ObjectReader}).
 */
public interface ObjectSerializer extends ObjectReader, ObjectWriter {

    // ----------------------------------------------- Streams methods ---------------------------------------------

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
    @Override
    Object readObject(InputStream inputStream, Type type) throws IOException;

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
    @Override
    void writeObject(OutputStream outputStream, Object obj) throws IOException;

    // ------------------------------------------------ File methods ------------------------------------------------

    /**
     * Charge un objet décrit dans un fichier. Une exception est lancée si l’objet n’a pas pu être lu correctement.
     * 
     * @param path
     *            Le fichier à charger
     * @param type
     *            Le type de l’objet à désérialiser
     * @return L’objet décrit par le fichier
     * @param <T>
     *            Type de la valeur de retour
     * @throws IOException
     *             Si la lecture du fichier a échoué
     */
    default <T> T load(Path path, Class<T> type) throws IOException {
        return this.load(path, (Type) type);
    }

    // ---------------------------------------------- Helper methods ----------------------------------------------

    /**
     * Charge un objet décrit dans un fichier. Une exception est lancée si l’objet n’a pas pu être lu correctement.
     * 
     * @param path
     *            Le fichier à charger
     * @param type
     *            Le type de l’objet à désérialiser
     * @return L’objet décrit par le fichier
     * @throws IOException
     *             Si la lecture du fichier a échoué
     */
    @SuppressWarnings("unchecked")
    default <T> T load(@NonNull Path path, Type type) throws IOException {
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(path))) {
            return (T) this.readObject(inputStream, type);
        }
    }

    /**
     * Enregistre un objet dans un fichier. Une exception est lancée si l’objet n’a pas pu être écrit correctement.
     * 
     * @param path
     *            Le fichier d’enregistrement
     * @param obj
     *            L’objet à sauvegarder
     * @throws IOException
     *             Si l’écriture du fichier a échoué
     */
    default void save(@NonNull Path path, Object obj) throws IOException {
        try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(path))) {
            this.writeObject(outputStream, obj);
        }
    }

    /**
     * Désérialise un objet depuis un tableau d’octets.
     * 
     * @param <T>
     *            Le type attendu de l’objet
     * @param bytes
     *            Les octets décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé
     * @throws IOException
     *             Si la lecture des octets a échoué
     */
    @SuppressWarnings("unchecked")
    default <T> T fromBytes(@NonNull byte[] bytes, Class<T> type) throws IOException {
        return (T) this.fromBytes(bytes, (Type) type);
    }

    /**
     * Désérialise un objet depuis un tableau d’octets.
     * 
     * @param bytes
     *            Les octets décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé
     * @throws IOException
     *             Si la lecture des octets a échoué
     */
    default Object fromBytes(@NonNull byte[] bytes, Type type) throws IOException {
        return this.readObject(new ByteArrayInputStream(bytes), type);
    }

    /**
     * Sérialise un objet en tableau d’octets.
     * 
     * @param obj
     *            L’objet à sérialiser
     * @return L’objet sérialisé sous la forme d’octets
     * @throws IOException
     *             Si l’écriture des données a échoué
     */
    default byte[] toBytes(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        this.writeObject(bos, obj);

        return bos.toByteArray();
    }

    /**
     * Désérialise un objet depuis un tableau d’octets.
     * 
     * @param <T>
     *            Type de la valeur de retour
     * @param bytes
     *            Les octets décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé si aucune erreur d’entrée-sortie ne s’est produite, sinon l’erreur
     */
    @SuppressWarnings("unchecked")
    default <T> Result<T, IOException> tryFromBytes(@NonNull byte[] bytes, Class<T> type) {
        return (Result<T, IOException>) this.tryFromBytes(bytes, (Type) type);
    }

    /**
     * Désérialise un objet depuis un tableau d’octets.
     * 
     * @param bytes
     *            Les octets décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé si aucune erreur d’entrée-sortie ne s’est produite, sinon l’erreur
     */
    default Result<?, IOException> tryFromBytes(@NonNull byte[] bytes, Type type) {
        return Result.of(() -> this.fromBytes(bytes, type));
    }

    /**
     * Sérialise un objet en tableau d’octets.
     * 
     * @param obj
     *            L’objet à sérialiser
     * @return L’objet sérialisé sous la forme d’octets si aucune erreur d’entrée-sortie ne s’est produite, sinon
     *         l’erreur
     */
    default Result<byte[], IOException> tryToBytes(Object obj) {
        return Result.of(() -> this.toBytes(obj));
    }
}
