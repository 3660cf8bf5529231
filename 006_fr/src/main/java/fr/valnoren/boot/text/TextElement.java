package fr.valnoren.boot.text;

/**
 * An interface to be implemented by every object which represents a part a text document.
 */
public interface TextElement {

  /**
   * Returns the element location the text document.
   * 
   * @return The element location in the text document.
   */
  TextLocation getLocation();
}
