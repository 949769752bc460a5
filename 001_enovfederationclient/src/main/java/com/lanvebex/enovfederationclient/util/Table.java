/*
 * Collects string values into a grid of rows, cells and per-cell value lists, then renders the
 * grid as text, wrapping each piece in configurable prefix, suffix and separator strings that
 * default to HTML table tags. Callers build the grid through nextRow, nextCol and addData, which
 * keep a cursor on the current row and cell, and may add column and row headers. Rendering reads
 * every piece of markup from a property map keyed by the int constants. The private fields only
 * seed that map through initializeProperties, so changes after construction go through
 * setTableProperty. Static helpers pad strings and escape HTML, and two factory methods plus main
 * build and print sample tables.
 */
package com.lanvebex.enovfederationclient.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Table {

	/**
	 * Each element is a row Vector, whose elements are cell Vectors holding the String values
	 * added to that cell, in order.
	 */
	private Vector tableRows = null;
	/**
	 * Builder cursor: the row and cell that addData appends to; a null cell makes the next addData
	 * open a new one.
	 */
	private Vector currentRow = null;
	private Vector currentCol = null;
	private Vector colHeaders = null;
	private Vector rowHeaders = null;
	/**
	 * Length of the first row header, used by render to pad the blank corner cell above the row
	 * headers; set only when that first header is added.
	 */
	private int firstRowHdrSize = 0;

	/**
	 * Maps Integer keys from the constants below to the strings render actually reads;
	 * setTableProperty stores "" in place of null, so a key that was set never yields null.
	 */
	private Hashtable htProps = null;

	// Class variables used for initialization to provide default values.
	private String border = "";
	private String title = null;
	private String caption = null;
	private String footer = "";
	private String nullVal = "";

	private String preTitleText = "";
	private String postTitleText = "";
	private String preTableText = "<TABLE>";
	private String postTableText = "</TABLE>";
	private String preCaptionText = "";
	private String postCaptionText = "";
	private String preHdrText = "<TH>";
	private String sepHdrText = null;
	private String postHdrText = "</TH>";
	private String preFtrText = "";
	private String postFtrText = "";
	private String preRowText = "<TR>";
	private String sepRowText = "";
	private String postRowText = "</TR>";
	private String preColText = "<TD>";
	private String sepColText = "";
	private String postColText = "</TD>";
	private String preValText = "";
	private String sepValText = "";
	private String postValText = "";
	private String tableClass = "";
	private String tableTDClass = "";
	private String tableTRClass = "";
	private String tableWidth = "";
	private String tableCellspacing = "";
	private String tableCellpadding = "";

	////////////////////////// TABLE PROPERTY VARIABLES ////////////////////////

	public static final int PRE_CAPTION_TEXT = 1009;
	/**
	 * These keys index htProps, one per markup piece or table attribute; pass them to
	 * setTableProperty to override a piece after construction.
	 */
	public static final int PRE_COL_TEXT = 1010;
	public static final int PRE_FTR_TEXT = 1011;
	public static final int PRE_HDR_TEXT = 1012;
	public static final int PRE_TABLE_TEXT = 1013;
	public static final int PRE_TITLE_TEXT = 1014;
	public static final int PRE_VAL_TEXT = 1015;
	public static final int PRE_ROW_TEXT = 1030;

	public static final int POST_CAPTION_TEXT = 1001;
	public static final int POST_HDR_TEXT = 1002;
	public static final int POST_FTR_TEXT = 1003;
	public static final int POST_COL_TEXT = 1004;
	public static final int POST_ROW_TEXT = 1005;
	public static final int POST_TABLE_TEXT = 1006;
	public static final int POST_TITLE_TEXT = 1007;
	public static final int POST_VAL_TEXT = 1008;

	public static final int SEP_HDR_TEXT = 1016;
	public static final int SEP_COL_TEXT = 1031;
	public static final int SEP_ROW_TEXT = 1017;
	public static final int SEP_VAL_TEXT = 1018;

	public static final int TABLE_BORDER = 1019;
	public static final int TABLE_CAPTION = 1020;
	public static final int TABLE_CLASS = 1021;
	public static final int TABLE_FOOTER = 1022;
	public static final int TABLE_TITLE = 1023;
	public static final int TABLE_NULL_VALUE = 1024;
	public static final int TABLE_TD_CLASS = 1025;
	public static final int TABLE_TR_CLASS = 1026;
	public static final int TABLE_WIDTH = 1027;
	public static final int TABLE_CELLSPACING = 1028;
	public static final int TABLE_CELLPADDING = 1029;

	///////////////////////////////////////////////////////////////////////////

	// CONSTRUCTOR
	public Table() {
		// htProps must exist before initializeProperties runs, because that method fills it
		// through setTableProperty.
		tableRows = new Vector();
		colHeaders = new Vector();
		rowHeaders = new Vector();
		htProps = new Hashtable();

		initializeProperties();

	}

	/**
	 * Writes the title, the opening tag with its attributes, the caption, an optional header row,
	 * each data row and the closing tag, but only when at least one row exists; the footer is
	 * written even for an empty table. Markup is read from htProps at call time, so property
	 * changes between calls show in the next render.
	 */
	public String render() {
		Vector thisRow = null;
		Vector thisCol = null;
		String datum = null;
		String hdrPre = (String) htProps.get(new Integer(PRE_HDR_TEXT));
		String hdrPost = (String) htProps.get(new Integer(POST_HDR_TEXT));
		String preColText = (String) htProps.get(new Integer(PRE_COL_TEXT));
		String postColText = (String) htProps.get(new Integer(POST_COL_TEXT));
		String preRowText = (String) htProps.get(new Integer(PRE_ROW_TEXT));
		String postRowText = (String) htProps.get(new Integer(POST_ROW_TEXT));

		StringBuffer sbRet = new StringBuffer();

		// vColHdrs is drained by the header loop and vRowHdrs advances once per data row, so the
		// row header at index n pairs with data row n.
		Enumeration vColHdrs = getColHeaders();
		Enumeration vRowHdrs = getRowHeaders();
		boolean bHasCols = vColHdrs.hasMoreElements();
		boolean bHasRows = vRowHdrs.hasMoreElements();

		/////////////////////// START OF TABLE GENERATION /////////////////////

		if (tableRows != null && tableRows.size() > 0) {
			// The title, like the caption and footer below, is written only when its string is
			// non-empty.
			if (htProps.get(new Integer(TABLE_TITLE)) != null) {
				if (((String) htProps.get(new Integer(TABLE_TITLE))).length() > 0) {
					sbRet.append((String) htProps.get(new Integer(PRE_TITLE_TEXT)));
					sbRet.append((String) htProps.get(new Integer(TABLE_TITLE)));
					sbRet.append((String) htProps.get(new Integer(POST_TITLE_TEXT)));
				}
			}
			// Opening tag is reopened so the table attributes can be added before '>'
			StringBuffer name = new StringBuffer(((String) htProps
					.get(new Integer(PRE_TABLE_TEXT))).replace('>', ' '));
			// Each attribute gets a leading space even when empty, so the default "<TABLE>" comes
			// out as "<TABLE" plus six spaces and ">\r\n". Every '>' in the prefix is replaced, so
			// asciiChart's prefix ends in "cellpadding=5 \n" before the spaces and ">\r\n".
			name.append(" "
					+ htProps.get(new Integer(TABLE_BORDER)));
			name.append(" "
					+ htProps.get(new Integer(TABLE_CLASS)));
			name.append(" "
					+ htProps.get(new Integer(TABLE_CELLPADDING)));
			name.append(" "
					+ htProps.get(new Integer(TABLE_CELLSPACING)));
			name.append(" "
					+ htProps.get(new Integer(TABLE_WIDTH)));
			name.append(">\r\n");
			sbRet.append(name.toString());
			if (htProps.get(new Integer(TABLE_CAPTION)) != null) {
				if (((String) htProps.get(new Integer(TABLE_CAPTION))).length() > 0) {
					sbRet.append((String) htProps.get(new Integer(PRE_CAPTION_TEXT)));
					sbRet.append((String) htProps.get(new Integer(TABLE_CAPTION)));
					sbRet.append((String) htProps.get(new Integer(POST_CAPTION_TEXT)));
				}
			}
			// When row headers also exist, the header row starts with a blank corner cell of
			// firstRowHdrSize spaces; textTable's first row header is four characters, so its
			// corner is four spaces.
			if (bHasCols) {
				sbRet.append(preRowText);
				if (bHasRows) {
					sbRet.append(hdrPre + lpad("", firstRowHdrSize)
							+ hdrPost
							+ htProps.get(new Integer(SEP_COL_TEXT)));

				}
				while (vColHdrs.hasMoreElements()) {
					String sHdr = (String) vColHdrs.nextElement();
					sbRet.append(hdrPre + sHdr + hdrPost);
					// The separator goes only between headers, never after the last;
					// initializeProperties already stores the column separator under the header
					// key when no header separator is set.
					if (vColHdrs.hasMoreElements()) {
						sbRet
								.append((htProps
										.get(new Integer(SEP_HDR_TEXT)) == null) ? (String) htProps
										.get(new Integer(SEP_COL_TEXT))
										: (String) htProps
												.get(new Integer(SEP_HDR_TEXT)));
					}
				}
				// Following the header row with the row separator sets it off from the first data
				// row just as data rows are set off from each other.
				sbRet.append(postRowText);
				sbRet
						.append((String) htProps.get(new Integer(SEP_ROW_TEXT)));
			}

			for (int nRow = 0; nRow < tableRows.size(); nRow++) {
				thisRow = (Vector) tableRows.elementAt(nRow);
				// The separator precedes every row but the first, so nothing trails the last row.
				if (nRow > 0) {
					sbRet.append((String) htProps.get(new Integer(SEP_ROW_TEXT)));
				}
				sbRet.append(preRowText);
				// Row headers are used up in order; once they run out, the remaining rows start
				// directly with their cells.
				if (bHasRows && vRowHdrs.hasMoreElements()) {
					String sRowHdr = (String) vRowHdrs.nextElement();
					sbRet.append(hdrPre + sRowHdr + hdrPost
							+ htProps.get(new Integer(SEP_COL_TEXT)));
				}
				for (int nCol = 0; nCol < thisRow.size(); nCol++) {
					if (nCol > 0) {
						sbRet.append((String) htProps
								.get(new Integer(SEP_COL_TEXT)));
					}
					sbRet.append(preColText);
					thisCol = (Vector) thisRow.elementAt(nCol);
					// Per value: prefix, then the value separator for all but the first value,
					// then the value or the null placeholder, then the suffix. With the defaults a
					// cell holding "a" and "b" renders as "ab".
					for (int nData = 0; nData < thisCol.size(); nData++) {
						sbRet.append((String) htProps
								.get(new Integer(PRE_VAL_TEXT)));
						if (nData > 0) {
							sbRet.append((String) htProps
									.get(new Integer(SEP_VAL_TEXT)));
						}
						datum = (String) thisCol.elementAt(nData);
						sbRet.append((datum == null) ? (String) htProps
								.get(new Integer(TABLE_NULL_VALUE)) : datum);
						sbRet.append((String) htProps
								.get(new Integer(POST_VAL_TEXT)));
					}
					sbRet.append(postColText);
				}
				sbRet.append(postRowText);
			}
			sbRet.append((String) htProps.get(new Integer(POST_TABLE_TEXT)));
		}
		// Sits outside the row check, so a table with no rows renders as its footer alone.
		if (htProps.get(new Integer(TABLE_FOOTER)) != null) {
			if (((String) htProps.get(new Integer(TABLE_FOOTER))).length() > 0) {
				sbRet.append((String) htProps.get(new Integer(PRE_FTR_TEXT)));
				sbRet.append((String) htProps.get(new Integer(TABLE_FOOTER)));
				sbRet.append((String) htProps.get(new Integer(POST_FTR_TEXT)));
			}
		}
		thisCol = null;
		thisRow = null;
		return sbRet.toString();
	}

	/**
	 * Clearing the cell cursor makes the next addData open a cell in this new row rather than
	 * extend the previous row's last cell.
	 */
	public void nextRow() {
		currentRow = new Vector();
		currentCol = null;
		tableRows.addElement(currentRow);
	}

	/**
	 * Starts the first row itself when none exists yet; values added afterwards go to this cell
	 * until the next nextCol or nextRow.
	 */
	public void nextCol() {
		if (this.currentRow == null) {
			nextRow();
		}
		currentCol = new Vector();
		currentRow.addElement(currentCol);
	}

	/**
	 * Calling this twice without nextCol puts two values in one cell. On a fresh table it creates
	 * the first row and cell itself.
	 */
	public void addData(String data) {
		if (currentCol == null) {
			nextCol();
		}
		currentCol.addElement(data);
	}

	public void addColHeader(String value) {
		colHeaders.addElement(value);
	}

	public Enumeration getColHeaders() {
		return colHeaders.elements();
	}

	/**
	 * Only the first header's length is recorded; later headers of other lengths do not change the
	 * corner padding.
	 */
	public void addRowHeader(String value) {
		if (rowHeaders.size() == 0) {
			firstRowHdrSize = value.length();
		}
		rowHeaders.addElement(value);
	}

	public Enumeration getRowHeaders() {
		return rowHeaders.elements();
	}

	public int getRowCount() {
		return tableRows.size();
	}

	/**
	 * Returns the stored row Vector itself, not a copy, and null for any rowNum at or past the row
	 * count.
	 */
	public Vector getRow(int rowNum) {
		if (rowNum < getRowCount()) {
			return (Vector) (tableRows.elementAt(rowNum));
		} else {
			return null;
		}

	}

	/**
	 * Counts the cells of the first row only, since other rows may hold more or fewer; an empty
	 * table gives 0.
	 */
	public int getColumnCount() {
		Vector vRow = getRow(0);
		if (vRow == null) {
			return 0;
		}
		return vRow.size();
	}

	/**
	 * Takes the first value of cell colNum from each row, top down, and stops at the first row
	 * with too few cells, so rows below it are left out even if long enough. Rows with 3, 1 and 3
	 * cells and colNum 2 give one value.
	 */
	public Vector getColumn(int colNum) {
		Vector vCol = new Vector();
		Vector vRow = null;
		for (Enumeration e = tableRows.elements(); e.hasMoreElements();) {
			vRow = (Vector) e.nextElement();
			if (colNum < vRow.size()) {
				vCol.addElement(((Vector) vRow.elementAt(colNum))
						.elementAt(0));
			} else {
				break;
			}
		}
		return vCol;
	}

	/**
	 * Both indexes are bounds-checked and null comes back outside the grid; inside it only the
	 * cell's first value is returned, even if addData put more there.
	 */
	public String getCell(int rowNum, int colNum) {
		if (rowNum >= 0 && rowNum < tableRows.size() && colNum >= 0
				&& colNum < ((Vector) tableRows.elementAt(rowNum)).size()) {
			return (String) ((Vector) ((Vector) tableRows.elementAt(rowNum))
					.elementAt(colNum)).elementAt(0);
		}
		return null;
	}

	public static String lpad(String in, int size) {
		return lpad(in, size, ' ');
	}

	/**
	 * setLength fills size NUL characters, in is appended, the last size characters are kept and
	 * the NULs become filler. lpad("7", 4) gives "   7", a longer input is cut from the left so
	 * lpad("12345", 3) gives "345", and null gives size fillers.
	 */
	public static String lpad(String in, int size, char filler) {
		StringBuffer buff = new StringBuffer();
		buff.setLength(size);
		if (in != null) {
			buff.append(in);
		}
		return buff.toString().substring(buff.length() - size).replace('\0',
				filler);
	}

	public static String rpad(String in, int size) {
		return rpad(in, size, ' ');
	}

	/**
	 * Cuts the input or extends it with NULs to size, then turns the NULs into filler: rpad("ab",
	 * 4, '.') gives "ab.." and rpad("abcde", 3, '.') gives "abc".
	 */
	public static String rpad(String in, int size, char filler) {
		StringBuffer buff = new StringBuffer(in);
		buff.setLength(size);
		return buff.toString().replace('\0', filler);
	}

	/**
	 * Escapes only '<', '>' and '&'; quotes and every other character pass through unchanged. For
	 * "a<b" the result is "a&lt;b".
	 */
	public static final String encodeHtml(String data) {
		StringBuffer sb = new StringBuffer(data);
		String subst = null;
		for (int i = 0; i < sb.length(); i++) {
			subst = null;
			switch (sb.charAt(i)) {
			case '<':
				subst = "lt";
				break;
			case '>':
				subst = "gt";
				break;
			case '&':
				subst = "amp";
				break;
			}
			if (subst != null) {
				// The entity is built in place: the character becomes ';' and "&lt", "&gt" or
				// "&amp" is inserted before it.
				sb.setCharAt(i, ';');
				sb.insert(i, "&" + subst);
				// This puts i on the ';' and the loop increment steps past it; without the skip
				// the inserted '&' would be met next and escaped again, endlessly.
				i += (subst.length() + 1);
			}
		}
		subst = null;
		return sb.toString();
	}

	/**
	 * Fields are overridden first and initializeProperties runs again, because the constructor
	 * already loaded the defaults and render reads only htProps.
	 */
	public static Table textTable() {
		Table aTestTable = new Table();

		// TEXT ONLY PROPERTIES TO OVERRIDE POSITION:
		aTestTable.title = "Multiplication Table";
		aTestTable.footer = "cool.";

		aTestTable.preTitleText = "<center>";
		aTestTable.postTitleText = "</center>\n";

		aTestTable.preTableText = "<pre>\n";
		aTestTable.sepRowText = "--------------------------------------------------------------------------------\n";
		aTestTable.preRowText = "|";
		aTestTable.sepColText = "|";
		aTestTable.postRowText = "|\n";
		aTestTable.postTableText = "</pre>\n";

		aTestTable.initializeProperties();

		for (int i = 1; i <= 15; i++) {
			aTestTable.nextRow();
			for (int j = 1; j <= 15; j++) {
				aTestTable.nextCol();
				// Column headers are added during the first row only and row headers on each row's
				// first cell, so each is added once. Every value is padded to four characters, so
				// 3 times 5 becomes "  15".
				if (i == 1) {
					aTestTable.addColHeader(lpad(String.valueOf(j), 4));
				}
				if (j == 1) {
					aTestTable.addRowHeader(lpad(String.valueOf(i), 4));
				}
				aTestTable.addData(lpad(String.valueOf(i * j), 4));
			}
		}
		return aTestTable;
	}

	/**
	 * Lays out character codes 0 to 127 eight per row, giving 16 rows whose headers are each row's
	 * first code: 0, 8, up to 120.
	 */
	public static Table asciiChart() {
		Table aTestTable = new Table();
		byte[] testByte = { 0 };
		aTestTable.caption = "ASCII Chart";

		aTestTable.preTableText = "<table border=1 cellspacing=2 cellpadding=5>\n";
		aTestTable.preCaptionText = "  <caption>";
		aTestTable.postCaptionText = "</caption>\n";
		aTestTable.preRowText = "  <tr>";
		aTestTable.preHdrText = "<th>";
		aTestTable.postHdrText = "</th>";
		aTestTable.preColText = "<td>";
		aTestTable.postColText = "</td>";
		aTestTable.postRowText = "</tr>\n";
		aTestTable.postTableText = "</table>\n";

		aTestTable.initializeProperties();

		for (int nAsc = 0; nAsc < 128; nAsc++) {
			if (nAsc % 8 == 0) {
				aTestTable.nextRow();
				aTestTable.addRowHeader(String.valueOf(nAsc));
			}

			// Each code becomes a one-character String through the platform's default charset and
			// is escaped, so '<', '>' and '&' appear as entities in the HTML.
			testByte[0] = (byte) nAsc;
			aTestTable.nextCol();
			aTestTable.addData(Table.encodeHtml(new String(testByte)));
		}

		return aTestTable;
	}

	/**
	 * Overrides one markup piece or attribute for later renders; null is stored as "" so render
	 * can append values and call length() on them without null checks.
	 */
	public void setTableProperty(int pos, String data) {
		if (data != null)
			htProps.put(new Integer(pos), data);
		else
			htProps.put(new Integer(pos), "");
	}

	// loads this instance's properties from the field values

	private void initializeProperties() {

		setTableProperty(PRE_CAPTION_TEXT, (this.preCaptionText != null) ? this.preCaptionText
				: "");
		setTableProperty(PRE_COL_TEXT, (this.preColText != null) ? this.preColText
				: "");
		setTableProperty(PRE_FTR_TEXT, (this.preFtrText != null) ? this.preFtrText
				: "");
		setTableProperty(PRE_HDR_TEXT, (this.preHdrText != null) ? this.preHdrText
				: "");

		setTableProperty(PRE_ROW_TEXT, (this.preRowText != null) ? this.preRowText
				: "");
		setTableProperty(PRE_TABLE_TEXT, (this.preTableText != null) ? this.preTableText
				: "");
		setTableProperty(PRE_TITLE_TEXT, (this.preTitleText != null) ? this.preTitleText
				: "");
		setTableProperty(PRE_VAL_TEXT, (this.preValText != null) ? this.preValText
				: "");
		setTableProperty(POST_CAPTION_TEXT, (this.postCaptionText != null) ? this.postCaptionText
				: "");
		setTableProperty(POST_HDR_TEXT, (this.postHdrText != null) ? this.postHdrText
				: "");
		setTableProperty(POST_FTR_TEXT, (this.postFtrText != null) ? this.postFtrText
				: "");
		setTableProperty(POST_COL_TEXT, (this.postColText != null) ? this.postColText
				: "");
		setTableProperty(POST_ROW_TEXT, (this.postRowText != null) ? this.postRowText
				: "");
		setTableProperty(POST_TABLE_TEXT, (this.postTableText != null) ? this.postTableText
				: "");
		setTableProperty(POST_TITLE_TEXT, (this.postTitleText != null) ? this.postTitleText
				: "");
		setTableProperty(POST_VAL_TEXT, (this.postValText != null) ? this.postValText
				: "");
		// With no header separator set, headers are joined by the column separator, the same way
		// data cells are.
		setTableProperty(SEP_HDR_TEXT, (this.sepHdrText != null) ? this.sepHdrText
				: (this.sepColText != null) ? this.sepColText : "");
		setTableProperty(SEP_COL_TEXT, (this.sepColText != null) ? this.sepColText
				: "");
		setTableProperty(SEP_ROW_TEXT, (this.sepRowText != null) ? this.sepRowText
				: "");
		setTableProperty(SEP_VAL_TEXT, (this.sepValText != null) ? this.sepValText
				: "");
		setTableProperty(TABLE_BORDER, (this.border != null) ? this.border : "");
		setTableProperty(TABLE_CAPTION, (this.caption != null) ? this.caption
				: "");
		setTableProperty(TABLE_CLASS, (this.tableClass != null) ? this.tableClass
				: "");
		setTableProperty(TABLE_FOOTER, (this.footer != null) ? this.footer : "");
		setTableProperty(TABLE_TITLE, (this.title != null) ? this.title : "");
		setTableProperty(TABLE_NULL_VALUE, (this.nullVal != null) ? this.nullVal
				: "");
		setTableProperty(TABLE_TD_CLASS, (this.tableTDClass != null) ? this.tableTDClass
				: "");
		setTableProperty(TABLE_TR_CLASS, (this.tableTRClass != null) ? this.tableTRClass
				: "");
		setTableProperty(TABLE_WIDTH, (this.tableWidth != null) ? this.tableWidth
				: "");
		setTableProperty(TABLE_CELLSPACING,
				(this.tableCellspacing != null) ? this.tableCellspacing : "");
		setTableProperty(TABLE_CELLPADDING,
				(this.tableCellpadding != null) ? this.tableCellpadding : "");

	}

	/**
	 * Renders and prints both sample tables.
	 */
	public static void main(String[] args) {
		System.out.println("Test Text Table:");
		System.out.println(Table.textTable().render());
		System.out.println("Test Ascii Chart:");
		System.out.println(Table.asciiChart().render());
	}

}
