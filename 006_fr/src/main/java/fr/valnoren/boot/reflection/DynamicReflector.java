/*
 * Static reflection helpers. types loads every .class file found directly in a package's directory
 * or jar entry. members walks the superclass chain from hierarchyTypes, and fields, methods,
 * findField, findMethods and getField build on it. The boxing helpers compare primitives and
 * wrappers through a fixed map, value access is handed to FieldPath, and toMap reads public
 * getters. The class holds only constants and cannot be instantiated.
 */
package fr.valnoren.boot.reflection;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.functional.UnsafeFunction;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.identity.UniquelyIdentifiable;
import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.util.Maps;
import fr.valnoren.boot.util.Streams;

import java.io.IOException;
import java.io.Serializable;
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

public final class DynamicReflector {

    public static final char PACKAGE_SEPARATOR_CHAR = '.';
    public static final String PACKAGE_SEPARATOR = Character.toString(DynamicReflector.PACKAGE_SEPARATOR_CHAR);

    public static final char ENCLOSING_CLASS_SEPARATOR_CHAR = '$';
    public static final String ENCLOSING_CLASS_SEPARATOR = Character.toString(DynamicReflector.ENCLOSING_CLASS_SEPARATOR_CHAR);

    public static final String GETTER_PREFIX = "get";
    public static final String GETTER_BOOLEAN_PREFIX = "is";
    public static final String SETTER_PREFIX = "set";

    /**
     * Keys are the eight primitives only, so a lookup with a wrapper or reference type returns
     * null.
     */
    private static final Map<Class<?>, Class<?>> BOX_TYPE_MAP = Maps.ofEntries(
            Maps.entry(boolean.class, Boolean.class),
            Maps.entry(byte.class, Byte.class),
            Maps.entry(short.class, Short.class),
            Maps.entry(int.class, Integer.class),
            Maps.entry(long.class, Long.class),
            Maps.entry(float.class, Float.class),
            Maps.entry(double.class, Double.class),
            Maps.entry(char.class, Character.class));

