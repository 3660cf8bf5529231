/*
 * Unchecked exception that keeps the unconverted value, its source type and the requested target
 * type, and names the value and target type in its message.
 */
package fr.valnoren.boot.convert;

import java.lang.reflect.Type;

import lombok.Getter;
import lombok.NonNull;

/**
 * This class handles exceptions that occurred during conversion.
 * 
 */

@Getter
public class ConversionException extends RuntimeException {
  private static final long serialVersionUID = -8042035120087611874L;

  private final Object source;
  
  private final Type sourceType;
  
  private final Type targetType;

  public ConversionException(Object source, Type sourceType, @NonNull Type targetType) {
    // %s prints a null source as "null", while the target type name needs a non-null targetType.
    super(String.format("Unable to convert value \"%s\" to type \"%s\".", source, targetType.getTypeName()));
    
    this.source = source;
    this.sourceType = sourceType;
    this.targetType = targetType;
  }
}
