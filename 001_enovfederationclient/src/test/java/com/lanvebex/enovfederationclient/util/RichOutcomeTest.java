/*
 * Walks an Outcome through RichOutcome, RichGroup and RichObject, and checks values, base64 data,
 * XSL output and saving to a file.
 */
package com.lanvebex.enovfederationclient.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class RichOutcomeTest {

  /**
   * Has no default namespace. The first Part repeats TAG and nests a Doc, the second Part has only
   * NO, and the third Part is empty.
   */
  static final String OUTCOME = "<Outcome xmlns:RichAtt=\"urn:a\" xmlns:RichObject=\"urn:o\">"
      + "<Group Name=\"Find\" Type=\"OBJ\"><Status Code=\"3\">three found</Status>"
      + "<RichObject:Part><RichAtt:NO>P1</RichAtt:NO><RichAtt:TAG>x</RichAtt:TAG><RichAtt:TAG>y</RichAtt:TAG>"
      + "<RichObject:Doc><RichAtt:NO>D1</RichAtt:NO></RichObject:Doc></RichObject:Part>"
      + "<RichObject:Part><RichAtt:NO>P2</RichAtt:NO></RichObject:Part>"
      + "<RichObject:Part/></Group></Outcome>";

  @Test
  public void walksOutcomeGroupAndObjects() throws Exception {
    RichGroup group = new RichOutcome(new StringReader(OUTCOME)).getGroup();
    assertEquals("Find", group.getName());
    assertEquals("OBJ", group.getType());
    assertEquals(3, group.getStatusCode());
    assertEquals("three found", group.getStatusMsg());
    // Three objects are reported, the empty third Part included.
    assertEquals(3, group.getSize());
    assertNull(group.getData());
    Vector objs = group.getObjects();
    assertEquals(3, objs.size());
    RichObject part = (RichObject) objs.elementAt(0);
    assertEquals("Part", part.getType());
    // getAttribute gives every value of a repeated attribute, in order, while getAttributes keeps
    // one value per name, here the last one, y.
    assertEquals("[x, y]", part.getAttribute("TAG").toString());
    Hashtable atts = part.getAttributes();
    assertEquals("P1", atts.get("NO"));
    assertEquals("y", atts.get("TAG"));
    // Nested objects come from their parent's getObjects. The Doc's NO is D1, separate from the
    // Part's P1.
    RichObject doc = (RichObject) part.getObjects().elementAt(0);
    assertEquals("Doc", doc.getType());
    assertEquals("D1", doc.getAttribute("NO").elementAt(0));
  }

  @Test
  public void dataGroupDecodesItsBase64() throws Exception {
    // A DATA group carries its bytes as base64 in Data, and getData gives them decoded.
    RichGroup group = new RichOutcome(new StringReader(
        "<Outcome><Group Name=\"Get\" Type=\"DATA\"><Status Code=\"0\"/><Data>aGVsbG8=</Data></Group></Outcome>")).getGroup();
    assertEquals("hello", new String(group.getData(), "US-ASCII"));
    // A DATA group reports size -1 and no objects. An empty Status gives an empty message, not
    // null.
    assertEquals(-1, group.getSize());
    assertNull(group.getObjects());
    assertEquals("", group.getStatusMsg());
  }

  @Test
  public void toXSLPassesParametersAndMissingFileGivesEmpty() throws Exception {
    File xsl = File.createTempFile("names", ".xsl");
    xsl.deleteOnExit();
    FileWriter w = new FileWriter(xsl);
    // Prints the text of each RichAtt:NO in document order, each followed by the sep parameter.
    // The prefix is bound to the same URI as in OUTCOME.
    w.write("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:param name=\"sep\"/>"
        + "<xsl:template match=\"/\"><xsl:for-each select=\"//RichAtt:NO\" xmlns:RichAtt=\"urn:a\">"
        + "<xsl:value-of select=\".\"/><xsl:value-of select=\"$sep\"/></xsl:for-each></xsl:template>"
        + "</xsl:stylesheet>");
    w.close();
    RichOutcome outcome = new RichOutcome(new StringReader(OUTCOME));
    Hashtable params = new Hashtable();
    params.put("sep", ";");
    // Document order gives P1, then the nested D1, then P2. The empty third Part has no NO.
    assertEquals("P1;D1;P2;", outcome.toXSL(xsl.getPath(), params));
    // With no parameters sep is empty, so the values run together.
    assertEquals("P1D1P2", outcome.toXSL(xsl.getPath()));
    assertEquals("P1;D1;P2;", outcome.getGroup().toXSL(xsl.getPath(), params));
    // Given a single RichObject, the transform sees only that Part and its Doc, so P2 is left out.
    assertEquals("P1;D1;", ((RichObject) outcome.getGroup().getObjects().elementAt(0)).toXSL(xsl.getPath(), params));
    // A stylesheet file that does not exist gives an empty string, not an exception.
    assertEquals("", outcome.toXSL(new File(xsl.getParentFile(), "none-such.xsl").getPath()));
  }

  @Test
  public void savesIndentedTextOnlyToAnExistingFile() throws Exception {
    File f = File.createTempFile("outcome", ".xml");
    f.deleteOnExit();
    RichOutcome outcome = new RichOutcome(new StringReader(OUTCOME));
    outcome.save(f);
    // The saved file reads back with all three objects.
    RichOutcome back = new RichOutcome(f);
    assertEquals(3, back.getGroup().getSize());
    assertTrue(outcome.toText().contains("\n"));
    f.delete();
    // Once the file is deleted, save does not create it again.
    outcome.save(f);
    assertFalse(f.exists());
  }
}
