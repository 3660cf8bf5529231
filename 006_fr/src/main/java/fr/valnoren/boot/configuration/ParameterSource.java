package fr.valnoren.boot.configuration;

/**
 * This class provides parameter values looked up by name.
 * 
 */

public interface ParameterSource {
  
  /**
   * Returns the value of the given parameter.
   * @param <T> parameter value type.
   * @param name parameter key.
   * @param type expected type of the value.
   * @param defaultValue The value returned if parameter value can not be found.
   * @return parameter value.
   */
  
  <T> T getParameterValue(String name, Class<T> type, T defaultValue);
  
  /**
   * Returns the value of the given parameter, or <code>null</code> if it can not be found.
   * @param <T> parameter value type.
   * @param name parameter key.
   * @param type expected type of the value.
   * @return parameter value.
   */
  
  default <T> T getParameterValue(String name, Class<T> type) {
    return getParameterValue(name, type, null);
  }
  
  /**
   * Returns the value of the given parameter as it is found, or <code>null</code> if it can not be found.
   * @param name parameter key.
   * @return parameter value.
   */
  
  default Object getParameterValue(String name) {
    return getParameterValue(name, Object.class);
  }
}
