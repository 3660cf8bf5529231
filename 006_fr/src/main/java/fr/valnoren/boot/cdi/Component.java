package fr.valnoren.boot.cdi;

import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.UnsafeSupplier;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.util.Resources;

import java.io.Serial;
import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
@Data
@SuppressWarnings("FieldNotUsedInToString")
public final class Component<T> implements Identifiable, Serializable {
  
  
  /**
   * Java serialization checks this fixed UID against serialized forms. Changing it makes component
   * data written earlier unreadable.
   */
  @Serial private static final long serialVersionUID = 4_296_112_889_243_522_435L;
  
  
  /**
   * Defines the component type.
   *
   * @param type the type of the component.
   *
   * @return The type of the component.
   */
  @NonNull
  private final Class<? extends T> type;
  
  /**
   * Defines the identifier of the component.
   *
   * @param id the identifier of the component.
   *
   * @return The identifier of the component.
   */
  @NonNull
  private final String id;
  
  /**
   * Defines the scope of the component.
   *
   * @param scope the scope of the component.
   *
   * @return The scope of the component.
   */
  @NonNull
  private final Scope scope;
  
  /**
   * Defines how the component value is constructed.
   *
   * @param unsafeSupplier the component value constructor.
   *
   * @return the component value constructor.
   */
  @NonNull
  private final UnsafeSupplier<? extends T, Exception> unsafeSupplier;
  
  /**
   * Defines if the component value is constructed later.
   *
   * @param lazy = {@code true}: if the component value is constructed lazily.
   *
   * @return = {@code true}: if the component value is constructed lazily.
   */
  private final boolean lazy;
  
  /**
   * Defines if the component is the default one for its type.
   *
   * @param primary = {@code true}: if the component is the default one for its type.
   *
   * @return = {@code true}: if the component is the default one for its type.
   */
  private final boolean primary;
  
  @Setter
  @Getter
  private T value;
  
  /**
   * Static lookups go through the shared holder's manager, not through any Component instance.
   */
  public static boolean exists(final String id) {
    // Delegate to the component manager the existence check of the provided value.
    return ComponentManagerHolder.getValue()
              .containsComponent(id);
  }
  
  public static boolean exists(final Class<?> type) {
    // Delegate to the component manager the existence check of the provided value.
    return ComponentManagerHolder.getValue()
              .containsComponent(type);
  }
  
  public static Object get(final String id) {
    // Delegate to the component manager the component instance extraction of the provided value.
    return ComponentManagerHolder.getValue()
              .getComponent(id);
  }
  
  public static <T> T get(final String id, final Class<? extends T> type) {
    // Delegate to the component manager the component instance extraction of the provided value.
    return ComponentManagerHolder.getValue()
              .getComponent(id, type);
  }
  
  public static <T> T get(final Class<? extends T> type) {
    // Delegate to the component manager the component instance extraction of the provided value.
    return ComponentManagerHolder.getValue()
              .getComponent(type);
  }
  
  public static
  <
    T
  >
  
  T get(
    
    final Class<? extends T> genericType,
    final Class<?>... parameterTypes) {
    // Delegate to the component manager the generic component instance extraction of the provided
    // value.
    return ComponentManagerHolder.getValue()
              .getComponent(genericType, parameterTypes);
  }
  
  public static <T> Result<T, ComponentManager.Exception>
    tryGet(final String id, final Class<? extends T> type) {
    
    // The lookup runs inside the lambda handed to Result.of, not before the call.
    return Result.of(() -> get(id, type));
  }
  
  public static <T> Result<T, ComponentManager.Exception>
    tryGet(final Class<? extends T> type) {
    
    // As above, the lookup runs inside the lambda handed to Result.of, not before the call.
    return Result.of(() -> get(type));
  }
  
  public Component(
    
    @NonNull final Class<? extends T> type,
    @NonNull final Scope scope,
    final UnsafeSupplier<? extends T, Exception> unsafeSupplier,
    final boolean lazy,
    final boolean primary) {
    
    // Lombok inserts this constructor's null checks after the delegating this(...) call, so
    // getPropertyClassId receives type before type is checked for null.
    this(type, Resources.getPropertyClassId(type), scope, unsafeSupplier, lazy, primary);
  }
  
  
  public Component(
    
    final Class<? extends T> type,
    final UnsafeSupplier<? extends T, Exception> unsafeSupplier,
    final boolean lazy,
    final boolean primary) {
    
    // This constructor uses Scope.SINGLETON as the default scope and derives the identifier from
    // type through the constructor above.
    this(type, Scope.SINGLETON, unsafeSupplier, lazy, primary);
  }
  
  
  public enum Scope {
    
    
    /**
     * ordinal() follows declaration order, so reordering these constants changes every ordinal
     * value.
     */
    SINGLETON, PROTOTYPE, REQUEST, SESSION
  }
}
