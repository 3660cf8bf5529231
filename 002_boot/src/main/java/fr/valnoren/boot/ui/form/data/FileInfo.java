package fr.valnoren.boot.ui.form.data;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A file chosen or sent by the user. The protected no-arg constructor is for JSON reading.
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class FileInfo {
    private final String name;
    private final String mimeType;
    /**
     * The size in bytes, -1 when unknown.
     */
    private final long size;

    public FileInfo(String name, String mimeType, long size) {
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
    }
}
