package fr.valnoren.boot.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

/**
 * This class provides an observable parameter context that keeps its parameters in memory.
 * 
 */

public class InMemoryParameterContext implements ObservableParameterContext {
  
  /**
   * Names keep their insertion order. A name set to <code>null</code> stays listed.
   */
  private final Map<String, Object> parameterMap = new LinkedHashMap<>();
  
  private boolean parameterChanged;
  
  @Override
  public synchronized Set<String> getParameterNames() {
    // A copy, so later changes of the context are not seen in the returned set.
    return Collections.unmodifiableSet(new LinkedHashSet<>(parameterMap.keySet()));
  }
  
  /**
   * Returns the value as it was stored, with no conversion, or the default value when the parameter
   * is absent or <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  @Override
  public synchronized <T> T getParameterValue(@NonNull String name, Class<T> type, T defaultValue) {
    Object value = parameterMap.get(name);
    return value != null ? (T) value : defaultValue;
  }
  
  @Override
  public synchronized void setParameterValue(@NonNull String name, Object value) {
    parameterMap.put(name, value);
    parameterChanged = true;
  }
  
  @Override
  public synchronized void clearParameters() {
    if (!parameterMap.isEmpty()) {
      parameterMap.clear();
      parameterChanged = true;
    }
  }
  
  /**
   * The change flag is cleared by each call, so the next call only reports later changes.
   */
  @Override
  public synchronized boolean hasParameterChanged() {
    boolean changed = parameterChanged;
    parameterChanged = false;
    return changed;
  }
}
