/*
 * Merges several parameter sources into one. Its names are the union of every delegate's names. A
 * lookup asks the delegates in list order and returns the first non-null value, so an earlier
 * delegate wins over a later one.
 */
package fr.valnoren.boot.configuration;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class CombinedParameterSource<T> implements ParameterSource<T>
{
    @NonNull private final List<? extends ParameterSource<T>> delegates;

    @SafeVarargs
    public CombinedParameterSource(final ParameterSource<T>... delegates)
    {
        // List.of throws NullPointerException if any delegate in the array is null.
        this(List.of(delegates));
    }

    @Override
    public Set<String> getParameterNames()
    {
        return delegates.stream().map(ParameterSource::getParameterNames).flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    @Override
    public T getParameterValue(final String name, final Type type)
    {
        for (final var delegate : delegates)
        {
            final var value = delegate.getParameterValue(name, type);

            // A null result counts as "not found here", so a delegate cannot hide a later
            // delegate's value by returning null.
            if (value != null)
            {
                return value;
            }
        }

        return null;
    }
}
