package fr.valnoren.boot.enterprise.signing;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * The {@code Signer} interface represents a document signer that can apply certificates to documents.
 *
 */
public interface Signer {

  /**
   * Default signature size, 200 by 90. Nothing in this interface reads these values; sign takes no
   * size.
   */
  public static final int DEFAULT_SIGN_WIDTH = 200;
  public static final int DEFAULT_SIGN_HEIGHT = 90;

  /**
   * Gets the available certificates.
   *
   * @return the available certificates
   */
  public List<SignatureCertificate> getCertificates();

  /**
   * Signs the specified document with the specified settings.
   *
   * @param documentPath the path of the document to sign
   * @param format the signature format to apply
   * @param certificate the certificate to use
   * @throws IOException if an I/O error occurred during the signature operation
   */
  public void sign(Path documentPath, SignatureFormat format, SignatureCertificate certificate) throws IOException;

}
