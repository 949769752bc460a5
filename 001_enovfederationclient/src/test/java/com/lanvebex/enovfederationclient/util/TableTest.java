/*
 * Checks Table rendering with every property string set, cell lookup, and the static samples and
 * padding helpers.
 */
package com.lanvebex.enovfederationclient.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class TableTest {

  @Test
  public void rendersWithPropertyStrings() {
    Table t = new Table();
    t.setTableProperty(Table.PRE_TABLE_TEXT, "[");
    t.setTableProperty(Table.POST_TABLE_TEXT, "]");
    t.setTableProperty(Table.PRE_ROW_TEXT, "(");
    t.setTableProperty(Table.POST_ROW_TEXT, ")");
    t.setTableProperty(Table.SEP_COL_TEXT, ",");
    t.setTableProperty(Table.SEP_VAL_TEXT, "+");
    t.setTableProperty(Table.TABLE_TITLE, "T");
    t.addColHeader("a");
    t.addColHeader("b");
    t.nextRow();
    t.addData("1");
    t.addData("2");
    t.nextCol();
    t.addData("3");
    t.nextRow();
    t.addData("4");
    // The title comes before the pre-table text. Several addData calls share one cell, joined by
    // the value separator. Only row cells are split by the column separator, and the header cells
    // are not.
    assertEquals("T[     >\r\n(<TH>a</TH><TH>b</TH>)(<TD>1+2</TD>,<TD>3</TD>)(<TD>4</TD>)]",
        t.render());
    // The cell that renders as 1+2 gives just its first value, 1.
    assertEquals("1", t.getCell(0, 0));
    // The second row holds only 4, so it has no column 1.
    assertNull(t.getCell(1, 1));
    assertEquals(2, t.getColumnCount());
  }

  @Test
  public void samplesAndPadding() {
    assertTrue(Table.textTable().render().contains("|<TD> 225</TD>|"));
    assertTrue(Table.asciiChart().render().contains("<td>&lt;</td>"));
    assertEquals("   7", Table.lpad("7", 4));
    // lpad keeps the rightmost characters when the text is wider than the width, so 12345 at width
    // 3 gives 345.
    assertEquals("345", Table.lpad("12345", 3));
    assertEquals("ab  ", Table.rpad("ab", 4));
    // Every <, & and > is escaped, repeated ones included.
    assertEquals("&lt;&lt;a&amp;&amp;b&gt;&gt;", Table.encodeHtml("<<a&&b>>"));
  }
}
