package fr.valnoren.boot.text;

/**
 * An interface to be implemented by any object which may be formatted to it's text format.
 */
public interface Formattable {

  /**
   * Formats the current object to it's text format.
   * 
   * @return The text representation of the current object.
   */
  String format();
}
