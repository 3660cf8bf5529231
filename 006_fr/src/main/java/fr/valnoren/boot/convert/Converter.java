package fr.valnoren.boot.convert;

/**
 * This interface declares a converter that provides a transformation between two types.
 * 
 */


public interface Converter<S, T> {
  
  /**
   * Returns the given object converted to the target type.
   * @param source given object to be converted.
   * @return converted object.
   * @throws RuntimeException if an exception occurs during conversion.
   */
  
  T convert(S source);
}
