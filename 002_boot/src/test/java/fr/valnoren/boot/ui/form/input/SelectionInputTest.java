/*
 * Checks the selection inputs against an InMemoryDataSource. A SearchBox narrows its source to the
 * matching items. A SuggestionBox keeps a capped list of items that start with the typed text. A
 * CheckBoxGroup takes its value from a ValueChangeEvent that is read from JSON and then
 * dispatched. Components are installed before each test.
 */
package fr.valnoren.boot.ui.form.input;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.data.source.InMemoryDataSource;
import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.event.PostBackEvent;
import fr.valnoren.boot.ui.form.input.selection.CheckBoxGroup;
import fr.valnoren.boot.ui.form.input.selection.SearchBox;
import fr.valnoren.boot.ui.form.input.selection.SearchInput.SearchableField;
import fr.valnoren.boot.ui.form.input.selection.SuggestionBox;
import fr.valnoren.boot.serialization.JsonSerializer;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SelectionInputTest {

	@BeforeEach
	void components() {
		UiTestComponents.install();
	}

	@Test
	void searchBoxFiltersItsDataSource() {
		final InMemoryDataSource<String> source = new InMemoryDataSource<>(List.of("abc", "xab", "zzz"));
		final SearchBox<String> box = new SearchBox<>(new InMemoryParameterContext(), new SearchableField("this"));
		box.setDataSource(source);

		// The search filters the source itself. Items containing the text stay, in source order,
		// whether the match is at the start, as in abc, or inside, as in xab.
		assertThat(box.search("ab")).isTrue();
		assertThat(source.getItems()).containsExactly("abc", "xab");
		assertThat(box.getSearch()).isEqualTo("ab");
		// The SearchableField path given to the constructor is kept as it was passed.
		assertThat(box.getSearchableFields()).extracting(SearchableField::getPath).containsExactly("this");
	}

	@Test
	void suggestionBoxOffersTheFirstItemsStartingWithTheText() {
		final SuggestionBox<String> box = new SuggestionBox<>("city", null,
				new InMemoryDataSource<>(IntStream.range(0, 30).mapToObj(i -> "a" + i).toList()));

		// All thirty items start with a, yet only twenty come back, so the suggestions are capped
		// at twenty.
		assertThat(box.suggest("a")).isTrue();
		assertThat(box.getItems()).hasSize(20);
		assertThat(box.suggest("a2")).isTrue();
		// With a2, the eleven matches fit under the cap. They keep source order, so a2 (index 2)
		// comes ahead of a20 to a29.
		assertThat(box.getItems()).containsExactly("a2", "a20", "a21", "a22", "a23", "a24", "a25", "a26", "a27", "a28", "a29");
	}

	@Test
	void checkBoxGroupTakesThePostedItems() throws Exception {
		final CheckBoxGroup<String> group = new CheckBoxGroup<>("colors", "Colors", new InMemoryDataSource<>(List.of("red", "green", "blue")));

		// The posted ids include pink, which the data source lacks. The expected value drops it,
		// so only items of the source end up selected.
		new JsonSerializer().fromString("{\"@type\":\"ValueChangeEvent\",\"componentId\":\"colors\","
				+ "\"value\":{\"@type\":\"MultiSelectionInfo\",\"itemIds\":[\"red\",\"blue\",\"pink\"]}}", PostBackEvent.class).dispatch();

		assertThat(group.getValue()).isEqualTo(Set.of("red", "blue"));
	}
}
