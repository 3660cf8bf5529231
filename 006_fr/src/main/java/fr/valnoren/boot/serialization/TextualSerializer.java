package fr.valnoren.boot.serialization;

import fr.valnoren.boot.functional.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import lombok.NonNull;

/**
 * Objet de sérialisation de données compatible avec les flux de caractère.
 */
public interface TextualSerializer extends ObjectSerializer {

    /**
     * Teste par heuristique si la chaîne de caractères ressemble à une date au format défini par la norme ISO 8601.
     * 
     * @param s
     *            La chaîne de caractères à tester
     * @return Si la chaîne peut représenter une valeur au format de date ISO 8601 ({@code true})
     */
    static boolean isISO8601DateString(String s) {
        return s.length() == 10 && s.charAt(4) == '-' && s.charAt(7) == '-';
    }

    /**
     * Teste par heuristique si la chaîne de caractères ressemble à une date et heure au format défini par la norme
     * ISO 8601.
     * 
     * @param s
     *            La chaîne de caractères à tester
     * @return Si la chaîne peut représenter une valeur au format de date et heure ISO 8601 ({@code true})
     */
    static boolean isISO8601DateTimeString(String s) {
        return s.length() >= 17 && s.charAt(4) == '-' && s.charAt(7) == '-' && s.charAt(10) == 'T' && s.charAt(13) == ':'
            && s.charAt(16) == ':';
    }

    /**
     * Retourne l’encodage de caractère utilisé par tous les objets de sérialisation de cette classe.
     * 
     * @return Le jeu de caractères
     */
    Charset getCharset();

    /**
     * Retourne les types de valeurs d’attributs écrites dans un contenu.
     * 
     * @return La définition de la stratégie d’inclusion des valeurs
     */
    ValueInclusion getValueInclusion();

    /**
     * Retourne un objet décrit dans un flux de caractères. Une exception est lancée si l’opération de lecture a échoué,
     * ou si une exception non prévue a été lancée.
     * 
     * @param reader
     *            Le flux dans lequel lire la représentation de l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décrit
     * @throws IOException
     *             Si la lecture a échoué
     */
    Object readObject(Reader reader, Type type) throws IOException;

    /**
     * Écrit un objet dans un flux de caractères. Une exception est lancée si l’opération d’écriture a échoué.
     * 
     * @param writer
     *            Le flux servant à l’écriture
     * @param obj
     *            L’objet à écrire
     * @throws IOException
     *             Si l’opération d’écriture a échoué
     */
    void writeObject(Writer writer, Object obj) throws IOException;

    // ----------------------------------------------- Streams methods ---------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    default Object readObject(@NonNull InputStream inputStream, Type type) throws IOException {
        return this.readObject(new InputStreamReader(inputStream, this.getCharset()), type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    default <T> T readObject(@NonNull InputStream inputStream, Class<T> type) throws IOException {
        return (T) this.readObject(new InputStreamReader(inputStream, this.getCharset()), type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    default void writeObject(@NonNull OutputStream outputStream, Object obj) throws IOException {
        Writer writer = new OutputStreamWriter(outputStream, this.getCharset());

        this.writeObject(writer, obj);

        writer.flush();
    }

    // ---------------------------------------------- Helper methods ----------------------------------------------

    /**
     * Retourne un objet décrit dans une chaîne de caractères. Une exception est lancée si l’opération de lecture a
     * échoué, ou si une exception non prévue a été lancée.
     * 
     * @param <T>
     *            Type de la valeur de retour
     * @param s
     *            La chaîne de caractères décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décrit
     * @throws IOException
     *             Si la lecture a échoué
     */
    @SuppressWarnings("unchecked")
    default <T> T fromString(String s, Class<T> type) throws IOException {
        return (T) this.fromString(s, (Type) type);
    }

    /**
     * Retourne un objet décrit dans une chaîne de caractères. Une exception est lancée si l’opération de lecture a
     * échoué, ou si une exception non prévue a été lancée.
     * 
     * @param s
     *            La chaîne de caractères décrivant l’objet
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décrit
     * @throws IOException
     *             Si la lecture a échoué
     */
    default Object fromString(@NonNull String s, Type type) throws IOException {
        return this.readObject(new StringReader(s), type);
    }

    /**
     * Retourne un objet décrit dans une chaîne de caractères.
     * 
     * @param <T>
     *            Type de la valeur de retour
     * @param s
     *            La chaîne de caractères à décoder
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé si aucune erreur d’entrée-sortie ne s’est produite, sinon l’erreur
     */
    @SuppressWarnings("unchecked")
    default <T> Result<T, IOException> tryFromString(String s, Class<T> type) {
        return (Result<T, IOException>) this.tryFromString(s, (Type) type);
    }

    /**
     * Retourne un objet décrit dans une chaîne de caractères.
     * 
     * @param s
     *            La chaîne de caractères à décoder
     * @param type
     *            Le type de l’objet à décoder
     * @return L’objet décodé si aucune erreur d’entrée-sortie ne s’est produite, sinon l’erreur
     */
    default Result<?, IOException> tryFromString(String s, Type type) {
        return Result.of(() -> fromString(s, type));
    }

    /**
     * Sérialise un objet passé en paramètre et retourne sa représentation textuelle. Une exception est lancée si
     * l’écriture n’a pas réussi, ou si une exception non prévue a été lancée.
     * 
     * @param obj
     *            L’objet à sérialiser
     * @return L’objet sous forme de texte
     * @throws IOException
     *             Si l’écriture des données a échoué
     */
    default String toString(Object obj) throws IOException {
        Writer writer = new StringWriter();

        this.writeObject(writer, obj);

        return writer.toString();
    }

    /**
     * Sérialise un objet passé en paramètre et retourne sa représentation textuelle.
     * 
     * @param obj
     *            L’objet à écrire
     * @return La représentation textuelle de l’objet si aucune erreur d’entrée-sortie ne s’est produite, sinon
     *         l’erreur
     */
    default Result<String, IOException> tryToString(Object obj) {
        return Result.of(() -> toString(obj));
    }
}
