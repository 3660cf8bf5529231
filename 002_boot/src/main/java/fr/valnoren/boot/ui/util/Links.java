package fr.valnoren.boot.ui.util;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.configuration.ObservableParameterContext;
import fr.valnoren.boot.configuration.ParameterSource;
import fr.valnoren.boot.serialization.TextualSerializer;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Utility methods to manipulate links the HTTP requests.
 */
@UtilityClass
public class Links {
    /**
     * @return the serializer to transform the URL parameters in objects
     */
    public static TextualSerializer getSerializer() {
        // The bean is looked up by name on every call.
        return Component.get("parameterSerializer", TextualSerializer.class);
    }

    /**
     * Creates a parameter source from an HTTP query string extracted from a request.
     *
     * @param parameterMap query string in which the parameter values are extracted into a map indexed by the parameter names
     * @return the parameter source
     */
    public static ParameterSource toParameterSource(@NonNull MultiValueMap<String, String> parameterMap) {
        // The serializer is looked up once, when the source is created, and is reused for every
        // parameter read.
        TextualSerializer serializer = getSerializer();

        return new ParameterSource() {
            @Override
            public <T> T getParameterValue(@NonNull String name, @NonNull Class<T> type, T defaultValue) {
                List<String> values = parameterMap.get(name);

                // A missing parameter, or one with no values, yields the given default value.
                if (values == null || values.isEmpty()) return defaultValue;

                // A single value is converted directly unless the requested type is Iterable, and a
                // type that cannot hold a list takes the first value.
                if (values.size() == 1 && !Iterable.class.isAssignableFrom(type) || !type.isAssignableFrom(List.class))
                    return serializer.tryFromString(values.get(0), type).get();

                // Several values produce a list of elements converted as Object, as the element type
                // is not known. The cast to T is unchecked.
                return (T) values.stream().map(value -> serializer.tryFromString(value, Object.class).get()).toList();
            }
        };
    }

    /**
     * Transforms the parameters of a parameter source to a HTTP query string.
     *
     * @param parameterContext the observable parameter context. The getted values must be usable in a HTTP link
     * @return a URL parameter map indexed by the parameter names
     */
    public static MultiValueMap<String, String> toParameterMap(@NonNull ObservableParameterContext parameterContext) {
        MultiValueMap<String, String> parameterMap = new MultiValueLinkedHashMap<>();

        Set<String> parameterNames = parameterContext.getParameterNames();

        // With no parameter names, the serializer is never looked up and an empty map is returned.
        if (!parameterNames.isEmpty()) {
            TextualSerializer serializer = Component.get("parameterSerializer", TextualSerializer.class);

            for (String parameterName : parameterNames) {
                Object parameterValue = parameterContext.getParameterValue(parameterName, Object.class);

                // A null value is left out, so that parameter does not appear in the map at all.
                if (parameterValue == null) continue;

                // An Iterable value is flattened into repeated entries under the same name, in
                // iteration order. For example, [1, 2] for "a" gives a=1 and a=2. An empty
                // Iterable adds nothing.
                if (parameterValue instanceof Iterable) {
                    for (Object value : (Iterable<?>) parameterValue)
                        parameterMap.add(parameterName, serializer.tryToString(value).get());
                } else {
                    parameterMap.add(parameterName, serializer.tryToString(parameterValue).get());
                }
            }
        }

        return parameterMap;
    }
}
