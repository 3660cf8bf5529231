package fr.valnoren.boot.configuration;

/**
 * This class provides a named value that can be read, changed and reset to its default value.
 * 
 */

public interface Parameter<T> {
  
  String getName();
  
  T getValue();
  
  void setValue(T value);
  
  T getDefaultValue();
  
  /**
   * Sets the value back to the default value.
   */
  
  default void reset() {
    setValue(getDefaultValue());
  }
}
