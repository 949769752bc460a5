/*
 * Drives the FFCall SOAP client against local FederationServerStandIn servers. It reads what each
 * call sent through sent, which lists the RichObject:Param entries the server echoes into its
 * outcome. The tests cover every parameter kind and their order, replacing and refusing
 * conditions, faults from the server and from a bad URL, and a file sent as an attachment.
 */
package com.lanvebex.enovfederationclient.soap;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanvebex.enovfederationclient.stubs.FederationServerStandIn;

public class FFCallTest {
  static FederationServerStandIn server;
  static String url;

  @BeforeClass
  public static void start() throws Exception {
    // This server requires bob and secret as basic credentials.
    server = new FederationServerStandIn(0, "bob", "secret");
    url = "http://127.0.0.1:" + server.getPort() + "/ff/soap";
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  /** The "Name=Value" of each parameter the server received, in order. */
  static Vector sent(Document doc) {
    Vector v = new Vector();
    NodeList objs = doc.getElementsByTagName("RichObject:Param");
    for(int i = 0; i < objs.getLength(); i++) {
      Element o = (Element) objs.item(i);
      Element value = (Element) o.getElementsByTagName("RichAtt:Value").item(0);
      // An empty Value element has no child, so the entry ends with = and nothing after it.
      v.addElement(o.getElementsByTagName("RichAtt:Name").item(0).getFirstChild().getNodeValue() + "="
          + (value.getFirstChild() == null ? "" : value.getFirstChild().getNodeValue()));
    }
    return v;
  }

  @Test
  public void taskSendsEveryKindOfParameterInOrder() {
    FFCall call = new FFCall(url, "Employee", "Search");
    call.setUser("bob");
    call.setPassword("secret");
    call.addCondition("FirstName", FFCall.Equal, "JOHN");
    call.addCondition("Age", FFCall.GreaterThanEqual, "30");
    // The id is sent in mixed case, so abc-123 here and ABC-123 in setUUID both come out as
    // Abc-123.
    call.addCondition("abc-123", "Dept", FFCall.Like, "R%");
    call.setUUID("ABC-123", "u-1");
    // The colon in Emp:ID is sent as a dot, and an output carries no value.
    call.setOutput("Emp:ID");
    call.setInput("Name", "Ann");
    call.setInput("Count", new Long(7));
    call.setInput("Rate", new Float(1.5));
    call.setInput("Blob", "hi".getBytes());
    Vector list = new Vector();
    list.addElement("a");
    list.addElement("b");
    // A Vector input is sent as one Input entry per element, in order.
    call.setInput("List", list);
    // The third argument is put in front of the value with a colon, giving X:fast.
    call.setParam("Mode", "fast", "X");
    call.setContext("Project", "P1");
    assertTrue(call.getFaultString(), call.invoke());
    assertNull(call.getFaultCode());
    // Equal is sent as =, GreaterThanEqual as >= and Like as ~.
    assertEquals("[Cond:null=FirstName=JOHN, Cond:null=Age>=30, Cond:Abc-123=Dept~R%, UUID:Abc-123=u-1,"
        + " Output:Emp.ID=, Input:Name=Ann, Input:Count=7, Input:Rate=1.5, Input:Blob=aGk=, Input:List=a,"
        + " Input:List=b, Param:Mode=X:fast, Context:Project=P1]", sent(call.getDocument()).toString());
    // A task call shows as doTask with the object and task joined by a hyphen.
    assertTrue(call.getOutcome().contains("<Status Code=\"0\">doTask Employee-Search for bob</Status>"));
  }

  @Test
  public void conditionsAreReplacedClearedOrRefused() throws Exception {
    FederationServerStandIn open = new FederationServerStandIn(0, null, null);
    try {
      // The two-argument form makes a process call with no credentials, so the open server reports
      // anonymous.
      FFCall call = new FFCall("http://127.0.0.1:" + open.getPort() + "/ff/soap", "Hire");
      call.addCondition("Age", FFCall.LessThan, "20");
      call.addCondition("Name", FFCall.NotEqual, "X");
      assertTrue(call.setCondition("Age", FFCall.GreaterThan, "40"));
      // An unknown operator gives false.
      assertFalse(call.addCondition("Age", "CondXX", "1"));
      assertFalse(call.setCondition("Name", null, "1"));
      call.setUUID("u-1");
      // setUUID(null) and clearInput remove what was set before, so neither is sent.
      call.setUUID(null);
      call.setInput("Name", "Ann");
      call.clearInput("Name");
      assertTrue(call.invoke());
      // By the end the Name condition is gone too, and only the replaced Age condition, Age>40, is
      // sent.
      assertEquals("[Cond:null=Age>40]", sent(call.getDocument()).toString());
      assertTrue(call.getOutcome().contains("doProcess Hire for anonymous"));
    } finally {
      open.stop();
    }
  }

  @Test
  public void serverFaultAndLocalFailure() {
    // The wrong password makes the server answer with a client fault.
    FFCall call = new FFCall(url, "Hire", "bob", "wrong");
    assertFalse(call.invoke());
    assertEquals("SOAP-ENV:Client", call.getFaultCode());
    assertTrue(call.getFaultString().startsWith("Not authorized"));
    // After a fault there is neither an outcome nor a document.
    assertNull(call.getOutcome());
    assertNull(call.getDocument());

    // A URL the client cannot open fails before sending. The local fault code is env:Receiver, and
    // the fault string names the MalformedURLException.
    call.setURL("no-such-scheme://x");
    assertFalse(call.invoke());
    assertEquals("env:Receiver", call.getFaultCode());
    assertTrue(call.getFaultString().contains("MalformedURLException"));
  }

  @Test
  public void fileIsSentAsAttachmentAndReturned() {
    FFCall call = new FFCall(url, "Store", "bob", "secret");
    // The bytes 0 and 255 check that the attachment goes as binary and comes back unchanged.
    byte data[] = {0, 1, 2, (byte) 255, 10};
    assertTrue(call.setFile(data, "part.bin"));
    assertTrue(call.invoke());
    assertArrayEquals(data, call.getFile());
    // A request with an attachment gets a DATA group.
    assertTrue(call.getOutcome().contains("Type=\"DATA\""));
    assertTrue(call.setFile("text file", "notes.txt"));
    assertTrue(call.invoke());
    assertEquals("text file", new String(call.getFile()));
    // A file with no name is refused.
    assertFalse(call.setFile("x", null));
  }
}
