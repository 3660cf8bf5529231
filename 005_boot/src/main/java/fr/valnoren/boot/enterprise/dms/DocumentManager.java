package fr.valnoren.boot.enterprise.dms;

import fr.valnoren.boot.data.DataService;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Holds no state and is never instantiated. It only groups the exception types and the client
 * interface.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DocumentManager {
    /**
     * Represents a document manager exception.
     */
    public static class Exception extends java.lang.Exception {
        private static final long serialVersionUID = -4807263139164251L;

        /**
         * Instantiates a new {@code DocumentManager.Exception}.
         *
         * @param message
         *     the message associated with this exception.
         * @param cause
         *     the inner exception.
         */
        public Exception(String message, Throwable cause) {
            super(message, cause);
        }

        /**
         * Instantiates a new {@code DocumentManager.Exception}.
         *
         * @param message
         *     the message associated with this exception.
         */
        public Exception(String message) {
            super(message);
        }
    }

    /**
     * Represents an authorization exception.
     */
    public static class AuthorizationException extends Exception {
        private static final long serialVersionUID = -4807263139164251L;

        /**
         * Instantiate a new {@code AuthorizationException}.
         */
        public AuthorizationException() {
            super("Authorization denied.");
        }
    }

    /**
     * Represents a document manager connection.
     */
    @SuppressWarnings("unused")
    public interface Client extends DataService<DocumentInfo, Exception> {
        /**
         * Downloads a document file.
         *
         * @param documentKey
         *     the document key.
         * @param fileName
         *     the target file name.
         * @param targetDirectory
         *     the target directory.
         * @param lock
         *     {@code true} to lock the document; {@code false}, otherwise.
         * @param overwrite
         *     {@code true} to overwrite an existing file; {@code false}, otherwise.
         * @throws Exception
         *     when the document hasn't been downloaded.
         */
        void downloadDocument(String documentKey, String fileName, String targetDirectory, boolean lock, boolean overwrite)
            throws Exception;

        /**
         * Downloads a document archive.
         *
         * @param archiveKeys
         *     the archive keys.
         * @param targetDirectory
         *     the target directory.
         * @param lock
         *     {@code true} to lock the document; {@code false}, otherwise.
         * @param overwrite
         *     {@code true} to overwrite an existing file; {@code false}, otherwise.
         * @throws Exception
         *     when the document archive hasn't been downloaded.
         */
        void downloadDocumentArchive(List<String> archiveKeys, String targetDirectory, boolean lock, boolean overwrite)
            throws Exception;

        /**
         * Uploads a document file.
         *
         * @param filePath
         *     the file path.
         * @param replace
         *     {@code true} to replace an existing document; {@code false}, otherwise.
         * @throws Exception
         *     when the document hasn't been uploaded.
         */
        void uploadDocument(String filePath, boolean replace)
            throws Exception;

        /**
         * Uploads a document archive.
         *
         * @param archivePath
         *     the archive path.
         * @param replace
         *     {@code true} to replace an existing document; {@code false}, otherwise.
         * @throws Exception
         *     when the document hasn't been uploaded.
         */
        void uploadDocumentArchive(String archivePath, boolean replace)
            throws Exception;

        /**
         * Deletes documents.
         *
         * @param documentKeys
         *     the document keys.
         * @throws Exception
         *     when the documents haven't been deleted.
         */
        void deleteDocuments(List<String> documentKeys)
            throws Exception;
    }
}
