/*
 * Serializes objects with Java's built-in object streams: serialize writes one object to the
 * caller's stream, and deserialize reads one object back and casts it to the caller's type.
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
 * Implementation of {@link Serializer} using objects streams from the Java API.
 */
public class JavaObjectSerializer implements Serializer {
    @SuppressWarnings("null")
    @Override
    public void serialize(@NonNull OutputStream outputStream, @NonNull Object obj)
            throws IOException {
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(obj);
        // Flushing pushes buffered bytes through without closing, so the caller's stream stays
        // open.
        objectOutputStream.flush();
    }

    @SuppressWarnings({"null", "unchecked"})
    @Override
    public <T> T deserialize(@NonNull InputStream inputStream, @NonNull Type type)
            throws IOException {
        try {
            // The type argument is not consulted; a mismatched T shows up as ClassCastException
            // where the result is used.
            return (T)new ObjectInputStream(inputStream).readObject();
        }
        catch (ClassNotFoundException ex) {
            // ClassNotFoundException is not an IOException, so it is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }
}
