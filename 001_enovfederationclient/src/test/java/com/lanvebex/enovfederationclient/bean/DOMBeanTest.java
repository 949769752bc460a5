/*
 * Reads TableBeanTest's OUTCOME sample into a DOMBean. The sample has a default namespace and
 * RichAtt prefixes, and plain paths such as Group/Status still reach its elements.
 */
package com.lanvebex.enovfederationclient.bean;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class DOMBeanTest {

  @Test
  public void readsStatusCountAndValuesOfADefaultNamespaceOutcome() throws Exception {
    DOMBean bean = new DOMBean(new StringReader(TableBeanTest.OUTCOME));
    assertEquals("0", bean.getStatusCode());
    assertEquals("ok", bean.getStatusMsg());
    assertEquals(2, bean.getCount("Group"));
    assertEquals(0, bean.getCount("Missing"));
    assertEquals("ok", bean.getValue("Group/Status"));
    assertEquals("400", bean.getValue("//*[@Type='OBJ']/*[3]/*[2]"));
    assertEquals("OBJ", bean.getAttributes("Group").get("Type"));
    assertEquals("RichAtt:NO", bean.getChildNames("Group/*[2]").firstElement());
    assertTrue(bean.toXML().contains("<RichAtt:SYS>B</RichAtt:SYS>"));
  }
}
