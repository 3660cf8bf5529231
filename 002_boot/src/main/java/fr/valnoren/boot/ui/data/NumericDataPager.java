package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.configuration.ParameterContext;

import java.util.List;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Pager allowing to select the page to display by clicking on numeric buttons.
 * The only buttons added are those around the currently selected page.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NumericDataPager extends DataPager {

	/**
	 * Default button count.
	 */
	public static final int DEFAULT_BUTTON_COUNT = 5;

	private int buttonCount;

	@Getter(AccessLevel.NONE)
	private boolean firstLastPageButtons;

	public boolean hasPreviousPageButton() {
		// Worked example with 5 buttons (half = 2): page 4 shows pages 2..6, so page 1 is hidden
		// and a previous button is needed. Page 3 shows pages 1..5, so no previous button is
		// needed.
		return getPageCount() > this.buttonCount && getPageNumber() > (buttonCount / 2) + 1;
	}

	public boolean hasNextPageButton() {
		// Mirrors the previous-button rule. With 10 pages and 5 buttons, page 7 shows pages 5..9
		// and needs a next button; page 8 shows pages 6..10 and does not.
		return this.getPageCount() > this.buttonCount && this.getPageCount() - this.getPageNumber() > (buttonCount / 2);
	}

	public boolean hasFirstLastPageButtons() {
		return this.firstLastPageButtons;
	}

	public boolean hasFirstPageButton() {
		return this.firstLastPageButtons && hasPreviousPageButton();
	}

	public boolean hasLastPageButton() {
		return this.firstLastPageButtons && hasNextPageButton();
	}

	/**
	 * Returns up to buttonCount consecutive 1-based page numbers, kept within 1..pageCount.
	 * Examples with 5 buttons and 10 pages: page 2 gives 1..5, page 5 gives 3..7, page 9 gives
	 * 6..10.
	 */
	public List<Integer> getPageNumbers() {
		int pageCount = getPageCount();
		final int pageNumber = this.getPageNumber();
		final int halfButtonCount = buttonCount / 2;
		final int start = Math.max(pageNumber - (pageNumber <= halfButtonCount ? buttonCount
				: pageCount - pageNumber < halfButtonCount ? (buttonCount - (pageCount - pageNumber) - 1) : halfButtonCount), 1);
		final int end = Math.min(pageNumber + (pageNumber <= halfButtonCount ? (buttonCount - pageNumber) : halfButtonCount), this.getPageCount());
		return IntStream.range(start, end + 1).mapToObj(i -> Integer.valueOf(i)).toList();
	}

	/**
	 * Constructor is specifying a context parameter supplier, an ID, the number of
	 * items per page and the number of displayed buttons.
	 * 
	 * @param parameterContext         the context parameter supplier
	 * @param id                       the ID
	 * @param itemCountPerPage         the number of items per page
	 * @param buttonCount              the number of displayed buttons
	 */
	public NumericDataPager(ParameterContext parameterContext, String id, int itemCountPerPage, int buttonCount) {
		super(parameterContext, id, itemCountPerPage);
		// An even count is raised by one, for example 4 becomes 5, so the current page can sit
		// between equal numbers of buttons.
		this.buttonCount = buttonCount % 2 == 0 ? buttonCount + 1 : buttonCount;
		this.firstLastPageButtons = true;
	}

	/**
	 * Constructor specifying a context parameter supplier.
	 * 
	 * @param parameterContext the context parameter supplier
	 */
	public NumericDataPager(ParameterContext parameterContext) {
		this(parameterContext, DEFAULT_ID, DEFAULT_PAGE_SIZE, DEFAULT_BUTTON_COUNT);
	}
}
