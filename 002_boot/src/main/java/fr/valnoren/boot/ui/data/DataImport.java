package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.util.Streamable;

import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * {@link Streamable} dans lequel chaque élément correspond à une ligne issue d'un fichier d'import.
 */
@Value
@NonFinal
@EqualsAndHashCode
public class DataImport<T> implements Streamable<T> {

    /**
     * Identifiant du composant à l'origine de l'import.
     */
    @NonNull String source;

    @NonNull FileInfo fileInfo;

    /**
     * No getter is generated. stream() hands out the same single-use Stream every time, so the
     * import can be consumed only once.
     */
    @Getter(AccessLevel.NONE)
    Stream<T> stream;

    @Override
    public Stream<T> stream() {
        return stream;
    }
}
