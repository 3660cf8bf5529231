package fr.valnoren.boot.util;

import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers that build sequential streams from iterables and iterators, and collect them back.
 */
@UtilityClass
public class Streams {

    @SuppressWarnings("unchecked")
    public static <T> Stream<T> of(@NonNull final Iterable<? extends T> iterable) {
        // Sequential, and as lazy as the iterable's own spliterator. The elements are only read,
        // so a subtype's iterable can serve as an iterable of T.
        return StreamSupport.stream((Spliterator<T>) iterable.spliterator(), false);
    }

    public static <T> Stream<T> of(@NonNull final Iterator<? extends T> iterator) {
        // The iterator is consumed as the stream is; it must not be used elsewhere afterwards.
        return StreamSupport.stream(Spliterators.<T>spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
    }

    public static <T> List<T> toList(@NonNull final Stream<? extends T> stream) {
        // A new modifiable list in encounter order.
        return stream.collect(Collectors.toList());
    }

    public static <T> Iterable<T> toIterable(@NonNull final Stream<T> stream) {
        // Single use: the stream can be iterated only once.
        return stream::iterator;
    }

    public static <T> Stream<T> iterate(final T seed, @NonNull final Predicate<? super T> hasNext,
            @NonNull final UnaryOperator<T> next) {
        // Same as the JDK form: hasNext is tested on the seed too, and next is only called after an
        // element has been emitted.
        return Stream.iterate(seed, hasNext, next);
    }

}
