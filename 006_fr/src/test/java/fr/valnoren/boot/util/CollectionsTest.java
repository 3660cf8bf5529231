/*
 * Tests list helpers, multi-value maps that keep insertion order, chunked iteration, regex
 * replacement through a callback on each match, and a getter that falls back to a default when the
 * call fails.
 */
package fr.valnoren.boot.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void listsMapsSetsStreamsAndPatterns() {
        assertThat(Lists.concat(Lists.of(1), Lists.addLast(Lists.of(2), 3))).containsExactly(1, 2, 3);

        final MultiValueMap<String, String> map = new MultiValueLinkedHashMap<>();
        map.add("k", "1");
        map.addAll("k", List.of("2"));
        map.add("j", "3");
        assertThat(map.flatEntries().map(e -> e.getKey() + e.getValue())).containsExactly("k1", "k2", "j3");
        // Only the first value of each key is kept.
        assertThat(map.toSingleValueMap()).isEqualTo(Map.of("k", "1", "j", "3"));
        assertThat(MultiValueMap.of("a", 1, "b", 2).getFirst("b")).isEqualTo(2);
        // Each copy gets its own value lists, so adding to a copy leaves the k entry of map
        // holding just 1 and 2.
        new MultiValueHashMap<>(map).add("k", "4");
        new MultiValueLinkedHashMap<>(map).add("k", "5");
        assertThat(map.get("k")).containsExactly("1", "2");

        // Five items taken in chunks of two leave a short last chunk holding only 5.
        assertThat(new PartitionedIterator<>(List.of(1, 2, 3, 4, 5).iterator(), 2)).toIterable()
                .containsExactly(List.of(1, 2), List.of(3, 4), List.of(5));
        assertThat(Patterns.replaceAll("\\d+", "a1b22", m -> "#")).isEqualTo("a#b#");
        assertThat(ObjectPaths.getOrDefault(() -> ((String) null).length(), -1)).isEqualTo(-1);
    }

}
