package com.lanvebex.enovfederationclient.jsptags;

import com.lanvebex.enovfederationclient.soap.FFCall;
import com.lanvebex.enovfederationserver.XSLTransform;

import java.io.StringReader;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

/**
 * Body tag that transforms the XML outcome stored by an FFCall OUTPUT with an XSL file. Nested
 * FFParam values are passed as transform parameters.
 */
public class FFXSLTag extends BodyTagSupport {
   private String name;
   private String input;
   /**
    * Filled by nested FFParam tags during the body, before doEndTag reads it.
    */
   private Hashtable params = new Hashtable();

   public int doStartTag() throws JspException {
      if(name == null) {
         throw new JspException("The FFXSL did not contain a NAME");
      }
      if(input == null) {
         throw new JspException("The FFXSL did not contain a INPUT");
      }
      // A pooled handler starts each use without the parameters of the last one.
      params = new Hashtable();
      return EVAL_BODY_TAG;
   }

   /**
    * Set the name of your xsl file
	*
	* Tells the system to run an xsl transformation on the call
	* outcome.  Set this to the name of the xsl file to run.  The
	* file name should not include .xsl in the name.  For example,
	* setting name=foo would look for foo.xsl.
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   Used with the FFXSL tag.
	*/
   public void setName(String name) { this.name = name; }

   /**
    * Set the source name of the call bean that contains the XML
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the call bean that contains the XML
	*/
   public void setInput(String name) { input = name; }

   /**
    * Sets an XSL transform parameter
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the parameter
	*/
   public void setParam(String name, String value) { 
      // Hashtable does not accept null values, so a missing value is stored as "".
      if(value == null) value = "";
      params.put(name, value); 
   }

   /**
    * Custom processing for the closing tag
	* @exclude
	*/
   public int doEndTag() throws JspException {
      // Needs an FFCall that closed earlier with OUTPUT equal to this INPUT. If it is absent, call
      // is null, and the resulting error becomes a JspException below.
      FFCall call = (FFCall)pageContext.getRequest().getAttribute("Outcome:" + input);
      try {
         JspWriter out = pageContext.getOut();
         String xslCode = XSLTransform.loadXSLCode(name + ".xsl");
         // The XSL file is looked up before the fault check, so a missing file is reported even
         // for a faulted call. name="foo" loads foo.xsl.
         if(xslCode == null) {
            out.print("<B>XSL FILE " + name + ".xsl NOT FOUND!</B>");
            return EVAL_PAGE;
         }
         if(call.getFaultCode() != null) {
            out.print("<BR><B>SOAP FAULT CODE: " + escape(call.getFaultCode()) + "</B>");
            out.print("<BR><B>SOAP FAULT MESSAGE:</B>&nbsp;&nbsp;<PRE>" + escape(call.getFaultString()) + "</PRE>");
         }
         else {
            StreamSource xsl = new StreamSource(new StringReader(xslCode));
            // The root element is passed to the transform, not the Document node.
            DOMSource xml = new DOMSource(call.getDocument().getDocumentElement());
            out.print(XSLTransform.doXSLT(xml, xsl, params));
         }
      }
      catch (Exception e) {
         // Any error, including a write error, stops the page with the text of its cause.
         throw new JspException("FFXSLTag Exception: " + e.toString());
      }
      return EVAL_PAGE;
   }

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
      name = null;
      input = null;
      params = null;
   }

}
