package fr.valnoren.boot.configuration;

import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.convert.DefaultConversionService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.NonNull;

/**
 * This class provides a parameter source that looks for parameter values in a properties file.
 * 
 */

public class PropertiesParameterSource implements ParameterSource {
  
  /**
   * The path is resolved by the class loader, so it is relative to the classpath root and takes no
   * leading slash.
   */
  public static Properties loadResourceProperties(String propertiesFileResourcePath) throws IOException {
    Properties properties = new Properties();
    try (InputStream inputStream = PropertiesParameterSource.class.getClassLoader().getResourceAsStream(propertiesFileResourcePath)) {
      // The class loader returns null for a missing resource instead of throwing. This turns that
      // into an IOException the constructors can declare.
      if (inputStream == null)
        throw new FileNotFoundException("Unable to locate properties file \"" + propertiesFileResourcePath + "\".");
      
      // Properties.load(InputStream) reads ISO 8859-1. The stream is closed by try-with-resources
      // even if loading fails.
      properties.load(inputStream);
    }
    
    return properties;
  }
  
  @NonNull
  private final Properties properties;
  
  @NonNull
  private final ConversionService conversionService;
  
  public PropertiesParameterSource(@NonNull Properties properties, @NonNull ConversionService conversionService) {
    this.properties = properties;
    this.conversionService = conversionService;
  }
  
  /**
   * Creates a parameter source that look for parameter values in a given property container.
   * @param properties property container.
   */
  
  public PropertiesParameterSource(Properties properties) {
    // Each instance gets its own DefaultConversionService, so converters registered elsewhere do
    // not apply here.
    this(properties, new DefaultConversionService());
  }
  
  /**
   * Creates a parameter source that look for parameter values in a properties file that can be found
   * in the classpath.
   * @param propertiesFileResourcePath properties file relative resource path.
   * @throws IOException when properties file can not be found or read.
   */
  
  public PropertiesParameterSource(@NonNull String propertiesFileResourcePath) throws IOException {
    this(loadResourceProperties(propertiesFileResourcePath));
  }
  
  /**
   * Creates a parameter source that look for parameter values in the default properties file 
   * <i>"application.properties"</i> that can be found in the classpath resources.
   * @throws IOException when default properties file can not be found or read.
   */
  
  public PropertiesParameterSource() throws IOException {
    // This throws IOException when no application.properties is on the classpath. The missing file
    // does not make it fall back to an empty source.
    this("application.properties");
  }

  /**
   * Returns the value of the given property.
   * @param <T> parameter value type.
   * @param name parameter key.
   * @param type expected type of the value.
   * @param defaultValue The value returned if parameter value can not be found.
   * @return parameter value.
   */

  @Override
  public <T> T getParameterValue(@NonNull String name, @NonNull Class<T> type, T defaultValue) {
    // A missing key yields defaultValue, which also goes through conversion. Values loaded from a
    // file are Strings, so "8080" requested as Integer.class is converted, while an Integer
    // default is returned as is. A null default gives null.
    Object value = properties.getOrDefault(name, defaultValue);
    return conversionService.<T>convertIfNecessary(value, type);
  }
}
