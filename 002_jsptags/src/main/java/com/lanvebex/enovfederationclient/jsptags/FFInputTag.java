package com.lanvebex.enovfederationclient.jsptags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Child of FFCall that adds one input. Its type is STR by default, or BIN, INT or NUM.
 */
public class FFInputTag extends TagSupport {
	private String name;
	private String value;
	private String type = "STR";

   /**
    * Sets the NAME of the input parameter
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the input parameter
	*/
   public void setName(String name) { this.name = name; }
   
   /**
    * Sets the VALUE of the input parameter
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    Name of the (textarea) that defines parameter
	*/
   public void setValue(String value) { this.value = value; }
   
   /**
    * Sets the TYPE of the input parameter
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The type of the input paramater: STR (the default), BIN,
	*    INT or NUM.
	*/
   public void setType(String value) throws JspException { 
      // The type is checked here, so FFCallTag.setInput only sees one of these four names.
      if(value.equals("BIN") || value.equals("STR") 
         || value.equals("INT") || value.equals("NUM"))
         type = value; 
      else
         throw new JspException("The Input tag contained an invalid TYPE attribute");
   }
   
   /**
    * Used to begin processing the open tag. 
	* @exclude
	*/
   public int doStartTag() throws JspException {
      if(name == null) {
      	throw new JspException("The Input tag did not contain a NAME");
      }
      return EVAL_PAGE;
   }

   /**
    * Custom processing for the closing tag of a tag: adds the
    * input to the enclosing FFCall tag
	* @exclude
	*/
   public int doEndTag() throws  JspException {
      FFCallTag parent = null;

      Tag tag = TagSupport.findAncestorWithClass(this, FFCallTag.class);
      if (tag != null) {
         parent = (FFCallTag) tag;
		 // For BIN, value is the name of a request attribute holding a byte[], not the data
		 // itself. The nearest enclosing FFCall at any depth receives the input.
		 parent.setInput(name, value, type);
      } else {
         throw new JspException("The Input tag was not contained in a Call tag");         
      }
      return EVAL_PAGE;
   } 

   public void release() {
      name = null;
   	  value = null;
   }

}
