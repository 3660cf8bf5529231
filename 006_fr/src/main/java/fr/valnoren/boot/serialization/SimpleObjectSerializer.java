/*
 * Serializes objects with the JDK object streams: writing wraps the caller's stream in an
 * ObjectOutputStream, and reading wraps it in an ObjectInputStream and returns whatever object it
 * decodes, without checking it against the type argument.
 */
package fr.valnoren.boot.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import lombok.NonNull;

/**
 * Objet de sérialisation de données, en écriture ({@link ObjectWriter}) et lecture ({@link ObjectReader}), utilisant
 * {@link ObjectInputStream} et {@link ObjectOutputStream}.
 */
public class SimpleObjectSerializer implements ObjectSerializer {

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeObject(@NonNull OutputStream outputStream, @NonNull Object obj) throws IOException {
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

        objectOutputStream.writeObject(obj);
        // Flushing pushes the buffered bytes to the caller's stream; it is not closed, so the
        // caller keeps ownership.
        objectOutputStream.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object readObject(@NonNull InputStream inputStream, @NonNull Type type) throws IOException {
        try {
            return new ObjectInputStream(inputStream).readObject();
        } catch (ClassNotFoundException ex) {
            // A class named in the stream but absent from the classpath surfaces as an unchecked
            // exception, not as IOException.
            throw new IllegalStateException(ex);
        }
    }
}
