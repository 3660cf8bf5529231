/*
 * Presents a ParameterSource as a read-only Map keyed by parameter name. No state is copied: every
 * query goes straight to the delegate, so the view reflects the delegate at the moment of each
 * call. Every mutating method throws UnsupportedOperationException.
 */
package fr.valnoren.boot.configuration;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ParameterSourceMapAdapter<T> implements Map<String, T>
{
    @NonNull private final ParameterSource<T> delegate;

    @Override
    public int size()
    {
        return this.delegate.getParameterNames().size();
    }

    @Override
    public boolean isEmpty()
    {
        return this.delegate.getParameterNames().isEmpty();
    }

    @Override
    public boolean containsKey(final Object key)
    {
        // Membership is judged only by the delegate's name set, so a name mapped to a null value
        // still counts as present.
        return this.delegate.getParameterNames().contains(key);
    }

    @Override
    public boolean containsValue(final Object value)
    {
        return this.delegate.getParameterValues().contains(value);
    }

    @Override
    public T get(final Object key)
    {
        // A key that is not a String throws ClassCastException here instead of returning null.
        return this.delegate.getParameterValue((String) key);
    }

    @Override
    public T put(final String key, final T value)
    {
        // The map is read-only: this method and remove, putAll and clear always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public T remove(final Object key)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(final Map<? extends String, ? extends T> m)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> keySet()
    {
        // Returns the delegate's own set, not a copy.
        return this.delegate.getParameterNames();
    }

    @Override
    public Collection<T> values()
    {
        return this.delegate.getParameterValues();
    }

    @Override
    public Set<Entry<String, T>> entrySet()
    {
        // Builds a new set on each call. Each entry fetches its value from the delegate when
        // getValue is called, not when the set is built.
        return this.delegate.getParameterNames().stream().map(parameterName -> new Entry<String, T>()
        {
            @Override
            public String getKey()
            {
                return parameterName;
            }

            @Override
            public T getValue()
            {
                return ParameterSourceMapAdapter.this.delegate.getParameterValue(parameterName);
            }

            @Override
            public T setValue(final T value)
            {
                throw new UnsupportedOperationException();
            }
        }).collect(Collectors.toSet());
    }
}
