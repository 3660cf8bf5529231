package fr.valnoren.boot.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.databind.CBORMapper;

import fr.valnoren.boot.serialization.jackson.JacksonSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import lombok.Getter;
import lombok.NonNull;

/**
 * Objet de sérialisation utilisant le format CBOR (Concise Binary Object Representation).
 */
@Getter
public class CborSerializer implements ObjectSerializer, JacksonSerializer {

    /**
     * Types de valeurs d’attributs écrites dans un contenu de format CBOR.
     */
    private final ValueInclusion valueInclusion;

    /**
     * Objet utilisé par cet objet pour la sérialisation.
     */
    private final ObjectMapper objectMapper;

    /**
     * Constructeur par défaut. Utilise la stratégie d’inclusion des valeurs par défaut.
     */
    public CborSerializer() {
        this(ValueInclusion.DEFAULT);
    }

    /**
     * Constructeur complet.
     * 
     * @param valueInclusion
     *            Types de valeurs d’attributs écrites dans le format CBOR
     */
    public CborSerializer(ValueInclusion valueInclusion) {
        this.valueInclusion = valueInclusion;
        this.objectMapper = JacksonSerializer.configure(new CBORMapper(), valueInclusion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeObject(@NonNull OutputStream outputStream, @NonNull Object obj) throws IOException {
        try {
            this.objectMapper.writeValue(outputStream, obj);
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    @Override
    public Object readObject(@NonNull InputStream inputStream, @NonNull Type type) throws IOException {
        try {
            return this.objectMapper.readValue(inputStream, this.objectMapper.constructType(type));
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
