package com.lanvebex.enovfederationclient.jsptags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Child of FFCall that adds one context name/value pair. VALUE may be omitted;
 * FFCallTag.setContext then sends it as an empty string.
 */
public class FFContextTag extends TagSupport {
	private String name;
	private String value;

   /**
    * Sets the NAME of the context parameter
	*
    * @attribute required="true" rtexprvalue="true"
	* @attribute desc="The name of the context scope"
	*/
   public void setName(String name) { this.name = name; }
   
   /**
    * Sets the VALUE of the context parameter
	*
    * @attribute required="false" rtexprvalue="true"
	* @attribute desc="The value of the context variable"
	*/
   public void setValue(String value) { this.value = value; }
   
   /**
    * Used to begin processing the open tag. 
	* @exclude
	*/
   public int doStartTag() throws JspException {
      if(name == null) {
      	throw new JspException("The Context tag did not contain a NAME");
      }
      return EVAL_PAGE;
   }

   /**
    * Custom processing for the closing tag of a tag: adds the
    * context value to the enclosing FFCall tag
	* @exclude
	*/
   public int doEndTag() throws  JspException {
      FFCallTag parent = null;

      // The nearest enclosing FFCall at any depth receives the pair. Without one, the page fails.
      Tag tag = TagSupport.findAncestorWithClass(this, FFCallTag.class);
      if (tag != null) {
         parent = (FFCallTag) tag;
		 parent.setContext(name, value);
	  } else {
      	throw new JspException("The Context tag was not contained in a Call tag");         
      }

      return EVAL_PAGE;
   } 

   public void release() {
      name = null;
   	  value = null;
   }

}
