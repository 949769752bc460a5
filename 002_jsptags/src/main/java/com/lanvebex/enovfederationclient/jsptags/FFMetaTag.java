package com.lanvebex.enovfederationclient.jsptags;

import com.lanvebex.enovfederationclient.soap.FFMeta;
import com.lanvebex.enovfederationserver.XSLTransform;

import java.io.StringReader;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Asks the SOAP server for a schema or WSDL. The result is stored for later tags, transformed with
 * an XSL file into the page, or written as raw XML.
 */
public class FFMetaTag extends TagSupport {
   private String url = "http://localhost/ff/soap";
   private String xsl = null;
   private String schema = null;
   private String service = null;
   private String output = null;
   private FFMeta call = null;

   public int doStartTag() throws JspException {
      String link;
      // URL resolution works as in FFCallTag: a literal http or https URL, or else the name of a
      // system property with the same localhost fallback.
      if(url.startsWith("http:") || url.startsWith("https:")) {
         link = url;
      }
      else {
         link = System.getProperty(url, "http://localhost/ff/soap");
      }
      // All attributes are set before doStartTag, so schema and service are already in place here.
      call = new FFMeta(link, schema);
      if(service != null) call.setTargetService(service);
      return EVAL_PAGE;
   }

   /**
    * Sets the URL of the request
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The URL of the SOAP server to call.  Depending on your
	*   installation, this will either be a full http URL or a 
	*   Java system property set in WebSphere (or a similar 
	*   server).  By default, the URL will be http://localhost/ff/soap
	*/
   public void setUrl(String url) { this.url = url; }

   /**
    * Set the name of your schema xsl file
	*
	* Tells the system to run an xsl transformation to output the
	* schema.  Set this to the name of the xsl file to run.  The
	* file name should not include .xsl in the name.  For example,
	* setting xsl=foo would look for foo.xsl.
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the xsl file, without the .xsl extension.
	*/
   public void setXsl(String name) { xsl = name; }

   /**
    * Set the target schema URL
	*
	* Tells the FFMeta tag to return an XML schema that describes
	* the contents of the object provided by the URL.
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The target schema URL for the FFMeta tag.
	*/
   public void setSchema(String name) { schema = name; }

   /**
    * Set the target services
	*
	* Tells the FFMeta tag to return an XML schema that describes
	* all of the services available within the application server.
	* You set this to either * or *.Person (for example to show the
	* WSDL for the Person business object).
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the service(s) You set this to either * or *.Person
	*/
   public void setService(String name) { service = name; }

   /**
    * Saves the outcome of the SOAP call and page handling
	* under a predefined bean name.
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the result bean.
	*   When not set (or an empty string), the outcome of the call
	*   is written to the default output.
	*/
   public void setOutput(String name) { output = name; }

   public int doEndTag() throws JspException {
      Object outcome = null;
      if (call.invoke()) {
         JspWriter out = pageContext.getOut();
         // The result is stored under the prefix "Meta:", not "Outcome:". FFXSL and FFXMLDump only
         // read "Outcome:" names, so they do not find it.
         if(output != null && output.length() > 0) {
            pageContext.getRequest().setAttribute("Meta:" + output, call);
            return EVAL_PAGE;
         }
         // An XSL name takes precedence over raw output. xsl="foo" loads foo.xsl, and the result
         // is printed inline while the page continues.
         if(xsl != null && xsl.length() > 0) {
            try {
               String schema = call.getSchema();
               String xslCode = XSLTransform.loadXSLCode(xsl + ".xsl");
               if(xslCode == null) {
                  // A missing XSL file is reported in the page, which then continues.
                  out.print("<B>XSL FILE " + xsl + ".xsl NOT FOUND!</B>");
                  return EVAL_PAGE;
               }
               StringReader template = new StringReader(xslCode);
               out.print(XSLTransform.doXSLT(schema, template));
            }
            catch (Exception e) {
               // A transform or write error is logged and ends the page.
               e.printStackTrace(System.err);
               return SKIP_PAGE;
            }
         }
         else {
            // An action of doService means a service listing, so the WSDL is written; otherwise
            // the schema is written.
            if(call.getAction().equals("doService")) {
               outcome = call.getWSDL();
            }
            else {
               outcome = call.getSchema();
            }
            try {
               ServletResponse response = pageContext.getResponse();
               // As in FFCallTag, the buffered page output is replaced by the XML and the rest of
               // the page is skipped.
               out.clearBuffer();
               response.setContentType("text/xml");
               out.println(outcome);
               return SKIP_PAGE;
            }
            catch (Exception e) {
               e.printStackTrace(System.err);
               return SKIP_PAGE;
            }
         }
      } else {
         throw new JspException("FFMeta Exception: " + call.getFaultString());
      }
      // Only reached after XSL output succeeds.
      return EVAL_PAGE;
   }

   public void release() {
   	  url = null;
   	  xsl = null;
   	  schema = null;
      service = null;
      output = null;
      call = null;
   }

}
