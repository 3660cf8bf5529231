package fr.valnoren.boot.enterprise.util;

/**
 * The {@code Currency} enumeration represents a currency.
 *
 */
public enum Currency {

  /**
   * Constant names are the only data; no code or symbol is attached.
   */
  EURO,
  USD

}
