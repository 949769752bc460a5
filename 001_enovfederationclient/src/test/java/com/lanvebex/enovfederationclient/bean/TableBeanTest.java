/*
 * Builds TableBean tables from an Outcome. Each Part becomes a row, and its RichAtt children
 * become columns named without their prefix. A Status code other than 0 turns the table into the
 * code and its message.
 */
package com.lanvebex.enovfederationclient.bean;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TableBeanTest {

  /**
   * A default namespace plus two prefixed ones, and one Group with Status code 0. It holds two
   * Parts, and the first Part's SPEED is empty.
   */
  static final String OUTCOME = "<Outcome xmlns=\"http://schemas.example/schemas/RichOutcome\""
      + " xmlns:RichAtt=\"urn:a\" xmlns:RichObject=\"urn:o\">"
      + "<Group Name=\"Q\" Type=\"OBJ\"><Status Code=\"0\">ok</Status>"
      + "<RichObject:Part><RichAtt:NO>1</RichAtt:NO><RichAtt:SPEED/><RichAtt:SYS>A</RichAtt:SYS></RichObject:Part>"
      + "<RichObject:Part><RichAtt:NO>2</RichAtt:NO><RichAtt:SPEED>400</RichAtt:SPEED><RichAtt:SYS>B</RichAtt:SYS></RichObject:Part>"
      + "</Group></Outcome>";

  @Test
  public void buildsRowsFromRichObjectsAndRendersHtml() throws Exception {
    TableBean bean = new TableBean(new StringReader(OUTCOME));
    // the empty SPEED cell keeps its column, so SYS stays third
    assertEquals(3, bean.getRow(0).size());
    // Row 0 is 1, empty, A, so column 2 is A. Row 1 is 2, 400, B, so column 1 is 400.
    assertEquals("A", bean.getCell(0, 2));
    assertEquals("400", bean.getCell(1, 1));
    assertEquals(new Vector(Arrays.asList(new String[] {"1", "2"})), bean.getColumn(0));
    bean.setDefaultTableProperties();
    String html = bean.toHTML();
    // The start is the fixed text the default properties give, then a header row of prefix-free
    // column names.
    assertTrue(html, html.startsWith("<TABLE  1  5 2 >\r\n<TR><TH>NO</TH><TH>SPEED</TH><TH>SYS</TH></TR>"));
    // The first HTML row has only two cells, because the empty SPEED value renders no TD even
    // though getRow(0) has three entries.
    assertTrue(html, html.contains("<TR><TD>1</TD><TD>A</TD></TR><TR><TD>2</TD><TD>400</TD><TD>B</TD></TR></TABLE>"));
  }

  @Test
  public void failingStatusReplacesTheTable() throws Exception {
    String xml = OUTCOME.replace("Code=\"0\">ok", "Code=\"12\">no such part");
    TableBean bean = new TableBean(new StringReader(xml));
    // Status code 12 leaves a single column: row 0 holds the code, row 1 the message, and there is
    // no row 2.
    assertEquals("12", bean.getCell(0, 0));
    assertEquals("no such part", bean.getCell(1, 0));
    assertNull(bean.getRow(2));
    assertEquals("12", bean.getStatusCode());
    // a Status with no message text
    bean = new TableBean(new StringReader(OUTCOME.replace("Code=\"0\">ok</Status>", "Code=\"12\"/>")));
    // A Status element with no text gives an empty string, not null, as the message cell.
    assertEquals("", bean.getCell(1, 0));
  }
}
