package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.serialization.ObjectWriter;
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

    /**
     * Identifiant du composant à l'origine de l'export.
     */
    @NonNull String source;

    @NonNull FileInfo fileInfo;

    @NonNull ObjectWriter objectWriter;

    @NonNull OutputStream outputStream;


    public void run(@NonNull Streamable<T> streamable) {

        // The stream is closed after writing even when writeObject throws, so any onClose
        // handler of the source runs. The output stream is not closed here.
        try (var stream = streamable.stream()) {
            objectWriter.writeObject(outputStream, stream);

        } catch (IOException ex) {
            // IOException is rethrown unchecked, so callers of run declare no checked exception.
            throw new IllegalStateException(ex);
        }
    }
}
