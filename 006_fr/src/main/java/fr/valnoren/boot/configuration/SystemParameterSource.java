package fr.valnoren.boot.configuration;

/**
 * This class provides a parameter source that looks for parameter values in the system properties,
 * for example those given with <code>-Dname=value</code>.
 * 
 */

public class SystemParameterSource extends PropertiesParameterSource {
  
  /**
   * Creates a parameter source over the system properties. The live properties object is used, so
   * properties set later are seen.
   */
  
  public SystemParameterSource() {
    super(System.getProperties());
  }
}
