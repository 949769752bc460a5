/*
 * Runs the JSP tag handlers in Spring's mock page context against a FederationServerStandIn on a
 * free local port. FFCallTag sends a call, and nested FFInput, FFParam, FFContext, FFCondition and
 * FFOutput tags add to it through their parent. The outcome is either written to the page or
 * stored under an output name, and FFXMLDumpTag and FFXSLTag then read the stored one. FFMetaTag
 * fetches a schema or WSDL. A tag takes its URL directly or as the name of a system property that
 * holds it.
 */
package com.lanvebex.enovfederationclient.jsptags;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.lanvebex.enovfederationclient.stubs.FederationServerStandIn;

/** Drives the tag handlers as a JSP container does, against the stand-in. */
public class TagsTest {
  /**
   * One server for the whole class, started and stopped once.
   */
  static FederationServerStandIn server;
  static String url;
  static String xsl;
  MockHttpServletRequest request;
  MockHttpServletResponse response;
  MockPageContext page;

  @BeforeClass
  public static void start() throws Exception {
    // No user is set, so every caller is accepted and answers name the basic user or anonymous.
    server = new FederationServerStandIn(0, null, null);
    url = "http://127.0.0.1:" + server.getPort() + "/ff/soap";
    // Tags given test.ff.url as their URL look it up through this system property.
    System.setProperty("test.ff.url", url);
    File f = File.createTempFile("list", ".xsl");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    // Prints the title parameter (none by default) and a colon. Then, for each leaf element, it
    // prints the leaf's text and its name attribute inside brackets.
    w.write("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:param name=\"title\" select=\"'none'\"/>"
        + "<xsl:template match=\"*[not(parent::*)]\"><xsl:value-of select=\"$title\"/>:"
        + "<xsl:for-each select=\"descendant-or-self::*[not(*)]\">[<xsl:value-of select=\".\"/>"
        + "<xsl:value-of select=\"@name\"/>]</xsl:for-each></xsl:template></xsl:stylesheet>");
    w.close();
    // Drops the four characters of .xsl, because the tags add the extension themselves, as the
    // not-found message below shows.
    xsl = f.getPath().substring(0, f.getPath().length() - 4);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  @Before
  public void newPage() {
    // A fresh request, response and page for each test, so output and attributes do not leak
    // between tests.
    request = new MockHttpServletRequest();
    response = new MockHttpServletResponse();
    page = new MockPageContext(new MockServletContext(), request, response);
  }

  /** What the page wrote so far. */
  String written() throws Exception {
    // Flushing the page writer moves its buffered text into the mock response.
    page.getOut().flush();
    return response.getContentAsString();
  }

  /** Runs a tag with an empty body the way a container does, returning its doEndTag result. */
  int run(TagSupport tag, Tag parent) throws JspException {
    tag.setPageContext(page);
    // The parent must be set so the nested tag can reach the enclosing call or transform tag.
    tag.setParent(parent);
    tag.doStartTag();
    return tag.doEndTag();
  }

  FFCallTag startCall(String process, String output) throws JspException {
    FFCallTag call = new FFCallTag();
    call.setPageContext(page);
    call.setUrl("test.ff.url");
    call.setProcess(process);
    call.setUsername("bob");
    call.setPassword("secret");
    call.setOutput(output);
    // The call asks for its body, which holds the nested tags, before doEndTag sends it.
    assertEquals(BodyTagSupport.EVAL_BODY_TAG, call.doStartTag());
    return call;
  }

  static FFInputTag input(String name, String value, String type) throws JspException {
    FFInputTag tag = new FFInputTag();
    tag.setName(name);
    tag.setValue(value);
    tag.setType(type);
    return tag;
  }

  static FFParamTag param(String name, String value) {
    FFParamTag tag = new FFParamTag();
    tag.setName(name);
    tag.setValue(value);
    return tag;
  }

  @Test
  public void callWithNestedTagsWritesTheOutcome() throws Exception {
    // A BIN input names a request attribute that holds the bytes. The server echoes them as
    // base64, so hi comes back as aGk=.
    request.setAttribute("upload", "hi".getBytes());
    FFCallTag call = new FFCallTag();
    call.setPageContext(page);
    call.setUrl("test.ff.url");
    call.setTask("Employee-Find");
    call.setUsername("bob");
    call.setPassword("secret");
    call.doStartTag();
    run(input("Name", "Ann", "STR"), call);
    run(input("Count", "3", "INT"), call);
    run(input("Rate", "1.5", "NUM"), call);
    run(input("Blob", "upload", "BIN"), call);
    // The colon in a parameter name comes back as a dot, so a:b is sent as a.b.
    run(param("a:b", "v"), call);
    FFContextTag context = new FFContextTag();
    context.setName("Project");
    // A context with no value is sent empty, so the echoed Value element closes at once.
    run(context, call);
    FFConditionTag cond = new FFConditionTag();
    cond.setName("Age");
    cond.setValue("30");
    cond.setOperator("GE");
    // GE is sent inside the value as >=, and a condition with no id goes under the name Cond:null.
    run(cond, call);
    FFOutputTag out = new FFOutputTag();
    out.setName("EmpID");
    run(out, call);
    // With no output name, the call writes the outcome itself as text/xml and ends the page with
    // SKIP_PAGE.
    assertEquals(Tag.SKIP_PAGE, call.doEndTag());
    assertEquals("text/xml", response.getContentType());
    String xml = written();
    assertTrue(xml, xml.startsWith("<Outcome"));
    assertTrue(xml.contains("doTask Employee-Find for bob"));
    String[] sent = {"Input:Name</RichAtt:Name><RichAtt:Value>Ann", "Input:Count</RichAtt:Name><RichAtt:Value>3",
        "Input:Rate</RichAtt:Name><RichAtt:Value>1.5", "Input:Blob</RichAtt:Name><RichAtt:Value>aGk=",
        "Param:a.b</RichAtt:Name><RichAtt:Value>v", "Context:Project</RichAtt:Name><RichAtt:Value><",
        "Cond:null</RichAtt:Name><RichAtt:Value>Age&gt;=30", "Output:EmpID"};
    // Each fragment is searched from where the last one was found, which checks the order as well
    // as the presence. All of them must come after the opening Outcome tag.
    int at = 0;
    for(int i = 0; i < sent.length; i++) {
      at = xml.indexOf(sent[i], at);
      assertTrue(sent[i], at > 0);
    }
  }

  @Test
  public void storedOutcomeIsDumpedAndTransformed() throws Exception {
    FFCallTag call = startCall("Find", "emp");
    FFConditionTag cond = new FFConditionTag();
    cond.setName("Name");
    // The < in the value checks escaping: the dump shows a&lt;b, while the text-method stylesheet
    // prints it raw.
    cond.setValue("a<b");
    run(cond, call);
    // With an output name the outcome is stored, not written, and the page goes on.
    assertEquals(Tag.EVAL_PAGE, call.doEndTag());

    FFXMLDumpTag dump = new FFXMLDumpTag();
    dump.setInput("emp");
    run(dump, null);
    dump.setInput("none");
    // An unknown group name writes a not-found note instead of throwing.
    run(dump, null);

    FFXSLTag transform = new FFXSLTag();
    transform.setPageContext(page);
    transform.setName(xsl);
    transform.setInput("emp");
    transform.doStartTag();
    run(param("title", "Found"), transform);
    transform.doEndTag();
    // a container reuses the handler: the next use without FFParam has no title
    transform.doStartTag();
    transform.doEndTag();

    FFXSLTag missing = new FFXSLTag();
    missing.setPageContext(page);
    missing.setName(xsl + "-none");
    missing.setInput("emp");
    missing.doStartTag();
    missing.doEndTag();

    String html = written();
    assertTrue(html, html.contains("<BR>Dump of group emp"));
    assertTrue(html.contains("         Status Code=0\n           'doProcess Find for bob'\n"));
    assertTrue(html.contains("'Name=a&lt;b'"));
    assertTrue(html.contains("The group <I>none</I> was not found to dump"));
    // Leaves in document order: the Status text, then the Param's Name and Value. The condition
    // had no operator set, so it went as Name=a<b.
    assertTrue(html.contains("Found:[doProcess Find for bob][Cond:null][Name=a<b]"));
    assertTrue(html.contains("none:[doProcess Find for bob]"));
    // A missing stylesheet writes a bold note with the full .xsl path, and the page goes on.
    assertTrue(html.contains("<B>XSL FILE " + xsl + "-none.xsl NOT FOUND!</B>"));
  }

  @Test
  public void metaWritesSchemaOrWsdlOrItsTransform() throws Exception {
    FFMetaTag meta = new FFMetaTag();
    meta.setUrl(url);
    meta.setSchema("Employee");
    // A schema id alone writes the XML Schema as text/xml.
    run(meta, null);
    assertEquals("text/xml", response.getContentType());
    assertTrue(written().contains("<xsd:element name=\"Employee\""));

    newPage();
    meta = new FFMetaTag();
    meta.setUrl(url);
    meta.setService("*.Person");
    // A service id asks for a WSDL, whose service the server names after the id.
    run(meta, null);
    assertTrue(written().contains("<service name=\"*.Person\"/>"));

    newPage();
    meta = new FFMetaTag();
    meta.setUrl("test.ff.url");
    meta.setSchema("Employee");
    // The schema goes through the stylesheet. Its single leaf, the xsd:element, has no text but
    // name Employee, and no title is passed, hence none:[Employee].
    meta.setXsl(xsl);
    assertEquals(Tag.EVAL_PAGE, run(meta, null));
    assertEquals("none:[Employee]", written());

    meta = new FFMetaTag();
    meta.setUrl(url);
    meta.setSchema("Employee");
    // With an output name the description is stored as a request attribute, Meta: followed by that
    // name.
    meta.setOutput("m");
    run(meta, null);
    assertNotNull(request.getAttribute("Meta:m"));
  }

  @Test
  public void authorizationHeaderIsForwarded() throws Exception {
    // With no username on the tag, the call passes on the page's own Authorization header, and the
    // server reports the user it carries.
    request.addHeader("Authorization", "Basic Ym9iOnNlY3JldA==");
    FFCallTag call = new FFCallTag();
    call.setPageContext(page);
    call.setUrl(url);
    call.setProcess("Who");
    call.doStartTag();
    call.doEndTag();
    assertTrue(written().contains("doProcess Who for bob"));
    // a container reuses the handler: the next request, without the header, is anonymous
    newPage();
    call.setPageContext(page);
    call.doStartTag();
    call.doEndTag();
    assertTrue(written().contains("doProcess Who for anonymous"));
  }

  @Test
  public void tagErrorsStopThePage() throws Exception {
    FFCallTag call = new FFCallTag();
    call.setPageContext(page);
    call.setProcess("P");
    // doStartTag checks the URL before the process, so only the missing URL is reported here.
    assertError("The Call tag did not contain a URL", call);
    call.setUrl(url);
    call.setProcess(null);
    assertError("The Call tag did not contain a PROCESS", call);
    try {
      // A bad type is refused by the setter itself, before any tag method runs.
      input("X", "1", "BAD");
      fail();
    } catch(JspException e) {
      assertEquals("The Input tag contained an invalid TYPE attribute", e.getMessage());
    }
    try {
      new FFConditionTag().setOperator("XX");
      fail();
    } catch(JspException e) {
      assertEquals("The FFCondition operator is invalid", e.getMessage());
    }
    // A second server that requires bob and secret. The wrong password makes it fault, and
    // doEndTag reports that as a JspException that starts with FFCall Exception.
    FederationServerStandIn secured = new FederationServerStandIn(0, "bob", "secret");
    try {
      call = startCall("P", null);
      call.setUrl("http://127.0.0.1:" + secured.getPort() + "/ff/soap");
      call.setPassword("wrong");
      call.doEndTag();
      fail();
    } catch(JspException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("FFCall Exception: Not authorized"));
    } finally {
      // Stopped in finally so its port is released even when an assertion fails.
      secured.stop();
    }
  }

  /**
   * Fails unless doStartTag throws a JspException with exactly this message.
   */
  static void assertError(String message, Tag tag) {
    try {
      tag.doStartTag();
      fail();
    } catch(JspException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