    /**
     * Paths.get throws for a jar URI whose zip file system is not open yet, so that file system is
     * created and the lookup retried below.
     */
    private static Path createResourcePath(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            try {
                return Paths.get(uri);
                
            } catch (FileSystemNotFoundException ex) {
                // The jar file system must be opened before paths inside it can be resolved
                FileSystems.newFileSystem(uri, Collections.emptyMap());
            }
        }
        return Paths.get(uri);
    }

    /**
     * Priority is uid, then id, then enum name, then Nameable name. An object that is both
     * UniquelyIdentifiable and Identifiable reports only its uid, and a null uid yields ("uid",
     * null) instead of falling through. Returns null when none applies.
     */
    public static Pair<String, String> getBestAvailableId(@NonNull Object obj) {
        if (obj instanceof UniquelyIdentifiable) {
            Serializable uid = ((UniquelyIdentifiable) obj).getUid();
            return new Pair<>("uid", uid != null ? uid.toString() : null);

        } else if (obj instanceof Identifiable) {
            return new Pair<>("id", ((Identifiable) obj).getId());

        } else if (obj instanceof Enum) {
            return new Pair<>("name", ((Enum) obj).name());

        } else if (obj instanceof Nameable) {
            return new Pair<>("name", ((Nameable) obj).getName());
        }
        return null;
    }

    /**
     * Files.list is not recursive, so subpackages are skipped. Each class is loaded and
     * initialized with the context loader. A package the loader cannot find gives an empty stream,
     * and checked failures become IllegalStateException.
     */
    public static Stream<Class<?>> types(@NonNull String packageName) {
        String packagePath = packageName.replace(DynamicReflector.PACKAGE_SEPARATOR_CHAR, '/');
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        URL resource = classLoader.getResource(packagePath);
        try {
            if (resource == null) {
                return Stream.empty();
            }

            Path path = DynamicReflector.createResourcePath(resource.toURI());
            try (Stream<String> classNames = Files.list(path)
                    .filter((p) -> Files.isRegularFile(p) && FilePaths.hasExtension(p, "class"))
                    .map((p) -> packageName + DynamicReflector.PACKAGE_SEPARATOR + FilePaths.getNameWithoutExtension(p))) {

                // The names are copied to a list because the try block closes the Files.list
                // stream on return. Class loading stays lazy, so a class that fails to load
                // surfaces only when the returned stream is consumed.
                return classNames
                        .collect(Collectors.toList())
                        .stream()
                        .map(UnsafeFunction.toFunction((String name) -> Class.forName(name, true, classLoader)))
                        .map((c) -> {
                            return c.orElseThrow(IllegalStateException::new);
                        });
            }

        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Class.forName(String) uses this class's own loader, not the context loader that types uses.
     * Only ClassNotFoundException maps to empty.
     */
    public static Optional<Class<?>> findType(@NonNull String path) {
        try {
            return Optional.of(Class.forName(path));

        } catch (ClassNotFoundException ex) {
            return Optional.empty();
        }
    }

    /**
     * Only interfaces declared directly on type are checked, not those of superclasses. The name
     * must start with the interface name plus "<", so a raw implementation never matches. Returns
     * null when nothing does.
     */
    public static ParameterizedType getGenericInterface(@NonNull Class<?> type, @NonNull Class<?> interfaceType) {
        String interfaceNamePrefix = interfaceType.getTypeName() + "<";
        return (ParameterizedType) Stream.of(type.getGenericInterfaces())
                .filter((i) -> i.getTypeName().startsWith(interfaceNamePrefix))
                .findFirst()
                .orElse(null);
    }

    /**
     * Argument order matters: (Integer.class, int.class) is true but (int.class, Integer.class) is
     * false.
     */
    public static boolean isBoxedTypeOf(@NonNull Class<?> boxedType, @NonNull Class<?> primitiveType) {
        Class<?> type = DynamicReflector.BOX_TYPE_MAP.get(primitiveType);
        return (type != null && type.equals(boxedType));
    }

    /**
     * A non-primitive, or void, comes back unchanged.
     */
    public static Class<?> getBoxedTypeOf(@NonNull Class<?> primitiveType) {
        return DynamicReflector.BOX_TYPE_MAP.getOrDefault(primitiveType, primitiveType);
    }

    /**
     * Boxing is accepted in both directions: (int, Integer) passes through the first isBoxedTypeOf
     * call and (Integer, int) through the second. Boxing plus widening, such as (long, Integer),
     * fails all three tests.
     */
    public static boolean isAssignableTypeFrom(@NonNull Class<?> targetType, @NonNull Class<?> type) {
        return (targetType.isAssignableFrom(type))
                || DynamicReflector.isBoxedTypeOf(type, targetType)
                || DynamicReflector.isBoxedTypeOf(targetType, type);
    }

    public static String getGetterName(String fieldId, boolean predicate) {
        return (predicate ? DynamicReflector.GETTER_BOOLEAN_PREFIX : DynamicReflector.GETTER_PREFIX)
                + Strings.capitalize(fieldId);
    }

    public static String getSetterName(String fieldId) {
        return DynamicReflector.SETTER_PREFIX + Strings.capitalize(fieldId);
    }

    /**
     * FieldPath.SEPARATOR is the separator that getField splits on, so the result feeds straight
     * back into it.
     */
    public static String getFieldPath(String... components) {
        return String.join(FieldPath.SEPARATOR, components);
    }

    /**
     * The walk ends after Object, whose superclass is null. An interface or a primitive yields
     * only itself.
     */
    public static Stream<Class<?>> hierarchyTypes(@NonNull Class<?> type) {
        return Streams.iterate(type, Objects::nonNull, Class::getSuperclass);
    }

    /**
     * Members of the most derived class come first, so a shadowing field or an overriding method
     * precedes the one it hides. The public and static tests read each member's own modifiers.
     */
    public static <T extends Member> Stream<T> members(Class<?> type, 
                                                       Function<Class<?>, T[]> selector, 
                                                       boolean includeNonPublic, 
                                                       boolean includeStatic) {
        return DynamicReflector.hierarchyTypes(type)
                .flatMap((t) -> Stream.of(selector.apply(t)))
                .filter((field) -> (includeNonPublic || Modifier.isPublic(field.getModifiers()))
                    && (includeStatic || !Modifier.isStatic(field.getModifiers())));
    }

    public static Stream<Field> fields(Class<?> type, boolean includeNonPublic, boolean includeStatic) {
        return DynamicReflector.members(type, Class::getDeclaredFields, includeNonPublic, includeStatic);
    }

    public static Optional<Field> findField(Class<?> type, boolean includeNonPublic, boolean includeStatic, @NonNull String id) {
        return DynamicReflector.fields(type, includeNonPublic, includeStatic)
                .filter((field) -> field.getName().equals(id))
                .findFirst();
    }

    public static Stream<Method> methods(Class<?> type, boolean includeNonPublic, boolean includeStatic) {
        return DynamicReflector.members(type, Class::getDeclaredMethods, includeNonPublic, includeStatic);
    }

    /**
     * Unlike findField, every match is kept, including overloads and each overridden declaration.
     */
    public static Stream<Method> findMethods(Class<?> type, boolean includeNonPublic, boolean includeStatic, @NonNull String id) {
        return DynamicReflector.methods(type, includeNonPublic, includeStatic)
                .filter((field) -> field.getName().equals(id));
    }

    /**
     * Each segment is resolved in the declared type of the previous field, and the last field is
     * returned. Static fields are skipped and non-public ones are included. A missing segment, as
     * with an empty path, throws NoSuchFieldException naming it.
     */
    public static Field getField(Class<?> type, @NonNull String fieldPath) throws NoSuchFieldException {
        Field field = null;
        for (String fieldId : fieldPath.split(Pattern.quote(FieldPath.SEPARATOR))) {
            // Proxy subclasses don't declare the fields, so look them up in the proxied class
            if (type.getSimpleName().contains("Proxy$")) {
                type = type.getSuperclass();
            }
            field = DynamicReflector.findField(type, true, false, fieldId)
                    .orElseThrow(() -> new NoSuchFieldException(fieldId));
            // Because the declared type is used, fields that only a runtime subclass declares
            // cannot be reached.
            type = field.getType();
        }
        return field;
    }

    /**
     * getConstructor finds only a public no-argument constructor. An exception thrown inside the
     * constructor is unwrapped into Rethrowable, while reflection failures become
     * IllegalStateException.
     */
    public static <T> T newInstance(Class<T> type) {
        try {
            return type.getConstructor().newInstance();

        } catch (InvocationTargetException ex) {
            throw new Rethrowable(ex.getTargetException());
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException |
                 SecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static Object getFieldValue(Object obj, String fieldId) {
        return new FieldPath.Field(fieldId).getValue(obj);
    }

    public static void setFieldValue(Object obj, String fieldId, Object value) {
        new FieldPath.Field(fieldId).setValue(obj, value);
    }

    public static Object getFieldPathValue(Object obj, String fieldPath) {
        return FieldPath.parse(fieldPath).getValue(obj);
    }

    public static boolean setFieldPathValue(Object obj, String fieldPath, Object value) {
        return FieldPath.parse(fieldPath).setValue(obj, value);
    }

    /**
     * The boolean result of each entry is ignored, so the loop never stops early.
     */
    public static void setFieldPathValues(Object obj, @NonNull Map<String, Object> fieldPathValueMap) {
        for (Map.Entry<String, Object> entry : fieldPathValueMap.entrySet()) {
            DynamicReflector.setFieldPathValue(obj, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Only public, non-static, zero-argument getters not declared by Object are read, so getClass
     * is excluded. The key strips get or is and uncapitalizes, so getFirstName gives firstName.
     * fieldIds is applied before invocation, so unselected getters never run. Null values are
     * dropped, and on a duplicate key the first entry, from the most derived class, wins.
     */
    public static Map<String, Object> toMap(@NonNull Object obj, Set<String> fieldIds) {
        Predicate<String> predicate = (fieldIds != null) ? fieldIds::contains : (fieldId) -> true;
        return DynamicReflector.methods(obj.getClass(), false, false)
                .filter((method) -> {
                    return method.getParameterCount() == 0
                        && !method.getDeclaringClass().equals(Object.class)
                        && (method.getName().startsWith(DynamicReflector.GETTER_PREFIX)
                        || method.getName().startsWith(DynamicReflector.GETTER_BOOLEAN_PREFIX));
                })
                .map((method) -> {
                    // get is tested first, so a get name loses three characters and an is name
                    // loses two.
                    return new Pair<>(
                            Strings.uncapitalize(method.getName().substring((method.getName().startsWith(DynamicReflector.GETTER_PREFIX)) ? DynamicReflector.GETTER_PREFIX.length() : DynamicReflector.GETTER_BOOLEAN_PREFIX.length())),
                            method);
                }).filter((pair) -> predicate.test(pair.getFirstValue())) // Get only selected fields
                        .map(UnsafeFunction.toFunction((pair) -> {
                            return new Pair<>(
                                    pair.getFirstValue(),
                                    pair.getSecondValue().invoke(obj));
                        }))
                        .map(Result::get)
                        .filter((Pair<String, Object> pair) -> pair.getSecondValue() != null)
                        .collect(Collectors.toMap(Pair::getFirstValue, Pair::getSecondValue, (e1, e2) -> e1));
    }

    public static Map<String, Object> toMap(@NonNull Object obj) {
        return DynamicReflector.toMap(obj, null);
    }

    private DynamicReflector() {
    }
}
