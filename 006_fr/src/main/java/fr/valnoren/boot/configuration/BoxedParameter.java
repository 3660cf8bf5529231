package fr.valnoren.boot.configuration;

import fr.valnoren.boot.functional.Box;

import lombok.NonNull;

/**
 * This class provides a parameter backed by an external value holder.
 * 
 */

@lombok.AllArgsConstructor
@lombok.EqualsAndHashCode(onlyExplicitlyIncluded = true)
@lombok.ToString
public final class BoxedParameter<T> implements Parameter<T> {
  
  @lombok.Getter
  @NonNull
  @lombok.EqualsAndHashCode.Include
  private final String name;
  
  @lombok.Getter
  private final T defaultValue;
  
  @NonNull
  private final Box<T> box;

  /**
   * The value is read live from the box, and setValue writes through to it.
   */
  @Override
  public T getValue() { return box.getValue(); }

  @Override
  public void setValue(T value) { box.setValue(value);  }

  /**
   * Creates a parameter backed by an external value holder.
   * As default initial value, this constructor takes the current value of the box.
   * @param name parameter name
   * @param box value holder
   */
  
  public BoxedParameter(String name, @NonNull Box<T> box) {
    // The default is the box value at construction time. Later changes to the box never alter it.
    this(name, box.getValue(), box);
  }
}
