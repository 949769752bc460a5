package com.lanvebex.enovfederationclient.jsptags;

import com.lanvebex.enovfederationclient.soap.FFCall;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.xerces.utils.Base64;

/**
 * JSP body tag that builds one FFCall from its attributes and its nested FFInput, FFParam,
 * FFContext, FFCondition and FFOutput tags, then invokes it when the tag closes.
 */
public class FFCallTag extends BodyTagSupport {
   private String url;
   private String process;
   private String task;
   private String output;
   private String username = null;
   private String password = null;
   private FFCall call;

   public int doStartTag() throws JspException {
      // A URL is required, and so is at least one of PROCESS or TASK. The FFCall is created here
      // because nested tags add to it in their doEndTag, which runs before this tag's doEndTag.
      if(url == null) {
         throw new JspException("The Call tag did not contain a URL");
      }
      else if(process == null && task == null) {
         throw new JspException("The Call tag did not contain a PROCESS");
      }
      else {
         call = new FFCall(url, process);
         // TASK is set only when PROCESS is absent, so if both are given only PROCESS is used.
         if(process == null) call.setTask(task);
         return EVAL_BODY_TAG;
      }
   }

   /**
    * Sets the URL of the request
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*   The URL of the SOAP server to call.  Depending on your
	*   installation, this will either be a full http URL or a 
	*   Java system property set in WebSphere (or a similar 
	*   server).
	*/
   public void setUrl(String url) { this.url = url; }

   /**
    * When set, saves the outcome of the SOAP call and page
	* handling under a predefined bean name.  When not set, the
	* outcome of the call is written to the default output.
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*   The name of the result bean to be used by the FFXSL tag.
	*   When not set (or an empty string), the outcome of the call
	*   is written to the default output.
	*/
   public void setOutput(String name) { output = name; }

   /**
    * Sets the PROCESS attribute for the Context request
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the output template for the call
	*/
   public void setProcess(String process) { this.process = process; }

   /**
    * Sets the TASK attribute for the Context request
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the task to execute
	*/
   public void setTask(String task) { this.task = task; }

   /**
    * Sets the USERNAME attribute for the Context session
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the Context user
	*/
   public void setUsername(String username) { this.username = username; }

   /**
    * Sets the PASSWORD attribute for the Context session
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The password of the Context user
	*/
   public void setPassword(String password) { this.password = password; }

   /**
    * Add a name/value pair to the CONTEXT for the SOAP call
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    the Context attribute name
	*/
   public void setContext(String name, String value) { 
      // A context entry without a name is dropped without error, and a null value is sent as an
      // empty string.
      if(name == null) return;
      if(value == null) value = "";
      call.addContext(name, value); 
   }

   /**
    * Add a name/value pair to the input to the SOAP call
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    the input parameter name
	*/
   public void setInput(String name, String value, String type) throws JspException { 
      // FFInputTag limits type to STR, INT, NUM or BIN. A null value becomes "", 0 or 0.0. Text
      // that is not a number makes new Long or new Float throw NumberFormatException rather than
      // JspException.
      if(type.equals("STR")) {
         if(value == null) value = "";
         call.setInput(name, value);
      }
      else if(type.equals("INT")) {
         if(value == null) value = "0";
         call.setInput(name, new Long(value));
      }
      else if(type.equals("NUM")) {
         if(value == null) value = "0.0";
         call.setInput(name, new Float(value));
      }
      else if(type.equals("BIN")) {
         if(value == null) {
            throw new JspException("The Call tag did not get a valid value on the INPUT attribute: " + name);
         }
         // For BIN the value is the name of a request attribute that must hold a byte[]. Those
         // bytes are what is sent.
         Object data = pageContext.getRequest().getAttribute(value);
         if(data != null && data instanceof byte[]) {
            call.setInput(name, (byte[])data);
         }
         else {
            throw new JspException("The Call tag did not get a binary stream on the INPUT attribute " + value + " of name " + name);
         }
      }
      else {
         throw new JspException("The Call tag had an invalid INPUT type of: " + type);
      }
   }

   /**
    * Add a name/value pair to the param to the SOAP call
	*
	* @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    the parameter name
	*/
   public void setParam(String name, String value) { 
      if(value == null) value = "";
      call.addParam(name, value); 
   }

   /**
    * Add a name of the node under OUTPUT for the SOAP call
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    Name of the node under the OUTPUT tag
	*/
   public void setOutputChild(String name) { call.setOutput(name); }

   /**
    * Add a condition for the conditional request
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    Condition
	*/
   public void setCondition(String name, String operator, String value) { 
      if(value == null) value = "";
	  if(operator == null) operator = "EQ";
      call.setCondition(name, operator, value); 
   }

   /**
    * The end tag invokes the SOAP call and prints the result
	*
	* @exclude
	*/
   public int doEndTag() throws JspException {
      String link;
      if(url.startsWith("http:") || url.startsWith("https:")) {
         link = url;
      }
      else {
         link = System.getProperty(url, "http://localhost/ff/soap");
      }
      call.setURL(link);
      // Credentials given on the tag take precedence over the Authorization header.
      if(username != null) {
         // a missing password is sent as an empty string
         call.setUser(username);
         if(password != null) {
            call.setPassword(password);
         }
         else {
            call.setPassword("");
         }
      }
      else {
         // try to collect basic user/password from http header
         HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
         String basic = request.getHeader("Authorization");
         // The header has the form "Basic " followed by base64 of "user:password"; substring(6)
         // drops the six-character prefix.
         if(basic != null && basic.startsWith("Basic ")) {
            byte [] credentials = Base64.decode(basic.substring(6).getBytes());
            try {
               // Trailing zero bytes left by the decode are cut off before the text is built.
               int len = credentials.length;
               while (credentials[len - 1] == 0) --len;
               basic = new String(credentials, 0, len, "UTF-8");
               if(basic != null && basic.length() > 0) {
                  int offset = basic.indexOf(":");
                  // The split is made at the first colon, so "bob:a:b" gives user "bob" and
                  // password "a:b". An empty user name or a missing colon leaves the call without
                  // credentials.
                  if(offset > 0) {
                     call.setPassword(basic.substring(offset + 1));
                     call.setUser(basic.substring(0, offset));
                  }
               }
            }
            catch (Exception e) {
               // A decoding error is only logged, and the call goes ahead without credentials.
               e.printStackTrace(System.err);
            }
         }
      }
      if (call.invoke()) {
         JspWriter out = pageContext.getOut();
         // With OUTPUT set, the FFCall is stored as request attribute "Outcome:<output>" for FFXSL
         // or FFXMLDump, and the rest of the page runs.
         if(output != null && output.length() > 0) {
            pageContext.getRequest().setAttribute("Outcome:" + output, call);
            return EVAL_PAGE;
         }
         try {
            ServletResponse response = pageContext.getResponse();
            // Without OUTPUT, the page output buffered so far is discarded and replaced by the XML
            // outcome. clearBuffer throws IOException once the buffer has been flushed; that error
            // stops the page with its text.
            out.clearBuffer();
            response.setContentType("text/xml");
            out.println(call.getOutcome());
            return SKIP_PAGE;
         }
         catch (Exception e) {
            throw new JspException("FFCall Exception: " + e.toString());
         }
      } else {
         // A failed invoke stops the page with the SOAP fault string.
         throw new JspException("FFCall Exception: " + call.getFaultString());
      }
   }

   public void release() {
   	  url = null;
      output = null;
   	  process = null;
	  username = null;
	  password = null;
      call = null;
   }

}
