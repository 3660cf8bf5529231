package fr.valnoren.boot.serialization;

import fr.valnoren.boot.io.IOStreams;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

import lombok.NonNull;

/**
 * Objet de sérialisation appliqué à des paramètres de requêtes HTTP.
 * <br>
 * Cette sérialisation ignore les attributs contenant null ou une donnée vide.
 */
public class QueryParameterSerializer extends JsonSerializer {

    /**
     * Constructeur par défaut. Le contenu est condensé et les attributs d’objets null ou vides sont ignorés lors de
     * l’écriture.
     */
    public QueryParameterSerializer() {
        super(false, ObjectWriter.ValueInclusion.NON_EMPTY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeObject(@NonNull Writer writer, Object obj) throws IOException {
        if (obj instanceof String) {
            writer.write((String) obj);
        } else {
            super.writeObject(writer, obj);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object fromString(@NonNull String s, Type type) throws IOException {
        try {
            return super.fromString(s, type);
        } catch (IOException ex) {
            // The raw text is kept only for a type that can hold it, such as String or Object.
            if (!(type instanceof Class<?> c) || !c.isAssignableFrom(String.class)) {
                throw ex;
            }
            return s;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object readObject(@NonNull Reader reader, @NonNull Type type) throws IOException {
        if (type == String.class) {
            return IOStreams.readString(reader);
        } else {
            return super.readObject(reader, type);
        }
    }
}
