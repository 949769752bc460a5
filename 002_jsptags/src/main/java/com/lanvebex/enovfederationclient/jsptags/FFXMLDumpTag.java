/*
 * Dumps the SOAP outcome that an FFCallTag stored in the request under "Outcome:" plus its OUTPUT
 * name as readable HTML for debugging. doStartTag only checks that INPUT is set. doEndTag looks up
 * the call, prints its fault code and message if it has one, and otherwise walks its DOM document
 * with print inside a PRE block. Every name, value and text node passes through escape before it
 * is written.
 */
package com.lanvebex.enovfederationclient.jsptags;

import com.lanvebex.enovfederationclient.soap.FFCall;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FFXMLDumpTag extends TagSupport {
   private String input;

   /**
    * Set the target XML to parse via a DOM
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the XML bean to dump
	*/
   public void setInput(String name) { input = name; }

   public int doStartTag() throws JspException {
      if(input == null) {
         throw new JspException("The FFXMLDump did not contain a INPUT");
      }
      return EVAL_PAGE;
   }

   public int doEndTag() throws JspException {
      FFCall source;
      JspWriter out;
      try {
    	  
         out = pageContext.getOut();

         // The key must match the OUTPUT name of an FFCallTag that ended earlier in the same
         // request; otherwise the lookup yields null and only the not-found line is printed.
         source = (FFCall)pageContext.getRequest().getAttribute("Outcome:" + input);
         if(source != null) {
            out.println("<BR>Dump of group " + input);
            // A non-null fault code takes precedence, so the document is not dumped for a failed
            // call.
            if(source.getFaultCode() != null) {
               out.print("<BR><B>SOAP FAULT CODE: " + escape(source.getFaultCode()) + "</B>");
               out.print("<BR><B>SOAP FAULT MESSAGE:</B>&nbsp;&nbsp;<PRE>" + escape(source.getFaultString()) + "</PRE>");
            }
            else {
               out.print("<PRE>");
               print(source.getDocument(), 0, out);
               out.print("</PRE>");
            }
         }
         else {
            out.println("<BR>The group <I>" + input + "</I> was not found to dump");
         }

      }
      catch (IOException ioerror) {
         // A write failure ends the page with SKIP_PAGE instead of raising a JspException.
         return SKIP_PAGE;
      }
      return EVAL_PAGE;
   }

   /**
    * Recursive depth-first walk: a line with the node name and its unquoted name=value attributes,
    * then the node value if it is non-null, then the children in document order.
    */
   private void print(Node node, int depth, JspWriter out) throws IOException {
      String indent = "";
      String value = "";
      NamedNodeMap map;
      Attr attr;
      NodeList list;
      Node child;
      // Three spaces per level, so a node at depth 2 is indented by six spaces.
      for(int i = 0; i < depth; i++) indent += "   ";
      out.print(indent + escape(node.getNodeName()));
      if(node.hasAttributes()) {
         map = node.getAttributes();
         for(int i = 0; i < map.getLength(); i++) {
            attr = (Attr)map.item(i);
            out.print(" " + escape(attr.getName()) + "=" + escape(attr.getValue()));
         }
      }
      out.println("");
      value = node.getNodeValue();
      if(value != null) out.println(indent + " V: " + escape(value));
      list = node.getChildNodes();
      for(int i = 0; i < list.getLength(); i++) {
         child = list.item(i);
         // Only element and text children are printed; comments, CDATA sections and other node
         // types are skipped.
         if(child.getNodeType() == Node.ELEMENT_NODE) {
            print(child, depth + 1, out);
         }
         else if(child.getNodeType() == Node.TEXT_NODE) {
            // Text sits two spaces past its parent's indent and is wrapped in single quotes, so
            // whitespace-only text stays visible.
            out.println(indent + "  '" + escape(child.getNodeValue()) + "'");
         }
      }
   }

   /**
    * Escapes & < > " and ' for HTML, so "a<b" becomes "a&lt;b". Null is returned as null, and
    * string concatenation then prints it as "null".
    */
   private static String escape(String text) {
      if(text == null) return null;
      StringBuffer buf = new StringBuffer(text.length());
      for(int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch(c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            default: buf.append(c);
         }
      }
      return buf.toString();
   }
   public void release() {
      input = null;
   }

}
