package fr.valnoren.boot.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import fr.valnoren.boot.serialization.jackson.JacksonSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.NonNull;

/**
 * Objet de sérialisation utilisant le format JSON.
 */
@Getter
public class JsonSerializer implements TextualSerializer, JacksonSerializer {

    /**
     * Encodage de caractère utilisé par tous les objets de sérialisation de cette classe.
     */
    private final static Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Échappe une chaîne de caractères destinée à être entourée de guillemets simples ou doubles : les antislash, le
     * délimiteur, les tabulations, les sauts de ligne et les chevrons sont protégés, les retours chariot supprimés.
     * 
     * @param s
     *            Chaîne de caractères
     * @param doubleQuote
     *            S’agit-il d’une chaîne de caractères entourée de guillemets doubles ?
     * @return La séquence de caractères échappée
     */
    public static String escapeString(@NonNull String s, boolean doubleQuote) {
        String delimiter = doubleQuote ? "\"" : "'";

        return s.replace("\\", "\\\\").replace(delimiter, "\\" + delimiter).replace("\t", "\\t").replace("\r", "")
            .replace("\n", "\\n").replace("<", "\\u003c").replace(">", "\\u003e");
    }

    /**
     * Encodage de caractère utilisé par tous les objets de sérialisation de cette classe.
     * 
     * @return Le jeu de caractères
     */
    @Override
    public Charset getCharset() {
        return CHARSET;
    }

    /**
     * Types de valeurs d’attributs écrites dans un contenu de format JSON.
     */
    private final ValueInclusion valueInclusion;

    /**
     * Objet utilisé par cet objet pour la sérialisation et la désérialisation.
     */
    private final ObjectMapper objectMapper;

    /**
     * Constructeur par défaut. Le contenu est condensé et la stratégie d’inclusion des valeurs par défaut est
     * utilisée.
     */
    public JsonSerializer() {
        this(false, ObjectWriter.ValueInclusion.DEFAULT);
    }

    /**
     * Constructeur complet.
     * 
     * @param prettyPrint
     *            Doit-on indenter le contenu ?
     * @param valueInclusion
     *            Types de valeurs d’attributs écrites dans le format JSON
     */
    public JsonSerializer(boolean prettyPrint, ValueInclusion valueInclusion) {
        this.valueInclusion = valueInclusion;
        this.objectMapper = JacksonSerializer.configure(new ObjectMapper(), valueInclusion);

        if (prettyPrint) {
            this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object readObject(@NonNull Reader reader, @NonNull Type type) throws IOException {
        try {
            return this.objectMapper.readValue(reader, this.objectMapper.constructType(type));
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeObject(@NonNull Writer writer, Object obj) throws IOException {
        try {
            this.objectMapper.writeValue(writer, obj);
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
