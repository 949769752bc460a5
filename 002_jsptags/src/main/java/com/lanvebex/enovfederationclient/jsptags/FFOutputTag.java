package com.lanvebex.enovfederationclient.jsptags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Child of FFCall that names one node under OUTPUT. Each occurrence calls FFCall.setOutput once.
 */
public class FFOutputTag extends TagSupport {
	private String name;

   /**
    * Sets the NAME of the output parameter
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*    The output parameter
	*/
   public void setName(String name) { this.name = name; }
   
   /**
    * Used to begin processing the open tag. 
	* @exclude
	*/
   public int doStartTag() throws JspException {
      if(name == null) {
      	throw new JspException("The FFOutput did not contain a NAME");
      }
      return EVAL_PAGE;
   }

   /**
    * Custom processing for the closing tag of a tag: adds the
    * output node name to the enclosing FFCall tag
	* @exclude
	*/
   public int doEndTag() throws  JspException {
      FFCallTag parent = null;

      // The nearest enclosing FFCall at any depth receives the name. Without one, the page fails.
      Tag tag = TagSupport.findAncestorWithClass(this, FFCallTag.class);
      if (tag != null) {
         parent = (FFCallTag) tag;			 
         parent.setOutputChild(name);
      } else {
         throw new JspException("The FFOutput tag was not contained in a FFCall tag");         
      }
      return EVAL_PAGE;
   }

   public void release() {
      name = null;
   }

}
