package fr.valnoren.boot.web;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * MIME type helpers.
 */
@UtilityClass
public class MimeTypes {

    /**
     * Probe the MIME type of a file from its name or content; empty when it cannot be told.
     */
    public Optional<String> tryProbe(@NonNull Path path) {
        try {
            return Optional.ofNullable(Files.probeContentType(path));
        } catch (IOException ex) {
            return Optional.empty();
        }
    }
}
