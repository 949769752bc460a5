package com.lanvebex.enovfederationclient.jsptags;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Child of FFCall that adds one condition. Any ':' in the name becomes '.', so "a:b" is sent as
 * "a.b".
 */
public class FFConditionTag extends TagSupport {
	private String name;
	private String value;
	private String oper;
    /**
     * Maps each short operator name to the name passed to FFCall, e.g. "GE" to "CondGE".
     */
    private Hashtable operators = new Hashtable();

    public FFConditionTag() {
       operators.put("EQ", "CondEQ");
       operators.put("LK", "CondLK");
       operators.put("NE", "CondNE");
       operators.put("GT", "CondGT");
       operators.put("GE", "CondGE");
       operators.put("LT", "CondLT");
       operators.put("LE", "CondLE");
    }

   /**
    * Sets the NAME of the input parameter
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*    The name of the condition
	*/
   public void setName(String name) { this.name = name.replace(':','.'); }
   
   /**
    * Sets the VALUE of the input parameter
	*
    * @jsp:attribute required="true" rtexprvalue="true"
	* @jsp:attribute-description
	*    The value to compare against
	*/
   public void setValue(String value) { this.value = value; }
   
   /**
    * Sets the OPERATOR of the input parameter
	*
    * @jsp:attribute required="false" rtexprvalue="true"
	* @jsp:attribute-description
	*    The operator (EQ, LK, NE, GT, GE, LT, LE) used to compare
	*/
   public void setOperator(String value) throws JspException { 
      // An unknown operator is rejected when the attribute is set, before the tag starts.
      String oper = (String)operators.get(value);
      if(oper != null) 
         this.oper = oper;
      else
         throw new JspException("The FFCondition operator is invalid");
   }
   
   /**
    * Used to begin processing the open tag. 
	* @exclude
	*/
   public int doStartTag() throws JspException {
      if(name == null) {
      	throw new JspException("The FFCondition did not contain a NAME");
      }
      // With no operator given, the condition uses CondEQ.
      if(oper == null) oper = (String)operators.get("EQ");
      if(value == null) {
      	throw new JspException("The FFCondition did not contain a VALUE");
      }
      return EVAL_PAGE;
   }

   /**
    * Custom processing for the closing tag of a tag: adds the
    * condition to the enclosing FFCall tag
	* @exclude
	*/
   public int doEndTag() throws  JspException {
      FFCallTag parent = null;

      // The nearest enclosing FFCall at any depth receives the condition. Without one, the page
      // fails.
      Tag tag = TagSupport.findAncestorWithClass(this, FFCallTag.class);
      if (tag != null) {
         parent = (FFCallTag) tag;			 
         parent.setCondition(name, oper, value);
      } else {
         throw new JspException("The FFCondition tag was not contained in a FFCall tag");         
      }
      return EVAL_PAGE;
   }

   public void release() {
      name = null;
   	  value = null;
   	  oper = null;
   }

}
