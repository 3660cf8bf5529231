package fr.valnoren.boot.reflection;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Optionals;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.util.Arrays;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Streams;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Static helpers for class lookup, boxing checks, package scanning and bean property access based
 * on get/is/set method naming.
 */
@UtilityClass
public class Reflection {

	public static final char PACKAGE_SEPARATOR_CHAR = '.';

	public static final String PACKAGE_SEPARATOR = Character.toString(PACKAGE_SEPARATOR_CHAR);

	public static final char ENCLOSING_CLASS_SEPARATOR_CHAR = '$';

	public static final String ENCLOSING_CLASS_SEPARATOR = Character.toString(ENCLOSING_CLASS_SEPARATOR_CHAR);
	
	public final static String GETTER_PREFIX = "get";

	//Getter for boolean
	public final static String GETTER_BOOLEAN_PREFIX = "is";

	public final static String SETTER_PREFIX = "set";

	/**
	 * Keyed by primitive types only, so a lookup with a wrapper or reference type finds nothing;
	 * void is not mapped.
	 */
	private final Map<Class<?>, Class<?>> BOX_TYPE_MAP = Maps.ofEntries(
			Maps.entry(boolean.class, Boolean.class),
			Maps.entry(byte.class, Byte.class),
			Maps.entry(short.class, Short.class),
			Maps.entry(int.class, Integer.class),
			Maps.entry(long.class, Long.class),
			Maps.entry(float.class, Float.class),
			Maps.entry(double.class, Double.class),
			Maps.entry(char.class, Character.class));
	
	/**
	 * Interfaces are checked in a fixed priority: uid, then id, then enum name, then Nameable
	 * name. The first matching type wins even if its value is null, and null is returned when none
	 * match.
	 */
	public Pair<String, String> getBestAvailableId(@NonNull Object obj) {
		if (obj instanceof UniquelyIdentifiable) {
			Serializable uid = ((UniquelyIdentifiable) obj).getUid();
			return new Pair<>("uid", uid != null ? uid.toString() : null);
		} else if (obj instanceof Identifiable) {
			return new Pair<>("id", ((Identifiable) obj).getId());
		} else if (obj instanceof Enum<?>) {
			return new Pair<>("name", ((Enum<?>) obj).name());
		} else if (obj instanceof Nameable) {
			return new Pair<>("name", ((Nameable) obj).getName());
		}
		return null;
	}

	/**
	 * This method check if boxedType is the corresponding boxing type of
	 * primitiveType.
	 *
	 * @param boxedType The boxing type of {@code primitiveTYpe}.
	 * @param primitiveType The type to check its boxing.
	 * @return true if boxedType is wrapper type of primitiveType, otherwise
	 * false.
	 */
	public boolean isBoxedTypeOf(@NonNull Class<?> boxedType, @NonNull Class<?> primitiveType) {
		// Only primitives are keys, so passing a wrapper as primitiveType always gives false.
		Class<?> type = BOX_TYPE_MAP.get(primitiveType);
		return type != null && type.equals(boxedType);
	}

	/**
	 * @param primitiveType
	 * @return the boxed version of the type, or the type itself if it is not primitive.
	 */
	public Class<?> getBoxedTypeOf(@NonNull Class<?> primitiveType) {
		// For example int.class gives Integer.class, and String.class gives String.class.
		return BOX_TYPE_MAP.getOrDefault(primitiveType, primitiveType);
	}

	/**
	 * This method check if targetType is assignable from type or the
	 * corresponding boxing type of type.
	 *
	 * @param targetType The target type
	 * @param type The type to check.
	 * @return true if it is assignable directly or with boxing, otherwise false.
	 */
	public boolean isAssignableTypeFrom(@NonNull Class<?> targetType, @NonNull Class<?> type) {
		// Boxing is checked in both directions, so (int, Integer) and (Integer, int) are both
		// true. Primitive widening is not accepted: (long, int) is false.
		return targetType.isAssignableFrom(type) || isBoxedTypeOf(type, targetType) || isBoxedTypeOf(targetType, type);
	}
	/**
	 * Indicates whether a specified {@link Class} class is an interface or abstract.
	 *
	 * @param type The {@link Class} class to check.
	 * @return {@code true} if the specified {@link Class} class is an interface or abstract,
	 * {@code false} otherwise.
	 */
	public boolean isAbstractType(@NonNull Class<?> type) {
		int modifiers = type.getModifiers();
		return Modifier.isInterface(modifiers) || Modifier.isAbstract(modifiers);
	}

