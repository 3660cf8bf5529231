package fr.valnoren.boot.configuration;

import fr.valnoren.boot.util.Lists;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * This class implements a parameter source that looks for parameter values
 * in a given chain of parameter sources.
 * 
 */

@RequiredArgsConstructor
public final class CompoundParameterSource implements ParameterSource {
  
  @NonNull
  private final List<? extends ParameterSource> delegates;
  
  /**
   * Creates a compound parameter source from a given list of parameter sources.
   * @param delegates parameter sources, in lookup order.
   */
  
  @SafeVarargs
  public CompoundParameterSource(ParameterSource... delegates) {
    // The argument order is the lookup order.
    this(Lists.of(delegates));
  }

  /**
   * Returns the value of the given parameter.
   * Looks for the parameter value in the delegates, in the provided order.
   * Returned value is the first <i>relevant</i> value found in the delegates, or the default value.
   * <p>
   * A parameter value is considered <i>relevant</i> if it differs from <code>defaultValue</code>.
   * @param <T> parameter value type.
   * @param name parameter key.
   * @param type expected type of the value.
   * @param defaultValue The value returned if parameter value can not be found.
   * @return parameter value.
   */

  @Override
  public <T> T getParameterValue(@NonNull String name, @NonNull Class<T> type, T defaultValue) {
    for (ParameterSource delegate: delegates) {
      T value = delegate.getParameterValue(name, type, defaultValue);
      // A delegate that returns exactly defaultValue counts as not having the parameter, so lookup
      // moves on. A source holding the default value therefore cannot shadow later sources. With
      // no delegates, defaultValue is returned.
      if (!Objects.equals(value, defaultValue))
        return value;
    }
    return defaultValue;
  }
}
