package de.evbenia.tableview.entities;

/**
 * This is a simple bean for describing a line in the result path. For the current implementation only the path is required as a
 * variable.
 * 
 * 
 */
public class LineDescription {

	/**
	 * The path, which will be described by this line - the content of this variable in the result path.
	 */
	public String path = "";
	/**
	 * The editable flag. If this line should be editible or not (has impact if there is only a fixed relationship between source and
	 * line).
	 */
	public boolean isEditEnabled;
	/**
	 * The relationship to its source element. Default is unspecified.
	 */
	public String relEdit = "";
	/**
	 * The line color.
	 */
	public int[] lineColor;

	/**
	 * @return A string representation of the line color, i.e. in the format "r,g,b".
	 */
	public String getLineColorString() {

		// Requires lineColor to hold at least three entries; for example {255, 0, 0} gives
		// "255,0,0".
		return "" + lineColor[0] + "," + lineColor[1] + "," + lineColor[2];
	}

	/**
	 * This method will set the color from the given string information, if the the string conforms to the format, i.e. "r,g,b".
	 * 
	 * @param colorString - The string information for the line color. 
	 */
	public void setLineColorString(final String colorString) {
		// A null string leaves the current color untouched.
		if (colorString == null)
			return;
		String[] colors = colorString.split(",");
		// Fewer than three parts or a non-integer part (including surrounding spaces) throws
		// inside the try and keeps the previous color. Parts after the third are ignored and
		// values are not range-checked.
		try {
			lineColor = new int[] { Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]) };
		} catch (@SuppressWarnings("unused") Exception e) {
			// invalid color recognized, ignore
		}
	}
}