	public boolean isConcreteType(Class<?> type) {
		return !isAbstractType(type);
	}
	
	/**
	 * Lists only the .class files directly in the package directory, so subpackages are skipped.
	 * Nested class files such as Outer$Inner.class are included. Tries the context class loader
	 * first and falls back to this class's loader. A missing package resource gives an empty
	 * stream.
	 */
	public Stream<Class<?>> types(@NonNull String packageName) {
		String packagePath = packageName.replace('.', '/');
		final ClassLoader classLoader = Objects.requireNonNullElse(Thread.currentThread().getContextClassLoader(),
				Reflection.class.getClassLoader());
		URL resource = classLoader.getResource(packagePath);
		try {
			if (resource == null) {
				return Stream.empty();
			}
			Path path = createResourcePath(resource.toURI());
			try (Stream<String> classNames = Files.list(path)
					.filter(p -> Files.isRegularFile(p) && FilePaths.hasExtension(p, "class"))
					.map(p -> packageName + PACKAGE_SEPARATOR + FilePaths.getNameWithoutExtension(p))) {
				// Names are collected into a list before the directory stream closes, so the
				// returned stream outlives the try block. Classes are loaded and initialized in
				// parallel when the stream is consumed. A name that cannot be loaded throws
				// IllegalStateException at that point.
				return classNames
					.collect(Collectors.toList())
					.parallelStream()
					.map(name -> findType(name, classLoader))
					.map(result -> result.orElseThrow(IllegalStateException::new));
			} 
		} catch (RuntimeException ex) {
			// Unchecked exceptions pass through unchanged; checked ones such as IOException are
			// wrapped.
			throw ex;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		} 
	}

	/**
	 * For jar URIs, Paths.get fails until a zip file system for that jar is open. Opening one
	 * registers it, so the second Paths.get resolves. The file system is left open and is reused
	 * by later calls.
	 */
	private Path createResourcePath(URI uri) throws IOException {
		if (uri.getScheme().equals("jar")) {
			try {
				return Paths.get(uri);
			} catch (FileSystemNotFoundException ex) {
				FileSystems.newFileSystem(uri, Collections.emptyMap());
			}
		}
		return Paths.get(uri);
	}

	public Stream<Class<?>> nestedTypes(@NonNull Class<?> enclosingType) {
		// Only member classes declared directly on this type, including non-public ones; inherited
		// member classes are not included.
		return Stream.of(enclosingType.getDeclaredClasses());
	}

	public Optional<Class<?>> findType(final String path) {
		// Uses this class's loader, not the context loader that types() prefers.
		return findType(path, Reflection.class.getClassLoader());
	}

	public Optional<Class<?>> findType(@NonNull String path, @NonNull final ClassLoader classLoader) {
		try {
			// Passing true runs static initializers. Only ClassNotFoundException maps to empty;
			// linkage errors propagate.
			return Optional.of(Class.forName(path, true, classLoader));
		} catch (ClassNotFoundException ex) {
			// Ignorable Exception
			return Optional.empty();
		}
	}

