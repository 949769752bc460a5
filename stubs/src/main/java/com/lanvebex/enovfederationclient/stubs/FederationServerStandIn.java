/*
 * STAND-IN for the federation server, which fronts a product-data system and cannot be had here.
 * It is not that server: it answers the SOAP RPC calls that FFCall and FFMeta send, on 127.0.0.1
 * only, with documents computed from each request, so that the clients and the JSP tags run for
 * real. Start: FederationServerStandIn PORT [USER PASSWORD].
 */
package com.lanvebex.enovfederationclient.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FederationServerStandIn implements HttpHandler {
  private final HttpServer server;
  private final String user;
  private final String password;

  /**
   * Listens on 127.0.0.1 at port (0 picks a free one). With a user, every request must carry
   * that user and password as HTTP basic credentials.
   */
  public FederationServerStandIn(int port, String user, String password) throws IOException {
    this.user = user;
    this.password = password;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public void handle(HttpExchange ex) throws IOException {
    String answer;
    boolean fault = true;
    try {
      byte body[] = readAll(ex.getRequestBody());
      byte attachment[] = null;
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if(type != null && type.toLowerCase().startsWith("multipart/")) {
        MimeMultipart mp = new MimeMultipart(new ByteArrayDataSource(body, type));
        body = readAll(mp.getBodyPart(0).getInputStream());
        if(mp.getCount() > 1) attachment = readAll(mp.getBodyPart(1).getInputStream());
      }
      String caller = caller(ex.getRequestHeaders().getFirst("Authorization"));
      String action = ex.getRequestHeaders().getFirst("SOAPAction");
      action = (action == null) ? "" : action.replace("\"", "");
      // Not namespace aware: parameter names such as Cond:null carry undeclared prefixes.
      Element env = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(body)).getDocumentElement();
      Element call = firstElement(firstElement(env, "Body"), null);
      String tag = call.getTagName();
      int colon = tag.indexOf(':');
      String method = tag.substring(colon + 1);
      String target = call.getAttribute("xmlns" + (colon > 0 ? ":" + tag.substring(0, colon) : ""));
      if(user != null && !(user + ":" + password).equals(caller)) {
        answer = fault("SOAP-ENV:Client", "Not authorized: basic credentials of the configured user required");
      }
      else if(target.equals("urn:FederationMetadata")) {
        String doc = describe(call);
        fault = (doc == null);
        answer = fault ? fault("SOAP-ENV:Client", "Describe needs a Schema or Service id")
            : response(target, method, doc);
      }
      else {
        answer = response(target, method, outcome(action, method, caller, call, attachment));
        fault = false;
      }
    }
    catch(Exception e) {
      answer = fault("SOAP-ENV:Server", e.toString());
    }
    byte out[] = answer.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    ex.sendResponseHeaders(fault ? 500 : 200, out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
  }

  /** The Outcome of a process or task: its status, then one RichObject:Param a parameter. */
  private String outcome(String action, String method, String caller, Element call, byte attachment[]) {
    StringBuffer buf = new StringBuffer("<Outcome xmlns:RichAtt=\"urn:RichAtt\" xmlns:RichObject=\"urn:RichObject\">");
    buf.append("<Group Name=\"" + escape(method) + "\" Type=\"" + (attachment != null ? "DATA" : "OBJ") + "\">");
    buf.append("<Status Code=\"0\">" + escape(action + " " + method + " for "
        + (caller == null ? "anonymous" : caller.substring(0, caller.indexOf(':')))) + "</Status>");
    if(attachment != null) {
      buf.append("<Data>" + Base64.getEncoder().encodeToString(attachment) + "</Data>");
    }
    NodeList params = call.getChildNodes();
    for(int i = 0; i < params.getLength(); i++) {
      if(params.item(i).getNodeType() == Node.ELEMENT_NODE) {
        buf.append("<RichObject:Param><RichAtt:Name>" + escape(params.item(i).getNodeName())
            + "</RichAtt:Name><RichAtt:Value>" + escape(text(params.item(i))) + "</RichAtt:Value></RichObject:Param>");
      }
    }
    return buf.append("</Group></Outcome>").toString();
  }

  /** FFMeta's Describe: an XML Schema for a Schema id, a WSDL for a Service id, null for no id. */
  private static String describe(Element call) {
    Element param = firstElement(call, null);
    String id = (param == null) ? "" : text(param);
    if(id.length() == 0) {
      return null;
    }
    if(param.getTagName().equals("Service")) {
      return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" name=\"" + escape(id) + "\">"
          + "<service name=\"" + escape(id) + "\"/></definitions>";
    }
    return "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xsd:element name=\"" + escape(id) + "\" type=\"xsd:string\"/></xsd:schema>";
  }

  private static String response(String target, String method, String doc) {
    return envelope("<ns1:" + method + "Response xmlns:ns1=\"" + escape(target)
        + "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        + "<return xsi:type=\"xsd:string\">" + escape(doc) + "</return></ns1:" + method + "Response>");
  }

  private static String fault(String code, String message) {
    return envelope("<SOAP-ENV:Fault><faultcode>" + code + "</faultcode><faultstring>"
        + escape(message) + "</faultstring></SOAP-ENV:Fault>");
  }

  private static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
        + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
  }

  /** "user:password" from a basic Authorization header, else null. */
  private static String caller(String header) {
    if(header == null || !header.startsWith("Basic ")) return null;
    String s = new String(Base64.getDecoder().decode(header.substring(6).trim()));
    return (s.indexOf(':') > 0) ? s : null;
  }

  /** The first child element whose local part is name, or the first one at all for null. */
  private static Element firstElement(Element parent, String name) {
    NodeList list = parent.getChildNodes();
    for(int i = 0; i < list.getLength(); i++) {
      Node n = list.item(i);
      String tag = n.getNodeName();
      if(n.getNodeType() == Node.ELEMENT_NODE
          && (name == null || tag.substring(tag.indexOf(':') + 1).equals(name))) {
        return (Element)n;
      }
    }
    return null;
  }

  private static String text(Node node) {
    if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
      return node.getNodeValue();
    }
    StringBuffer buf = new StringBuffer();
    for(Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
      buf.append(text(n));
    }
    return buf.toString();
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte buf[] = new byte[4096];
    int n;
    while((n = in.read(buf)) > 0) bos.write(buf, 0, n);
    return bos.toByteArray();
  }

  public static void main(String args[]) throws IOException {
    FederationServerStandIn s = new FederationServerStandIn(Integer.parseInt(args[0]),
        args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
    System.out.println("Federation server stand-in on http://127.0.0.1:" + s.getPort() + "/ff/soap");
  }
}
