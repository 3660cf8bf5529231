package fr.valnoren.boot.enterprise.signing;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.valnoren.boot.web.http.HttpResponseStatus;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;
import lombok.experimental.NonFinal;
import lombok.experimental.UtilityClass;

/**
 * This class consists exclusively of static fields, methods, classes and interfaces to manage document signing.
 *
 */
@UtilityClass
public class SignatureManager {

  /**
   * This class represents the generic exception raised during a signature operation.
   *
   */
  public static class SignatureException extends IOException {

    /**
     * Extending IOException lets a signature failure pass through any method that only declares
     * IOException, such as Signer.sign.
     */
    private static final long serialVersionUID = 1L;

    public SignatureException(String message, Throwable cause) {
      super(message, cause);
    }

    public SignatureException(String message) {
      super(message);
    }

  }

  /**
   * This class represents the exception raised when the signature service is not available.
   *
   */
  @HttpResponseStatus(code = 503)
  public static class ServiceUnavailableException extends SignatureManager.SignatureException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is fixed; the 503 status comes from the class annotation, not from this text.
     */
    public ServiceUnavailableException() {
      super("The underlying service was unavailable.");
    }

  }

  /**
   * This class represents the exception raised when no signature was found in the specified document or file.
   *
   */
  @HttpResponseStatus(code = 404)
  public static class SignatureNotFoundException extends SignatureManager.SignatureException {

    private static final long serialVersionUID = 1L;

    public SignatureNotFoundException() {
      // The message is fixed; the 404 status comes from the class annotation.
      super("No signature found in the document.");
    }

  }

  /**
   * The {@code VerificationResult} interface represents the result of a signature verification process.
   *
   */
  public interface VerificationResult {

    /**
     * Gets whether the verified signature has errors.
     *
     * @return {@code true} if the verified signature has errors, {@code false} otherwise
     */
    boolean hasErrors();

  }

  /**
   * The {@code SignatureManager.Service} interface represents a document signature manager to integrate in services.
   *
   */
  public interface Service extends SignatureVerifier {

  }

  /**
   * The {@code SignatureManager.Client} interface represents a document signature manager to integrate in clients.
   * <p>
   * Clients need to invoke a remote service to achieve operations.
   *
   */
  public interface Client extends SignatureVerifier {

  }

  /**
   * This class represents the result of a signature verification through a downloadable report.
   * <p>
   * This class is just a convenient solution to customize JSON serialization.
   *
   */
  @Value
  @NonFinal
  @AllArgsConstructor
  @NoArgsConstructor(force = true, access = AccessLevel.PROTECTED)
  public static class ReportVerificationResult implements SignatureManager.VerificationResult {

    /**
     * The forced protected no-args constructor leaves this false and the link null.
     */
    boolean errors;
    String reportDownloadLink;

    /**
     * Maps the interface accessor to the JSON property "errors"; Jackson does not read a "has"
     * prefix as a getter.
     */
    @Override
    @JsonProperty("errors")
    public boolean hasErrors() {
      return errors;
    }

  }

}
