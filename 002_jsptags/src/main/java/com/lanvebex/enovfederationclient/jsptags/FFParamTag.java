package com.lanvebex.enovfederationclient.jsptags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Child of FFXSL or FFCall that adds one parameter. Any ':' in the name becomes '.', so "a:b" is
 * sent as "a.b".
 */
public class FFParamTag extends TagSupport {
	private String name;
	private String value;

   /**
    * Sets the NAME of the param parameter
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the param parameter
	*/
   public void setName(String name) { this.name = name.replace(':','.'); }
   
   /**
    * Sets the VALUE of the param parameter
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    Name of the (textarea) that defines parameter
	*/
   public void setValue(String value) { this.value = value; }
   
   /**
    * Used to begin processing the open tag. 
	* @exclude
	*/
   public int doStartTag() throws JspException {
      if(name == null) {
      	throw new JspException("The FFParam did not contain a NAME");
      }
      return EVAL_PAGE;
   }

   /**
    * Custom processing for the closing tag of a tag: adds the
    * parameter to the enclosing FFXSL or FFCall tag
	* @exclude
	*/
   public int doEndTag() throws  JspException {
   	  Tag tag;
      FFXSLTag xslTag;
      FFCallTag callTag;

      // An enclosing FFXSL is searched first at any depth, even when an FFCall is closer. For
      // example, FFXSL > FFCall > FFParam passes the value to the transform, not to the SOAP call.
      tag = TagSupport.findAncestorWithClass(this, FFXSLTag.class);
      if (tag != null) {
         xslTag = (FFXSLTag) tag;			 
         xslTag.setParam(name, value);
         return EVAL_PAGE;
      } 
      // Used only when there is no FFXSL ancestor; the value then becomes a parameter of the SOAP
      // call.
      tag = TagSupport.findAncestorWithClass(this, FFCallTag.class);
      if (tag != null) {
         callTag = (FFCallTag) tag;			 
         callTag.setParam(name, value);
         return EVAL_PAGE;
      } 
      // if we get here there was no tag for FFParam to attach to
      throw new JspException("The FFParam tag was not contained in a FFXSL tag");         
   } 

   public void release() {
      name = null;
   	  value = null;
   }

}
