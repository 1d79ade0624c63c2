package de.evbenia.tableview.entities;

/**
 * A simple bean for describing a headline element in the description.
 * 
 * 
 */
public class HeadlineDescription {

	/**
	 * The initial width of each headline element.
	 */
	public static final int INITIAL_WIDTH = 100;

	/**
	 * The title of the headline element.
	 */
	public String title = "";
	/**
	 * The width of the headline element. Default is INITIAL_WIDTH.
	 */
	public int width = INITIAL_WIDTH;
	/**
	 * The unique integer identifier for this headline element. Default is 0.
	 */
	public int id;
	/**
	 * If this headline element should be fix or not. Default is false.
	 */
	public boolean fix;
	/**
	 * If this headline element should be expansive or not. Default is false.
	 */
	public boolean expand;

	
	/**
	 * Only the title and width are shown, e.g. a title "Total" with default width gives
	 * "HeadlineDescription Total', 100)".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("HeadlineDescription ");
		builder.append(title);
		builder.append("', ");
		builder.append(width);
		builder.append(")");
		return builder.toString();
	}
}
