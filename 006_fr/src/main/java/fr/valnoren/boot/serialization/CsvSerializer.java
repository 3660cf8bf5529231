package fr.valnoren.boot.serialization;

import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import fr.valnoren.boot.serialization.jackson.JacksonSerializer;
import fr.valnoren.boot.util.Streams;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;

/**
 * Objet de sérialisation utilisant le format CSV (valeurs séparés par des virgules).
 * <br>
 * Si elle est activée à la construction, les noms d’attributs sont écrits sur la première ligne d’un contenu au format
 * CSV.
 */
public class CsvSerializer implements TextualSerializer, JacksonSerializer {

    /**
     * Encodage de caractère utilisé par tous les objets de sérialisation de cette classe.
     */
    private final static Charset CHARSET = StandardCharsets.UTF_8;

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
     * Un en-tête comprenant les noms d’attributs doit-il être écrit ?
     */
    private final boolean header;

    /**
     * Un en-tête comprenant les noms d’attributs doit-il être écrit ?
     * 
     * @return {@code true} si un header est utilisé
     */
    public boolean hasHeader() {
        return this.header;
    }

    /**
     * Types de valeurs d’attributs écrites dans un contenu de format CSV.
     */
    @Getter
    private final ValueInclusion valueInclusion;

    /**
     * Objet utilisé par cet objet pour la sérialisation et la désérialisation.
     */
    @Getter
    private final CsvMapper objectMapper;

    /**
     * Constructeur par défaut, qui écrit un en-tête et utilise la stratégie d’inclusion des valeurs par défaut.
     */
    public CsvSerializer() {
        this(true, ObjectWriter.ValueInclusion.DEFAULT);
    }

    /**
     * Constructeur complet.
     * 
     * @param header
     *            Un en-tête comprenant les noms d’attributs doit-il être écrit ?
     * @param valueInclusion
     *            Types de valeurs d’attributs écrites dans le format CSV
     */
    public CsvSerializer(boolean header, ValueInclusion valueInclusion) {
        this.header = header;
        this.valueInclusion = valueInclusion;
        this.objectMapper = (CsvMapper) JacksonSerializer.configure(new CsvMapper(), valueInclusion);
    }

    // ------------------------------------------ Serializer implementation ----------------------------------------

    @Override
    public Object readObject(@NonNull Reader reader, @NonNull Type type) throws IOException {
        try {
            Class<?> classType;
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;

                Type rt = pt.getRawType();
                if (rt == Stream.class) {
                    Class<?> elementType = (Class<?>) pt.getActualTypeArguments()[0];
                    CsvSchema schema = this.getSchema(elementType);
                    return Streams.of(this.objectMapper.readerFor(elementType).with(schema).readValues(reader));
                } else {
                    classType = (Class<?>) rt;
                    if (Iterable.class.isAssignableFrom(classType)) {
                        Class<?> elementType = (Class<?>) pt.getActualTypeArguments()[0];
                        CsvSchema schema = this.getSchema(elementType);
                        return Collections.unmodifiableList(Streams
                                .of(this.objectMapper.readerFor(elementType).with(schema).readValues(reader))
                                .collect(Collectors.toList()));
                    }
                }
            } else {
                classType = (Class<?>) type;
            }

            CsvSchema schema = this.getSchema(classType);
            return this.objectMapper.readerFor(classType).with(schema).readValue(reader);
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public void writeObject(@NonNull Writer writer, Object obj) throws IOException {
        if (obj == null) {
            return;
        }

        try {
            Class<?> type = obj.getClass();

            if (Stream.class.isAssignableFrom(type)) {
                Stream<?> stream = (Stream<?>) obj;
                Iterator<?> iterator = stream.iterator();

                if (!iterator.hasNext()) {
                    return;
                }

                Object firstItem = iterator.next();
                Class<?> elementType = firstItem.getClass();

                CsvSchema schema = this.getSchema(elementType);
                this.objectMapper.writerFor(elementType).with(schema).writeValues(writer)
                    .writeAll((Iterable<Object>) () -> new Iterator<Object>() {

                        private boolean first = true;

                        @Override
                        public boolean hasNext() {
                            return this.first || iterator.hasNext();
                        }

                        @Override
                        public Object next() {
                            if (this.first) {
                                this.first = false;
                                return firstItem;
                            } else {
                                return iterator.next();
                            }
                        }
                    });
            } else if (Iterable.class.isAssignableFrom(type)) {
                Iterator<?> iterator = ((Iterable<?>) obj).iterator();

                if (!iterator.hasNext()) {
                    return;
                }

                Class<?> elementType = iterator.next().getClass();

                CsvSchema schema = this.getSchema(elementType);
                this.objectMapper.writerFor(elementType).with(schema).writeValues(writer).writeAll((Iterable<?>) obj);
            } else {
                CsvSchema schema = this.getSchema(type);
                this.objectMapper.writerFor(type).with(schema).writeValue(writer, obj);
            }
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    // --------------------------------------------------- Private --------------------------------------------------

    private CsvSchema getSchema(Class<?> type) {
        CsvSchema schema = this.objectMapper.typedSchemaFor(type);
        return this.header ? schema.withHeader() : schema;
    }
}
