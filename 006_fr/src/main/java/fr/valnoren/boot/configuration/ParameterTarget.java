package fr.valnoren.boot.configuration;

import lombok.NonNull;

/**
 * This class provides a mutable parameter target. A parameter context can be updated
 * by the application.
 * 
 */

public interface ParameterTarget {
  
  /**
   * Sets the value of a parameter.
   * Value should have a type that match the target parameter.
   * The matching between the value type and the target parameter type depends on
   * the implementation. 
   * @param name parameter key
   * @param value new parameter value
   */
  
  void setParameterValue(String name, Object value);
  
  /**
   * Overrides a parameter of the store by its new value.
   * @param parameter parameter whose value is stored.
   * @throws IllegalArgumentException if parameter value type does not match the target parameter type.
   */
  
  default void setParameter(@NonNull Parameter<?> parameter) {
    // Only the name and the current value are forwarded, never the default value. Checking the
    // value type is left to setParameterValue.
    setParameterValue(parameter.getName(), parameter.getValue());
  }
  
  /**
   * Clears all the overridden parameters stored in this context.
   */
  
  void clearParameters();
}
