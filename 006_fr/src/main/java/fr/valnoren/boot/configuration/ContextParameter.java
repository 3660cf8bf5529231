package fr.valnoren.boot.configuration;

import lombok.NonNull;

/**
 * This class provides a parameter whose value lives in a parameter context under its name.
 * 
 */

@lombok.RequiredArgsConstructor
@lombok.ToString
public final class ContextParameter<T> implements Parameter<T> {
  
  @NonNull
  private final ParameterContext parameterContext;
  
  @lombok.Getter
  @NonNull
  private final String name;
  
  @NonNull
  private final Class<T> type;
  
  @lombok.Getter
  private final T defaultValue;
  
  /**
   * Creates a context parameter without default value.
   * @param parameterContext context holding the value.
   * @param name parameter name in the context.
   * @param type parameter value type.
   */
  
  public ContextParameter(ParameterContext parameterContext, String name, Class<T> type) {
    this(parameterContext, name, type, null);
  }
  
  /**
   * The value is read from the context on every call, so changes made through the context are seen.
   */
  @Override
  public T getValue() { return parameterContext.getParameterValue(name, type, defaultValue); }
  
  @Override
  public void setValue(T value) { parameterContext.setParameterValue(name, value); }
}
