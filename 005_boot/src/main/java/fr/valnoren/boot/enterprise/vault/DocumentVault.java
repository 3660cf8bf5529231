package fr.valnoren.boot.enterprise.vault;

import fr.valnoren.boot.enterprise.dms.DocumentInfo;
import fr.valnoren.boot.enterprise.service.rest.RestOperationHistoryClient;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpResponseStatus;
import fr.valnoren.boot.web.rest.RestAsyncOperation;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * The {@code DocumentVault} interface represents a document encryption vault.
 *
 */
public interface DocumentVault {

  /**
   * Gets the definitions describing the document archives associated to the specified entity ID.
   *
   * @param entityId the ID of the entity linked to the archives to retrieve
   * @return the list of document archive definitions describing the available archives
   * @throws Exception if the operation has failed
   */
  public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId) throws Exception;

  /**
   * Gets the definitions describing the document archives associated to the specified entity ID.
   *
   * @param entityId the ID of the entity linked to the archives to retrieve
   * @param certificateFilePath the path of the file containing the certificate
   * @param password the password required to access the certificate
   * @return the list of document archive definitions describing the available archives
   * @throws Exception if the operation has failed
   */
  public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId, Path certificateFilePath, String password) throws Exception;

  /**
   * Stores the document read from the specified input stream in the specified document archive.
   *
   * @param archiveInfo the encrypted document archive definition
   * @param documentInfo the document information
   * @param inputStream the stream providing the document content
   * @return the identifier of the stored document
   * @throws Exception if the operation has failed
   */
  public String storeEncryptedDocument(EncryptedDocumentArchiveInfo archiveInfo, DocumentInfo documentInfo, InputStream inputStream) throws Exception;

  /**
   * Writes the specified document archive to the specified output stream.
   *
   * @param outputStream the stream to write the document archive to
   * @param archive the document archive to serve
   * @param password the password required to access the document archive
   * @param verify {@code true} to verify the document, {@code false} otherwise
   * @throws Exception if the operation has failed
   */
  public void serveDocumentArchive(OutputStream outputStream, Object archive, String password, boolean verify) throws Exception;

  /**
   * Deletes the specified document from the specified document archive.
   *
   * @param archiveInfo the encrypted document archive definition
   * @param documentId the ID of the document to be deleted
   * @throws Exception if the operation has failed
   */
  public void deleteEncryptedDocument(EncryptedDocumentArchiveInfo archiveInfo, String documentId) throws Exception;

  /**
   * Stores the specified document archive.
   *
   * @param archiveInfo the encrypted document archive definition
   * @return the identifier of the stored document archive
   * @throws Exception if the operation has failed
   */
  public String storeEncryptedDocumentArchive(EncryptedDocumentArchiveInfo archiveInfo) throws Exception;

  /**
   * Represents an exception raised by a {@link DocumentVault.Service document vault service}.
   *
   */
  public static class Exception extends java.lang.Exception {

    /**
     * Inside DocumentVault the simple name Exception means this class. So every "throws Exception"
     * in this file, including those in Service, declares DocumentVault.Exception, not
     * java.lang.Exception.
     */
    private static final long serialVersionUID = 8732690520984084906L;

    /**
     * The superclass is written fully qualified because the simple name here would refer to this
     * class itself.
     */
    public Exception(String message, Throwable cause) {
      super(message, cause);
    }

    /**
     * Keeps no cause. Use the two-argument constructor when wrapping a lower-level failure.
     */
    public Exception(String message) {
      super(message);
    }

  }

  /**
   * Represents the exception raised when the size of an uploaded file exceeds the allowed maximum.
   *
   */
  @HttpResponseStatus(code = 400, message = "#1 Uploaded file size is too large.", direct = true)
  public static class FileMaximumSizeExceededException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling. Change it
     * only when the serialized form changes.
     */
    private static final long serialVersionUID = 6908029191240199331L;

    /**
     * Each vault error has its own code, #1 to #3, which leads its message.
     */
    public static final String ERROR_CODE = "#1";
    /**
     * Keep this equal to the message in the class annotation, which repeats the text as a literal.
     */
    public static final String ERROR_MESSAGE = ERROR_CODE + " Uploaded file size is too large.";

    /**
     * The message is always ERROR_MESSAGE and no cause is kept.
     */
    public FileMaximumSizeExceededException() {
      super(ERROR_MESSAGE);
    }

  }

  /**
   * Represents the exception raised when an invalid encryption key was provided.
   *
   */
  @HttpResponseStatus(code = 400, message = "#2 An invalid encryption key was provided.", direct = true)
  public static class InvalidKeyException extends Exception {

    private static final long serialVersionUID = 778382171184652246L;

    /**
     * A code distinct from the other vault errors. It leads the message below.
     */
    public static final String ERROR_CODE = "#2";
    /**
     * Keep this equal to the literal message in the class annotation.
     */
    public static final String ERROR_MESSAGE = ERROR_CODE + " An invalid encryption key was provided.";

    /**
     * The message is always ERROR_MESSAGE and no cause is kept.
     */
    public InvalidKeyException() {
      super(ERROR_MESSAGE);
    }

  }

  /**
   * Represents the exception raised when an invalid cryptographic certificate was provided.
   *
   */
  @HttpResponseStatus(code = 400, message = "#3 An invalid certificate was provided.", direct = true)
  public static class InvalidCertificateException extends Exception {

    private static final long serialVersionUID = -3083210211194901857L;

    /**
     * A code distinct from the other vault errors. It leads the message below.
     */
    public static final String ERROR_CODE = "#3";
    /**
     * Keep this equal to the literal message in the class annotation.
     */
    public static final String ERROR_MESSAGE = ERROR_CODE + " An invalid certificate was provided.";

    /**
     * The message is always ERROR_MESSAGE and no cause is kept.
     */
    public InvalidCertificateException() {
      super(ERROR_MESSAGE);
    }

  }

  /**
   * Represents the result of a document vault storage invocation.
   *
   */
  @Data @NoArgsConstructor @EqualsAndHashCode(callSuper = true)
  public static class DocumentStorageResult extends RestAsyncOperation.Result {

    /**
     * Builds a new {@code DocumentStorageResult} instance for the specified {@link RestAsyncOperation.Invocation invocation}.
     *
     * @param invocation the {@link RestAsyncOperation.Invocation invocation}
     */
    public DocumentStorageResult(RestAsyncOperation.Invocation invocation) {
      // This class adds no fields. Because of callSuper = true, equality and hash code rest
      // entirely on the state of the base Result.
      super(invocation);
    }

  }

  /**
   * The {@code DocumentVault.Service} interface represents a document encryption vault to integrate in services.
   *
   */
  public static interface Service {

    /**
     * Gets the definitions describing the document archives associated to the specified entity ID.
     *
     * @param entityId the ID of the entity linked to the archives to retrieve
     * @return the list of document archive definitions describing the available archives
     * @throws Exception if the operation has failed
     */
    public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId) throws Exception;

    /**
     * Gets the definitions describing the document archives associated to the specified entity ID.
     *
     * @param entityId the ID of the entity linked to the archives to retrieve
     * @param file the file containing the certificate
     * @param password the password required to access the certificate
     * @return the list of document archive definitions describing the available archives
     * @throws Exception if the operation has failed
     */
    public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId, HttpClient.FilePart file, String password) throws Exception;

    /**
     * Serves the specified document archive.
     *
     * @param archiveId the encrypted document archive identifier
     * @param temp {@code true} to mark the retrieved document as temporary, {@code false} otherwise
     * @param verify {@code true} to verify the document, {@code false} otherwise
     * @throws Exception if an error occurred during the document retrieval
     */
    public void serveDocumentArchive(String archiveId, boolean temp, boolean verify) throws Exception;

    /**
     * Initiates the storage of a document.
     * <p>
     * The storage is completed by the {@link #endDocumentStorage()} method.
     *
     * @param documentInfoMap the map containing the document definition (field - value associations)
     * @return the document storage result
     * @throws Exception if an error occurred during the initiation of the document storage
     */
    public DocumentStorageResult beginDocumentStorage(Map<String, Object> documentInfoMap) throws Exception;

    /**
     * Lists the documents.
     *
     * @return the list of document information
     * @throws Exception if an error occurred on this operation
     */
    public List<DocumentInfo> listDocuments() throws Exception;

    /**
     * Stores the document described in the specified document information data.
     *
     * @param documentInfoMap the map containing the document definition (field - value associations)
     * @return the identifier of the archive resource representing the related archived document
     * @throws Exception if an error occurred during the storage of the document archive
     */
    public String storeDocument(Map<String, Object> documentInfoMap) throws Exception;

    /**
     * Deletes the specified entry in the document storage.
     *
     * @param documentId the ID of the document to be deleted
     * @throws Exception if an error occurred on this operation
     */
    public void deleteDocument(String documentId) throws Exception;

    /**
     * Ends the document storage initiated by {@link #beginDocumentStorage(java.util.Map)}.
     *
     * @return the identifier of the archive resource representing the related archived document
     * @throws Exception if an error occurred during the storage of the document archive
     */
    public String endDocumentStorage() throws Exception;

  }

  /**
   * The {@code DocumentVault.Client} interface represents a document encryption vault to integrate in clients.
   * <p>
   * Clients need to invoke a remote service to achieve operations.
   *
   */
  public interface Client extends RestOperationHistoryClient {

    /**
     * Gets the definitions describing the document archives associated to the specified entity ID.
     *
     * @param entityId the ID of the entity linked to the archives to retrieve
     * @return the list of document archive definitions describing the available archives
     * @throws DocumentVault.Exception if the operation has failed
     */
    public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId) throws DocumentVault.Exception;

    /**
     * Gets the definitions describing the document archives associated to the specified entity ID.
     *
     * @param entityId the ID of the entity linked to the archives to retrieve
     * @param filePart the file containing the certificate
     * @param password the password required to access the certificate
     * @return the list of document archive definitions describing the available archives
     * @throws DocumentVault.Exception if the operation has failed
     */
    public List<EncryptedDocumentArchiveInfo> getEncryptedDocumentArchiveInfos(String entityId, HttpClient.FilePart filePart, String password) throws DocumentVault.Exception;

    /**
     * Downloads the specified document archive.
     *
     * @param archive the encrypted document archive definition to access the file
     * @param reader the {@link HttpClient.ContentReader data reader} to use to consume the downloaded data
     * @param verify {@code true} to verify the document, {@code false} otherwise
     * @param <T> output type
     * @return an object of the read type containing the reading result
     * @throws DocumentVault.Exception if an error occurred during the document retrieval
     */
    public <T> T downloadDocumentArchive(EncryptedDocumentArchiveInfo archive, HttpClient.ContentReader<T> reader, boolean verify) throws DocumentVault.Exception;

    /**
     * Downloads the specified document archive to the specified file.
     *
     * @param archive the encrypted document archive definition to access the file
     * @param file the destination file to store the downloaded data
     * @param verify {@code true} to verify the document, {@code false} otherwise
     * @throws DocumentVault.Exception if an error occurred during the document retrieval
     */
    public void downloadDocumentArchive(final EncryptedDocumentArchiveInfo archive, final Path file, boolean verify) throws DocumentVault.Exception;

    /**
     * Initiates the storage of a document.
     * <p>
     * The storage is completed by the {@link #endDocumentStorage()} method.
     *
     * @param documentInfoMap the map containing the document definition (field - value associations)
     * @return the document storage result
     * @throws DocumentVault.Exception if an error occurred during the initiation of the document storage
     */
    public DocumentStorageResult beginDocumentStorage(Map<String, Object> documentInfoMap) throws DocumentVault.Exception;

    /**
     * Uploads the document file at the specified path into the document storage.
     *
     * @param path the path of the file to upload
     * @param metadataMap the map containing the document definition fields (field - value associations)
     * @return the file ID
     * @throws NullPointerException if {@code path} or {@code metadataMap} is {@code null}
     * @throws DocumentVault.Exception if an error occurred during the storage of the file
     */
    public default String uploadDocument(@NonNull String path, @NonNull Map<String, Object> metadataMap) throws DocumentVault.Exception {

      // Paths.get throws InvalidPathException for a string that cannot form a path. Lombok has
      // already rejected a null path or map.
      HttpClient.FilePart filePart = HttpClient.FilePart.of(Paths.get(path));
      // Delegates to the FilePart overload and passes the same metadata map on.
      return uploadDocument(filePart, metadataMap);

    }

    /**
     * Uploads the specified file part into the document storage.
     *
     * @param filePart the file part to be uploaded
     * @param metadataMap the map containing the document definition fields (field - value associations)
     * @return the file ID
     * @throws DocumentVault.Exception if an error occurred during the storage of the file
     */
    public String uploadDocument(HttpClient.FilePart filePart, Map<String, Object> metadataMap) throws DocumentVault.Exception;

    /**
     * Deletes the specified entry in the document storage.
     *
     * @param documentId the ID of the document to be deleted
     * @throws DocumentVault.Exception if an error occurred on this operation
     */
    public void deleteDocument(String documentId) throws DocumentVault.Exception;

    /**
     * Ends the document storage initiated by {@link #beginDocumentStorage(java.util.Map)}.
     *
     * @return the archive ID in storage
     * @throws DocumentVault.Exception if an error occurred during the storage of the document archive
     */
    public String endDocumentStorage() throws DocumentVault.Exception;

  }

}
