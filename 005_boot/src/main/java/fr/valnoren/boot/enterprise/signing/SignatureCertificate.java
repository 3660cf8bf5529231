package fr.valnoren.boot.enterprise.signing;

import java.time.LocalDateTime;

/**
 * The {@code SignatureCertificate} interface represents a signature certificate that can be used to sign documents.
 *
 */
public interface SignatureCertificate {

  /**
   * Gets the delegate object used to access this certificate (typically a private key, an X.509 certificate, etc.).
   *
   * @return the delegate object used to access this certificate
   */
  public Object getDelegate();

  /**
   * Gets the common name for this certificate.
   *
   * @return the common name for this certificate
   */
  public String getCommonName();

  /**
   * Gets the subject name for this certificate.
   *
   * @return the subject name for this certificate
   */
  public String getSubjectDistinguishedName();

  /**
   * Gets the issuer name for this certificate.
   *
   * @return the issuer name for this certificate
   */
  public String getIssuerDistinguishedName();

  /**
   * Gets the start of validity for this certificate.
   *
   * @return the start of validity for this certificate
   */
  public LocalDateTime getValidityStartDateTime();

  /**
   * Gets the end of validity for this certificate.
   *
   * @return the end of validity for this certificate
   */
  public LocalDateTime getValidityEndDateTime();

  /**
   * Sets the PIN code used to access the certificate.
   *
   * @param pin the PIN code used to access the certificate
   */
  public void setPin(String pin);

}
