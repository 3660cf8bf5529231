package fr.valnoren.boot.convert;

import fr.valnoren.boot.converter.FloatToDoubleConverter;
import fr.valnoren.boot.converter.FormattableToStringConverter;
import fr.valnoren.boot.converter.IntegerToDoubleConverter;
import fr.valnoren.boot.converter.IntegerToLongConverter;
import fr.valnoren.boot.converter.ObjectToStringConverter;
import fr.valnoren.boot.converter.StringToBooleanConverter;
import fr.valnoren.boot.converter.StringToDoubleConverter;
import fr.valnoren.boot.converter.StringToFloatConverter;
import fr.valnoren.boot.converter.StringToIntegerConverter;
import fr.valnoren.boot.converter.StringToLocalDateConverter;
import fr.valnoren.boot.converter.StringToLocalDateTimeConverter;
import fr.valnoren.boot.converter.StringToLocalTimeConverter;
import fr.valnoren.boot.converter.StringToLongConverter;
import fr.valnoren.boot.converter.StringToPathConverter;
import fr.valnoren.boot.converter.StringToUUIDConverter;
import fr.valnoren.boot.converter.StringToUrlConverter;
import fr.valnoren.boot.reflection.Reflection;
import fr.valnoren.boot.util.Lists;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * This class handles a set of converters and can convert an object from one type to another.
 * 
 */

public class DefaultConversionService implements ConversionService {

  /**
   * This map is keyed by source type, then by target type. LinkedHashMap keeps registration order,
   * which decides which supertype entry the fallback scan in convert picks.
   */
  private final Map<Class<?>, Map<Class<?>, Converter<?, ?>>> converterMaps = new LinkedHashMap<>();
  
  /**
   * Creates a conversion service with default converters:
   * <ul>
   * <li> {@link fr.valnoren.boot.converter.IntegerToLongConverter}
   * <li> {@link fr.valnoren.boot.converter.IntegerToDoubleConverter}
   * <li> {@link fr.valnoren.boot.converter.FloatToDoubleConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToBooleanConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToIntegerConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToLongConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToDoubleConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToFloatConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToPathConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToUrlConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToLocalDateConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToLocalTimeConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToLocalDateTimeConverter}
   * <li> {@link fr.valnoren.boot.converter.StringToUUIDConverter}
   * <li> {@link fr.valnoren.boot.converter.FormattableToStringConverter}
   * <li> {@link fr.valnoren.boot.converter.ObjectToStringConverter}
   * </ul>
   * These default converters are registered using {@link #registerConverter(Converter)}.
   */
  
  public DefaultConversionService() {
    // Registration order sets the order of the supertype fallback in convert. A later converter
    // with the same source and target replaces an earlier one.
    registerConverters(
      new IntegerToLongConverter(), new IntegerToDoubleConverter(), new FloatToDoubleConverter(),
      new StringToBooleanConverter(), new StringToIntegerConverter(), new StringToLongConverter(),
      new StringToFloatConverter(), new StringToDoubleConverter(), new StringToPathConverter(),
      new StringToUrlConverter(), new StringToLocalDateConverter(), new StringToLocalTimeConverter(),
      new StringToLocalDateTimeConverter(), new StringToUUIDConverter(),
      new FormattableToStringConverter(), new ObjectToStringConverter());
  }
  
  /**
   * Registers a set of converters.
   * @param converters converters to register.
   */
  
  public void registerConverters(Converter<?, ?>... converters) {
    registerConverters(Lists.of(converters));
  }
  
  /**
   * Registers a list of converters.
   * @param converters converters to register.
   */
  
  public void registerConverters(@NonNull List<Converter<?, ?>> converters) {
    for (Converter<?, ?> converter: converters)
      registerConverter(converter);
  }
  
  /**
   * Registers a converter.
   * @param <S> source type of converter.
   * @param <T> target type of converter.
   * @param converter converter to register.
   * @throws IllegalArgumentException if converter class does not directly implements {@link Converter}. 
   */

  public <S, T> void registerConverter(@NonNull Converter<S, T> converter) {
    
    // The type arguments come from the converter class's own generic interface declaration. A
    // converter whose class yields no such parameterized interface is rejected.
    @SuppressWarnings("rawtypes")
    ParameterizedType type = Reflection.getGenericInterface(converter.getClass(), Converter.class);
    if (type == null)
      throw new IllegalArgumentException("Provider converter should directly implement \"" + Converter.class.getName() + "\".");
    
    Type[] arguments = type.getActualTypeArguments();
    
    // Both type arguments must be plain classes. A parameterized or variable type argument fails
    // this cast with ClassCastException.
    registerConverter(converter, (Class<?>)arguments[0], (Class<?>)arguments[1]);
  }

  private <S, T> void registerConverter(Converter<?, ?> converter, Class<?> sourceType, Class<?> targetType) {
    Map<Class<?>, Converter<?, ?>> converterMap = converterMaps.computeIfAbsent(sourceType, key -> new HashMap<>());
    // An existing converter for the same source and target pair is replaced, so the last
    // registration wins.
    converterMap.put(targetType, converter);
  }

  /**
   * Converts the given object to the target type.
   * @param <T> target type.
   * @param source object to be converted.
   * @param targetType the type of the result.
   * @return converted object.
   * @throws ConversionException when no converter can be found for source type and target type.
   */

  @SuppressWarnings("unchecked")
  @Override
  public <T> T convert(Object source, @NonNull Class<T> targetType) {
    // Null maps to null before any lookup.
    if (source == null)
      return null;
    
    // Boxing both sides lets a converter registered for Integer also serve int.class, and a
    // primitive-typed request match boxed entries.
    Class<?> valueType = Reflection.getBoxedTypeOf(source.getClass());
    targetType = (Class<T>) Reflection.getBoxedTypeOf(targetType);
    
    // Values already compatible with the target are returned unchanged.
    if ((targetType == valueType) || targetType.isAssignableFrom(valueType))
      return (T)source;
    
    Converter<?, ?> converter;
    // An exact source-type match is tried first. When that type has no converter to the target,
    // the supertypes are scanned, so Integer to String falls back to Object to String.
    Map<Class<?>, Converter<?, ?>> converterMap = converterMaps.get(valueType);
    
    if (converterMap == null || !converterMap.containsKey(targetType)) {
      for (Map.Entry<Class<?>, Map<Class<?>, Converter<?, ?>>> entry: converterMaps.entrySet())
        if (entry.getKey().isAssignableFrom(valueType) && entry.getValue().containsKey(targetType)) {
          // The first registered supertype with a converter to the target wins.
          converterMap = entry.getValue();
          break;
        }
    }
    
    if ((converterMap != null) && (converter = converterMap.get(targetType)) != null)
      try {
        // Any RuntimeException thrown by the converter surfaces as a ConversionException.
        return (T)((Converter<Object, ?>)converter).convert(source);
      } catch (RuntimeException ex) {
       throw new ConversionException(source, source != null ? source.getClass() : null, targetType);
      }
    
    // This is reached when no converter matches the source and target pair.
    throw new ConversionException(source, source != null ? source.getClass() : null, targetType);
  }
}
