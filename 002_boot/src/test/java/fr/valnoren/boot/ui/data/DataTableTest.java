/*
 * Tests the data components. A table makes one label per column and item, and the numeric pager
 * picks page buttons around the current page. A selection walks every page of its source, and a
 * poller lists the components it refreshes. Components are installed fresh before each test so
 * that ids and registries start empty.
 */
package fr.valnoren.boot.ui.data;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.data.source.InMemoryDataSource;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.UiTestComponents;
import fr.valnoren.boot.ui.display.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import lombok.Value;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataTableTest {

	@Value
	public static class Item implements Identifiable {
		String id;
		String name;
	}

	/**
	 * Items get ids 0 to count-1 and names item 0, item 1 and so on.
	 */
	private static List<Item> items(final int count) {
		return IntStream.range(0, count).mapToObj(i -> new Item(Integer.toString(i), "item " + i)).toList();
	}

	@BeforeEach
	void components() {
		UiTestComponents.install();
	}

	@Test
	void tableMakesACellPerColumnAndItem() {
		final DataTable<Item> table = new DataTable<>(new DataColumn("name", "Name"), new DataColumn("id", "Id"));
		table.setDataSource(new InMemoryDataSource<>(items(3)));
		table.bind(null);

		// Cell components are indexed by column first: [0] holds the name column for every item
		// and [1] holds the id column.
		assertThat(table.getHeaderCellComponents()).extracting(c -> ((Label) c).getValue()).containsExactly("Name", "Id");
		assertThat(table.getCellComponents()[0]).extracting(c -> ((Label) c).getValue()).containsExactly("item 0", "item 1", "item 2");
		assertThat(table.getCellComponents()[1]).extracting(c -> ((Label) c).getValue()).containsExactly("0", "1", "2");
	}

	@Test
	void pagerShowsTheButtonsAroundTheCurrentPage() {
		// For 95 items to give 10 pages, the pages must hold 10 items. Page 5 shows buttons 3 to
		// 7, two on each side, and pages 1 and 10 fall outside that window, hence the first and
		// last buttons.
		final NumericDataPager pager = new NumericDataPager(new InMemoryParameterContext());
		pager.getPageNumberParameter().setValue(5);
		pager.setDataSource(new InMemoryDataSource<>(items(95)));

		assertThat(pager.getPageCount()).isEqualTo(10);
		assertThat(pager.getPageNumbers()).containsExactly(3, 4, 5, 6, 7);
		assertThat(pager.hasFirstPageButton()).isTrue();
		assertThat(pager.hasLastPageButton()).isTrue();
	}

	@Test
	void selectionCoversEveryPageOfItsSource() {
		final List<Integer> fetchedPages = new ArrayList<>();
		// Records the page number on each getItems call, to show which pages the selection reads.
		final InMemoryDataSource<Item> source = new InMemoryDataSource<>(items(1000)) {
			@Override
			public List<Item> getItems() {
				fetchedPages.add(getPageNumber());
				return super.getItems();
			}
		};
		source.setPageSize(10);
		source.setPageNumber(3);
		final DataSelection<Item> selection = new DataSelection<>();

		// After selecting all 1000 items and unselecting one, 999 ids remain and select-all is
		// off. Three page reads are expected, and the source's page size and number must still be
		// 10 and 3 afterwards.
		selection.selectAllItems(source);
		selection.unselectItem("7");

		assertThat(selection.getItemIdSet()).hasSize(999).doesNotContain("7");
		assertThat(selection.isSelectAll()).isFalse();
		assertThat(fetchedPages).containsExactly(1, 2, 3);
		assertThat(source.getPageSize()).isEqualTo(10);
		assertThat(source.getPageNumber()).isEqualTo(3);
	}

	@Test
	void pollerRefreshesItsComponents() {
		final Component label = new Label("x");
		final DataPoller poller = new DataPoller(label);

		// The poller refreshes the label by its id every 15,000 ms by default, and deactivating it
		// also hides it.
		assertThat(poller.getUpdatedComponentIds()).containsExactly(label.getId());
		assertThat(poller.getPeriodMilliseconds()).isEqualTo(15_000);
		poller.setActive(false);
		assertThat(poller.isVisible()).isFalse();
	}
}
