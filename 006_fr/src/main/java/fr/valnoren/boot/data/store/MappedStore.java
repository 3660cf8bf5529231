/*
 * Exposes a store of one type as a store of another type, converting with the read mapper on every
 * get and with the write mapper on every set; no value is held here.
 */
package fr.valnoren.boot.data.store;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MappedStore<T1, T2> implements Store<T2> {
    @NonNull
    private final Store<T1> delegate;
    @NonNull
    private final Function<T1, T2> readMapper;
    @NonNull
    private final Function<T2, T1> writeMapper;

    @Override
    public T2 getValue() {
        return readMapper.apply(delegate.getValue());
    }

    @Override
    public void setValue(T2 value) {
        delegate.setValue(writeMapper.apply(value));
    }
}
