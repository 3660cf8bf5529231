package fr.valnoren.boot.enterprise.dms;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Describes a stored document: its id, which also names it inside archives, and its original file
 * name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DocumentInfo {
    private String id;

    private String fileName;
}
