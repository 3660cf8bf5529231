package fr.valnoren.boot.enterprise.signing;

import fr.valnoren.boot.web.http.HttpClient;

import java.nio.file.Path;

import lombok.NonNull;

/**
 * The {@code SignatureVerifier} interface represents a document signature verifier to integrate in services and
 * clients.
 *
 */
public interface SignatureVerifier {

  /**
   * Verifies the signature of the specified document.
   *
   * @param documentFilePart the file containing the signed document
   * @param signatureFilePart the file containing the signature (may be {@code null})
   * @return the signature verification result
   * @throws SignatureManager.SignatureException if the signature verification process has failed
   */
  public SignatureManager.VerificationResult verifySignature(HttpClient.FilePart documentFilePart, HttpClient.FilePart signatureFilePart) throws SignatureManager.SignatureException;

  /**
   * Verifies the signature of the specified document.
   *
   * @param documentFilePath the file containing the signed document
   * @param signatureFilePath the file containing the signature (may be {@code null})
   * @return the signature verification result
   * @throws SignatureManager.SignatureException if the signature verification process has failed
   * @throws NullPointerException if {@code documentFilePath} is {@code null}
   */
  public default SignatureManager.VerificationResult verifySignature(@NonNull Path documentFilePath, Path signatureFilePath) throws SignatureManager.SignatureException {

    // Lombok has already rejected a null document path, so only the signature path can be null
    // here.
    HttpClient.FilePart documentFilePart = HttpClient.FilePart.of(documentFilePath);
    // A null signature path is passed on as a null part rather than failing, as the contract
    // allows.
    HttpClient.FilePart signatureFilePart = signatureFilePath != null ? HttpClient.FilePart.of(signatureFilePath) : null;
    // Delegates to the FilePart overload, which every implementation has to provide.
    return verifySignature(documentFilePart, signatureFilePart);

  }

}
