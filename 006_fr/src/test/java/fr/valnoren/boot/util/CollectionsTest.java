package fr.valnoren.boot.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void listsMapsSetsStreamsAndPatterns() {
        assertThat(Lists.concat(Lists.of(1), Lists.addLast(Lists.of(2), 3))).containsExactly(1, 2, 3);
        assertThat(Maps.of("b", 1, "a", 2, "c", 3).keySet()).containsExactly("b", "a", "c");
        assertThat(Maps.transpose(Maps.ofEntries(Maps.entry("x", 1), Maps.entry("y", 1)))).isEqualTo(Map.of(1, "x"));
        assertThat(Sets.union(Sets.of("b", "a"), Sets.of("a", "c"))).containsExactly("b", "a", "c");

        final MultiValueMap<String, String> map = new MultiValueLinkedHashMap<>();
        map.add("k", "1");
        map.addAll("k", List.of("2"));
        map.add("j", "3");
        assertThat(map.flatEntries().map(e -> e.getKey() + e.getValue())).containsExactly("k1", "k2", "j3");
        assertThat(map.toSingledValueMap()).isEqualTo(Map.of("k", "1", "j", "3"));
        assertThat(MultiValueMap.of("a", 1, "b", 2).getFirst("b")).isEqualTo(2);

        assertThat(Streams.of(new PartitionedIterator<>(List.of(1, 2, 3, 4, 5).iterator(), 2)))
                .containsExactly(List.of(1, 2), List.of(3, 4), List.of(5));
        assertThat(Streams.iterate(1, i -> i < 20, i -> i * 3)).containsExactly(1, 3, 9);
        assertThat(Patterns.replaceAll("\\d+", "a1b22", m -> "#")).isEqualTo("a#b#");
        assertThat(ObjectPaths.getOrDefault(() -> ((String) null).length(), -1)).isEqualTo(-1);
    }

    @Test
    void zipRejectsUnevenListsUnlessLenient() {
        assertThat(Maps.zip(List.of("a", "b"), List.of(1), true)).isEqualTo(Map.of("a", 1));
        assertThatThrownBy(() -> Maps.zip(List.of("a", "b"), List.of(1), false)).isInstanceOf(IllegalArgumentException.class);
    }

}
