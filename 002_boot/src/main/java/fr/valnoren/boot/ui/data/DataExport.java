package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.serialization.Serializer;
import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.util.Streamable;

import java.io.IOException;
import java.io.OutputStream;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Bean représentant une sérialisation d'éléments vers un flux de sortie.
 */
@Value
@NonFinal
public class DataExport<T> {

    @NonNull FileInfo fileInfo;

    @NonNull Serializer serializer;

    @NonNull OutputStream outputStream;


    public void run(@NonNull Streamable<T> streamable) {

        // The stream is closed after serialization even when serialize throws, so any onClose
        // handler of the source runs. The output stream is not closed here.
        try (var stream = streamable.stream()) {
            serializer.serialize(outputStream, stream);

        } catch (IOException ex) {
            // IOException is rethrown unchecked, so callers of run declare no checked exception.
            throw new IllegalStateException(ex);
        }
    }
}
