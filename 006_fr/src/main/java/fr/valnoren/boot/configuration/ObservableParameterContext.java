package fr.valnoren.boot.configuration;

import java.util.Set;

/**
 * This class provides a parameter store that can be observed for changes.
 * Here, a <i>change</i> includes any parameter update.
 * 
 */

public interface ObservableParameterContext extends ParameterContext {
  
  /**
   * Returns the names of all the parameters stored in the context.
   * @return parameter names.
   */
  
  Set<String> getParameterNames();
  
  /**
   * Checks if any parameter has changed since the last call of this method.
   * @return <code>true</code> if any parameter has changed.
   */
  
  boolean hasParameterChanged();
}
