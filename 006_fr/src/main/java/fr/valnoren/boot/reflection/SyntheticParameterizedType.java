/*
 * Describes a generic type built at run time from a raw type and its argument types. getTypeName
 * renders it in Java syntax and the owner type is always null. Lombok equality compares the raw
 * type and then the argument array element by element.
 */
package fr.valnoren.boot.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.StringJoiner;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * A synthetic {@link ParameterizedType}.
 */
@EqualsAndHashCode
final class SyntheticParameterizedType implements ParameterizedType {
    /**
     * Creates a new {@link SyntheticParameterizedType}.
     *
     * @param rawType The raw type.
     * @param typeArguments The type arguments.
     */
    public SyntheticParameterizedType(@NonNull Type rawType, @NonNull final Type... typeArguments) {
        this.rawType = rawType;
        this.actualTypeArguments = typeArguments;
    }

    @Override
    public String getTypeName() {
        final String rawTypeName = rawType.getTypeName();

        // With no arguments only the raw name is returned, so the result is java.util.List rather
        // than java.util.List<>.
        if (actualTypeArguments.length > 0) {
            final StringJoiner stringJoiner = new StringJoiner(", ", "<", ">");

            for (final Type argument : actualTypeArguments) {
                stringJoiner.add(argument.getTypeName());
            }

            // For raw type List with arguments String and Integer this yields
            // java.util.List<java.lang.String, java.lang.Integer>.
            return rawTypeName + stringJoiner;
        }
        else {
            return rawTypeName;
        }
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Getter
    private final Type rawType;

    @Getter
    private final Type[] actualTypeArguments;
}
