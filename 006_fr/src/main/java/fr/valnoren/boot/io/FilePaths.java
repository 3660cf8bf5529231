package fr.valnoren.boot.io;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers for file names and paths.
 */
@UtilityClass
public class FilePaths {

    /** Separator between a file name and its extension. */
    public static final String EXTENSION_SEPARATOR = ".";

    /**
     * Joins a name and an extension: ("report", "csv") gives "report.csv".
     */
    public static String createName(@NonNull final String name, @NonNull final String extension) {
        return name + EXTENSION_SEPARATOR + extension;
    }

    /**
     * The file name of the path, that is its last element.
     */
    public static String getName(@NonNull final Path path) {
        return path.getFileName().toString();
    }

    /**
     * The text after the last separator of the file name, or null when there is none: "a.b.csv"
     * gives "csv". A leading dot, as in ".profile", starts no extension.
     */
    public static String getExtension(@NonNull final String fileName) {
        final int index = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        return index > 0 ? fileName.substring(index + 1) : null;
    }

    public static boolean hasExtension(@NonNull final Path path, @NonNull final String extension) {
        return extension.equals(getExtension(getName(path)));
    }

    /**
     * The file name of the path without its extension: "dir/a.b.csv" gives "a.b".
     */
    public static String getNameWithoutExtension(@NonNull final Path path) {
        return removeExtension(getName(path));
    }

    /**
     * The whole path text without the extension of its file name: "dir/a.zip" gives "dir/a".
     */
    public static String getWithoutExtension(@NonNull final Path path) {
        final Path parent = path.getParent();
        final String name = getNameWithoutExtension(path);
        return parent != null ? parent.resolve(name).toString() : name;
    }

    private static String removeExtension(final String fileName) {
        final int index = fileName.lastIndexOf(EXTENSION_SEPARATOR);
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * Turns any text, for example an item id, into a name that is safe as one file name on every
     * platform. Distinct texts give distinct names: characters other than letters, digits, '.',
     * '-' and '_' are percent-encoded, so "a/b" gives "a%2Fb", as are the dots of a text made
     * only of dots.
     */
    public static String normalizeName(@NonNull final String name) {
        final String encoded = URLEncoder.encode(name, StandardCharsets.UTF_8).replace("*", "%2A").replace("+", "%20");
        return encoded.matches("\\.+") ? encoded.replace(".", "%2E") : encoded;
    }

    /**
     * Deletes the regular files directly inside the directory, keeping the directory and its
     * subdirectories.
     */
    public static void deleteContentFiles(@NonNull final Path directory) throws IOException {
        try (Stream<Path> paths = Files.list(directory)) {
            for (final Path path : (Iterable<Path>) paths::iterator) {
                if (Files.isRegularFile(path)) {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Deletes the file, or the directory with everything below it. A missing path is ignored.
     */
    public static void delete(@NonNull final Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        // Deepest paths first, so each directory is empty when its turn comes.
        try (Stream<Path> paths = Files.walk(path)) {
            for (final Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

}
