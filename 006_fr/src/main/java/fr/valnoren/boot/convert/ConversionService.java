package fr.valnoren.boot.convert;

import lombok.NonNull;

/**
 * This class provides a service to convert objects to another type.
 * 
 */

public interface ConversionService {
  
  /**
   * Converts the given object to the target type.
   * @param <T> target type.
   * @param source object to be converted.
   * @param targetType The type of the result.
   * @return converted object.
   * @throws ConversionException if the object can not be converted.
   */
  
  <T> T convert(Object source, @NonNull Class<T> targetType);
  
  /**
   * Converts an object only when necessary.
   * If object can be directly cast to the target type, returns the object itself.
   * Otherwise converts the object to the target type.
   * @param <T> target type.
   * @param source object to be converted.
   * @param targetType The type of the result.
   * @return converted object.
   * @throws ConversionException if the object can not be converted.
   */
  
  @SuppressWarnings("unchecked")
  default <T> T convertIfNecessary(Object source, Class<T> targetType) {
    // Null is returned for any target type. An instance already assignable to the target is
    // returned unchanged, with no converter consulted. A primitive target such as int.class is
    // never assignable from a boxed value, so it goes to convert.
    if (source == null)
      return null;
    
    else if (!targetType.isAssignableFrom(source.getClass()))
      return convert(source, targetType);
    
    else
      return (T) source;
  }
}
