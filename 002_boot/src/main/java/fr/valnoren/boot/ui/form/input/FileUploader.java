/*
 * Defines a file input whose accept list is built from plain extensions and which auto-submits and
 * auto-resets by default. Both constructors turn auto-submit on, which also turns auto-reset on; a
 * later setAutoReset call can separate the two.
 */
package fr.valnoren.boot.ui.form.input;

import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.ui.Input;
import fr.valnoren.boot.ui.form.data.FileInfo;
import fr.valnoren.boot.util.Streams;

import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class FileUploader extends Input<FileInfo> {
    private boolean autoSubmit;
    private boolean autoReset;

    // Auto-reset follows the auto-submit setting.
    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
        autoReset = autoSubmit;
    }

    private String acceptTypes;

    public void setAcceptedFileExtensions(@NonNull Iterable<String> fileExtensions) {
        // Prefixes each extension with FilePaths.EXTENSION_SEPARATOR and joins them with commas,
        // e.g. with a "." separator [csv, xml] becomes ".csv,.xml"; an empty iterable yields an
        // empty string.
        this.setAcceptTypes(Streams.of(fileExtensions)
                .map(fileExtension -> FilePaths.EXTENSION_SEPARATOR + fileExtension)
                .collect(Collectors.joining(",")));
    }

    /**
     * The Lombok-generated setter rejects null, so this default icon can only be replaced by
     * another path.
     */
    @NonNull
    private String uploadButtonIconSource = "/images/icons/attach.svg";

    public FileUploader(String id, String name) {
        super(id, name);
        setAutoSubmit(true);
    }

    public FileUploader(String boundFieldPath) {
        super(boundFieldPath);
        setAutoSubmit(true);
    }
}