	public ParameterizedType getGenericInterface(@NonNull Class<?> type, @NonNull Class<?> interfaceType) {
		// Matches on the type name text, so only parameterized interfaces declared directly on
		// this class are found. The "<" keeps "a.Foo" from matching "a.FooBar<...>". Returns null
		// when nothing matches.
		String interfaceNamePrefix = interfaceType.getTypeName() + "<";
		return (ParameterizedType) Stream.of(type.getGenericInterfaces())
				.filter(i -> i.getTypeName().startsWith(interfaceNamePrefix))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Indicate whether a specified method name whether is a getter name or not.
	 *
	 * @param name The method name.
	 * @param acceptBoolean Whether the "is" prefix is checked instead of the
	 * "get" prefix.
	 * @return <code>true</code> for a getter method otherwise <code>false</code>.
	 */
	public boolean isGetterName(@NonNull String name, boolean acceptBoolean) {
		// "isActive" is true; "is" and "isolate" are false because a capital letter must follow
		// the prefix.
		return acceptBoolean ? name.startsWith(GETTER_BOOLEAN_PREFIX) && name.length() > GETTER_BOOLEAN_PREFIX.length()
				&& Character.isUpperCase(name.charAt(GETTER_BOOLEAN_PREFIX.length()))
				: name.startsWith(GETTER_PREFIX) && name.length() > GETTER_PREFIX.length()
				&& Character.isUpperCase(name.charAt(GETTER_PREFIX.length()));
	}

	/**
	 * Indicate whether a specified method name whether is a getter name or not.
	 *
	 * @param name The method name.
	 * @return <code>true</code> for a getter method otherwise <code>false</code>.
	 */
	public boolean isGetterName(String name) {
		return isGetterName(name, true) || isGetterName(name, false);
	}

	/**
	 * Get the correspond propery getter method name for a specified property
	 * name.
	 *
	 * @param fieldId The property name.
	 * @return The represented getter method.
	 */
	public String getGetterName(String fieldId, boolean acceptBoolean) {
		// For example "name" gives "getName", or "isName" when acceptBoolean is set.
		return (acceptBoolean ? GETTER_BOOLEAN_PREFIX : GETTER_PREFIX) + Strings.capitalize(fieldId);
	}

	public boolean isSetterName(@NonNull String name) {
		// "setX" is true; "set" and "settle" are false.
		return name.startsWith(SETTER_PREFIX) && name.length() > SETTER_PREFIX.length()
				&& Character.isUpperCase(name.charAt(SETTER_PREFIX.length()));
	}

	/**
	 * Get the correspond propery setter method name for a specified property
	 * name.
	 *
	 * @param fieldId The property name.
	 * @return The represented setter method.
	 */
	public String getSetterName(String fieldId) {
		return SETTER_PREFIX + Strings.capitalize(fieldId);
	}

	public Stream<Class<?>> hierarchyTypes(@NonNull Class<?> type) {
		// Runs from the type up to Object, superclasses only. For an interface the stream holds
		// just that interface.
		return Streams.iterate(type, Objects::nonNull, Class::getSuperclass);
	}

	public <T extends Member> Stream<T> members(Class<?> type, Function<Class<?>, T[]> selector,
			boolean includeNonPublic, boolean includeStatic) {
		// Members of the most derived class come first, so a lookup by name finds a shadowing
		// field or an overriding method before the superclass one.
		return hierarchyTypes(type)
				.flatMap(t -> Stream.of(selector.apply(t)))
				.filter(field -> (includeNonPublic || Modifier.isPublic(field.getModifiers()))
						&& (includeStatic || !Modifier.isStatic(field.getModifiers())));
	}

	/**
	 * This is a wrapper of {@link Class#getDeclaredFields()} that takes into
	 * consideration declaring class hierarchy. More precisely, the returned fields
	 * include inherited fields.
	 *
	 * @param type The {@link Class} the fields of which is to scan.
	 * @param includeNonPublic Include non public fields in the results.
	 * @param includeStatic Include static fields in the results.
	 * @return The scanned {@link Field}s.
	 * @throws SecurityException check {@link Class#getDeclaredFields()} for more
	 * information.
	 */
	public Stream<Field> fields(Class<?> type, boolean includeNonPublic, boolean includeStatic) {
		return members(type, Class::getDeclaredFields, includeNonPublic, includeStatic);
	}

	/**
	 * Finds the {@link Field} whose {@link Field#getName()} is the name specified
	 * among the fields of the type hierarchy.
	 *
	 * @param type The {@link Class} the specified field is to discover
	 * @param includeNonPublic Whether non public fields will be discovered
	 * @param includeStatic Whether static fields will be discovered
	 * @param id The field's {@link Field#getName() name}.
	 * @return The found field. <b>Note:</b> the {@link Field#setAccessible} will
	 * need to be called in order to get or set its value for primitive access.
	 */
	public Optional<Field> findField(Class<?> type, boolean includeNonPublic, boolean includeStatic,
			@NonNull String id) {
		return fields(type, includeNonPublic, includeStatic).filter(field -> field.getName().equals(id)).findFirst();
	}

	public Stream<Constructor<?>> constructors(@NonNull Class<?> type, boolean includeNonPublic) {
		// Constructors are not inherited, so only this class's own are listed.
		return Stream.of(type.getDeclaredConstructors())
				.filter(field -> includeNonPublic || Modifier.isPublic(field.getModifiers()));
	}

	/**
	 * This is a wrapper of {@link Class#getDeclaredMethods()} that takes into
	 * consideration
	 *
	 * declaring class hierarchy. More precisely, the returned methods include
	 * inherited methods.
	 *
	 * @param type The {@link Class} the methods of which is to scan.
	 * @param includeNonPublic Include non public methods in the results.
	 * @param includeStatic Include static methods in the results.
	 * @return The scanned {@link Method}s.
	 * @throws SecurityException check {@link Class#getDeclaredMethods()} for more
	 * information.
	 */
	public Stream<Method> methods(Class<?> type, boolean includeNonPublic, boolean includeStatic) {
		return members(type, Class::getDeclaredMethods, includeNonPublic, includeStatic);
	}

	/**
	 * Finds the {@link Method}s whose {@link Method#getName()} is the name
	 * specified among the methods of the type hierarchy.
	 *
	 * @param beanClass The {@link Class} the specified method is to discover
	 * @param id The method's {@link Method#getName() name}.
	 * @return The found methods. <b>Note:</b> the {@link Method#setAccessible}
	 * will need to be called in order to get or set its value for primitive
	 * access.
	 */
	public Stream<Method> findMethods(Class<?> beanClass,
			boolean includeNonPublic, boolean includeStatic, @NonNull String id) {
		return methods(beanClass, includeNonPublic, includeStatic).filter(field -> field.getName().equals(id));
	}

	private Optional<Method> findMethod(@NonNull Class<?> beanClass, @NonNull String methodName,
			int parameterCount, Class<?> parameterType) {
		// Only public, non-static methods are considered. The first parameter must accept
		// parameterType, directly or through boxing, and a null parameterType accepts any.
		Stream<Method> methods = findMethods(beanClass, false, false, methodName)
				.filter(m -> m.getParameterCount() == parameterCount);
		if (parameterCount != 0 && parameterType != null) {
			methods = methods.filter(m -> parameterType == null
					|| isAssignableTypeFrom(m.getParameterTypes()[0], parameterType));
		}
		return methods.findFirst();
	}

	public Optional<BeanConstructor> findBeanConstructor(Class<?> type, int parameterCount,
			Class<?>... parameterTypes) {
		// Only public constructors are considered. Passing null for parameterTypes accepts any
		// constructor with the given parameter count. A null entry stands for a null argument,
		// which any non-primitive parameter accepts.
		return constructors(type, false)
				.filter(m -> m.getParameterCount() == parameterCount)
				.filter(m -> parameterTypes == null
				|| Arrays.equals(m.getParameterTypes(), parameterTypes, (p, t) -> t != null ? isAssignableTypeFrom(p, t) : !p.isPrimitive()))
				.findFirst().map(SimpleBeanConstructor::new);
	}

	public Optional<BeanGetter> findBeanGetter(Class<?> beanClass, String fieldId) {
		// The "get" form is tried first, so getX wins over isX when a class has both.
		return Optionals.or(findMethod(beanClass, getGetterName(fieldId, false), 0, null),
				() -> findMethod(beanClass, getGetterName(fieldId, true), 0, null))
				.map(SimpleBeanGetter::new);
	}

	public Optional<BeanSetter> findBeanSetter(Class<?> beanClass, String fieldId, Class<?> type) {
		String setterName = getSetterName(fieldId);
		// A null type accepts any public one-argument setX.
		return findMethod(beanClass, setterName, 1, type).map(SimpleBeanSetter::new);
	}

	public Field getField(Class<?> type, @NonNull String fieldPath) throws NoSuchFieldException {
		// Each segment is looked up in the declared type of the previous field, not in the runtime
		// type of its value. Non-public fields are allowed and static ones are skipped. A missing
		// segment throws NoSuchFieldException naming it.
		String[] fieldIds = fieldPath.split(Pattern.quote(BeanFieldPath.SEPARATOR));
		Field field = null;
		for (String fieldId : fieldIds) {
			// Proxy subclasses are skipped in favour of their superclass
			if (type.getSimpleName().contains("Proxy$")) {
				type = type.getSuperclass();
			}
			field = findField(type, true, false, fieldId).orElseThrow(() -> new NoSuchFieldException(fieldId));
			type = field.getType();
		}
		return field;
	}

	/**
	 * This is a wrapper for
	 * {@link java.lang.reflect.Constructor#newInstance(java.lang.Object...)}.
	 *
	 * @param <T> the reference type etc.
	 * @param type the {@code Class} object of the {@code aClass}
	 * @param arguments array of objects to be passed as arguments to the constructor call; values of
	 * primitive types are wrapped in a wrapper object of the appropriate
	 * type (e.g. a
	 * <code>{@link java.lang.Float float} in a
	 * {@link java.lang.Float Float}</code>).
	 * @return a new instance of {@code type}
	 */
	public <T> T newInstance(Class<T> type, @NonNull Object... arguments) {
		try {
			// The constructor is chosen by the exact runtime classes of the arguments, so a public
			// constructor declared with primitive or supertype parameters is not matched. No
			// arguments selects the public no-arg constructor.
			return type.getConstructor(Stream.of(arguments).map(Object::getClass).toArray(Class[]::new)).newInstance(arguments);
		} catch (InvocationTargetException ex) {
			// Exceptions thrown by the constructor itself are unwrapped; reflection failures
			// become IllegalStateException.
			throw new Rethrowable(ex.getTargetException());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException | SecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public <T> T newBeanInstance(Class<T> type, Map<String, Object> fieldValueMap) {
		// Requires a public no-arg constructor. Paths are then set in the map's iteration order.
		T instance = newInstance(type);
		setBeanFieldPathValues(instance, fieldValueMap);
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T newBeanInstance(Class<T> type, @NonNull Object... arguments) {
		// Tries a public constructor whose parameters accept the argument classes, boxing allowed.
		// Otherwise it uses any public constructor with the same count and relies on
		// SimpleBeanConstructor's conversion.
		return (T) Optionals.or(findBeanConstructor(type, arguments.length,
				Stream.of(arguments).map(a -> a != null ? a.getClass() : null).toArray(Class[]::new)),
				() -> findBeanConstructor(type, arguments.length, (Class[]) null))
				.orElseThrow(() -> new IllegalStateException("Unable to find a matching constructor."))
				.newInstance(arguments);
	}

	public Optional<String[]> findBeanFieldOrder(@NonNull Class<?> type) {
		// BeanFieldOrder takes precedence over Jackson's JsonPropertyOrder.
		BeanFieldOrder beanFieldOrder = type.getAnnotation(BeanFieldOrder.class);
		if (beanFieldOrder != null) {
			return Optional.of(beanFieldOrder.value());
		}
		//Look for in jackson annotation
		JsonPropertyOrder jsonPropertyOrder = type.getAnnotation(JsonPropertyOrder.class);
		if (jsonPropertyOrder != null) {
			return Optional.of(jsonPropertyOrder.value());
		}
		return Optional.empty();
	}

	public Stream<BeanField> beanFields(@NonNull Class<?> type) {
		Set<String> fieldIdSet = new HashSet<>();
		// Fields come from public, non-static getters and setters across the hierarchy. Because
		// the most derived methods come first, the first method seen for an id wins and later ones
		// are dropped. A field may have only a getter or only a setter.
		Stream<BeanField> stream = methods(type, false, false)
				.map(method -> {
					if (method.getDeclaringClass().equals(Object.class)) {
						return null;
					}
					int parameterCount = method.getParameterCount();
					String name = method.getName();
					if (parameterCount == 0) {
						String fieldId = null;
						if (isGetterName(name, false)) {
							// "getName" gives "name" and "isActive" gives "active". The "is" form
							// is accepted whatever the return type.
							fieldId = Strings.uncapitalize(name.substring(GETTER_PREFIX.length()));
						}
						if (isGetterName(name, true)) {
							fieldId = Strings.uncapitalize(name.substring(GETTER_BOOLEAN_PREFIX.length()));
						}
						if (fieldId != null && !fieldIdSet.contains(fieldId)) {
							fieldIdSet.add(fieldId);
							final String finalFieldId = fieldId;
							// The setter is matched to the getter's return type first, then any
							// one-argument setter with that name.
							return new BeanField(fieldId, new SimpleBeanGetter(method),
									Optionals.or(findBeanSetter(type, fieldId, method.getReturnType()),
											() -> findBeanSetter(type, finalFieldId, null)).orElse(null));
						}
					} else if (parameterCount == 1 && isSetterName(name)) {
						String fieldId = Strings.uncapitalize(name.substring(SETTER_PREFIX.length()));
						if (fieldIdSet.contains(fieldId)) {
							return null;
						}
						fieldIdSet.add(fieldId);
						return new BeanField(fieldId,
								findBeanGetter(type, fieldId).orElse(null), new SimpleBeanSetter(method));
					}
					return null;
				})
				.filter(Objects::nonNull);
		// Ids listed in the annotation sort in its order and unlisted ids sort last. sorted is
		// stable, so unlisted fields keep discovery order. For example, order {b, a} with fields
		// a, c, b gives b, a, c.
		return findBeanFieldOrder(type).map(fieldIds -> {
			Map<String, Integer> fieldOrderMap = Maps.createIndex(fieldIds);
			return stream.sorted((field1, field2) -> fieldOrderMap
					.getOrDefault(field1.getId(), Integer.MAX_VALUE)
					.compareTo(fieldOrderMap
							.getOrDefault(field2.getId(), Integer.MAX_VALUE)));
		}).orElse(stream);
	}

	public Stream<BeanField> beanFields(@NonNull Object obj) {
		return beanFields(obj.getClass());
	}

	public Object getBeanFieldValue(Object obj, String fieldId) {
		return new BeanField(fieldId).getValue(obj);
	}

	public void setBeanFieldValue(Object obj, String fieldId, Object value) {
		new BeanField(fieldId).setValue(obj, value);
	}

	public Object getBeanFieldPathValue(Object obj, String fieldPath) {
		return BeanFieldPath.parse(fieldPath).getValue(obj);
	}

	/**
	 * Sets the value found at the specified field path of an object.
	 *
	 * @param obj The objet
	 * @param fieldPath The field's name path
	 * @param value The new value
	 * @return the result of {@link BeanFieldPath#setValue}.
	 */
	public boolean setBeanFieldPathValue(Object obj, String fieldPath, Object value) {
		return BeanFieldPath.parse(fieldPath).setValue(obj, value);
	}

	public void setBeanFieldPathValues(Object obj, @NonNull Map<String, Object> fieldPathValueMap) {
		for (Map.Entry<String, Object> entry : fieldPathValueMap.entrySet()) {
			setBeanFieldPathValue(obj, entry.getKey(), entry.getValue());
		}
	}

	public Map<String, Object> computeChanges(Object oldValue, Object newValue) {
		// With only newValue present, all of its non-null fields are returned. With only oldValue
		// present, the map holds the old values, not nulls. Different classes give an empty map.
		if (oldValue == null) {
			return newValue != null ? toMap(newValue) : Collections.emptyMap();
		} else if (newValue == null) {
			return toMap(oldValue);
		} else if (oldValue.getClass() != newValue.getClass()) {
			return Collections.emptyMap();
		}
		// For the same class, readable top-level fields whose values differ are keyed by id with
		// the new value, which may be null. The result is unmodifiable.
		return Collections.unmodifiableMap(beanFields(oldValue)
				.filter(BeanField::isReadable)
				.reduce(new HashMap<>(), (map, field) -> {
					Object newFieldValue = field.getValue(newValue);
					if (!Objects.equals(field.getValue(oldValue), newFieldValue)) {
						map.put(field.getId(), newFieldValue);
					}
					return map;
				}, (map1, map2) -> {
					map1.putAll(map2);
					return map1;
				}));
	}

	public void applyChanges(Object value, Map<String, Object> changeMap) {
		// Keys are used as field paths, so a top-level id from computeChanges sets that field
		// directly.
		setBeanFieldPathValues(value, changeMap);
	}

	/**
	 *
	 * @param obj the object whose readable fields are collected.
	 * @param fieldIdSet if {@code null} then obj's all fields are considered.
	 * @return the non-null field values keyed by field id.
	 */
	public Map<String, Object> toMap(@NonNull Object obj, Set<String> fieldIdSet) {
		// A null set means all fields. The LinkedHashMap keeps beanFields order, including any
		// annotation order. Null values are left out.
		Predicate<String> predicate = fieldIdSet != null ? fieldIdSet::contains : (fieldId -> true);
		return beanFields(obj)
				.filter(field -> field.isReadable() && predicate.test(field.getId()))
				.reduce(new LinkedHashMap<>(), (map, field) -> {
					Object value = field.getValue(obj);
					if (value != null) {
						map.put(field.getId(), value);
					}
					return map;
				}, (map1, map2) -> {
					map1.putAll(map2);
					return map1;
				});
	}

	public Map<String, Object> toMap(@NonNull Object obj) {
		return toMap(obj, null);
	}

}
