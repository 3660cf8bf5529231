package fr.valnoren.boot.enterprise.signing;

import fr.valnoren.boot.i18n.LocalizedEnum;

/**
 * The {@code SignatureFormat} enumeration represents a document signature format.
 *
 */
public enum SignatureFormat implements LocalizedEnum {

  /**
   * Passed to Signer.sign to choose the format applied to the document.
   */
  PADES,
  CADES

}
