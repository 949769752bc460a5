/*
 * Builds and sends one Apache SOAP RPC call to the urn:FederationFramework service and keeps its
 * result. The set, add and clear methods store every value in a Vector under a key such as
 * "Input:name", "Param:name", "Context:name", "Output:name", "UUID:id" or "Cond:id". inputOrder
 * records when each key first appeared. invoke() turns each element of each key, in that order,
 * into a parameter named by the key, attaches any file given to setFile, and posts to the URL. The
 * result stays as XML text and DOM, or as fault code and text, until the next invoke.
 */
package com.lanvebex.enovfederationclient.soap;

import com.lanvebex.enovfederationserver.util.DOM;
import com.lanvebex.enovfederationserver.util.Tools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.mime.ByteArrayDataSource;
import org.apache.xerces.utils.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FFCall
{
	
  //################ Instance variables ###############
  private String		url			= null;
  private String 	process 	= null;
  private String 	action 		= "";
  private String 	user		= null;
  private String 	password	= null;
  private String 	ltpatoken	= null;
  /**
   * Maps each key, a kind prefix plus ':' plus a name, to the Vector of values sent for it; keys
   * are stored through putKey so that inputOrder stays in step with this table.
   */
  private Hashtable input		= new Hashtable();
  /**
   * Keys in the order they were first stored; invoke walks this list rather than the Hashtable, so
   * parameters go out in a stable order, and a key removed and stored again moves to the end.
   */
  private Vector	inputOrder 	= new Vector();
  /**
   * Default encoding style for the call, the SOAP 1.1 encoding URI; setEncode replaces it before
   * invoke.
   */
  private String 	encode		= "http://schemas.xmlsoap.org/soap/encoding/";
  private String    outputXML   = null;
  private Document  outputDOM   = null;
  private String    faultCode   = null;
  private String    faultString = null;
  /**
   * Attachment built by setFile; invoke does not clear it, so once set it goes with every later
   * call on this object until another setFile replaces it.
   */
  private MimeBodyPart bp       = null;
  /**
   * Maps each Cond constant to the symbol written between name and value; filled in the
   * four-argument constructor, which the other constructors reach through this().
   */
  private Hashtable operators = null;
  
  /**
   * Operator keys for addCondition; only these seven get symbols in operators, so MapAtt and
   * MapObj are refused there.
   */
  public static final String Equal			= "CondEQ";
  public static final String Like			= "CondLK";
  public static final String GreaterThan	= "CondGT";
  public static final String LessThan		= "CondLT";
  public static final String NotEqual		= "CondNE";
  public static final String GreaterThanEqual = "CondGE";
  public static final String LessThanEqual	= "CondLE";
  public static final String MapAtt		= "RichAtt";
  public static final String MapObj		= "RichObject";
  /**
   * Used in place of a null master UUID, so the keys become "Cond:null" and "UUID:null".
   */
  public static final String DefCond		= "null"; 
  
  /**
   * Calling setProcess makes the action doProcess even when process is null; a later setTask is
   * what switches it to doTask.
   */
  public FFCall(String URL, String process, String userId, String pword)
  {
    setURL(URL);
    setProcess(process);
    setUser(userId);
    setPassword(pword);
    
    operators = new Hashtable();
    operators.put(Equal,	"=");
    operators.put(Like,		"~");
    operators.put(NotEqual,	"<>");
    operators.put(GreaterThan,	">");
    operators.put(GreaterThanEqual,	">=");
    operators.put(LessThan,		"<");
    operators.put(LessThanEqual,"<=");
  }
  /**
   * Builds a task name from two parts, e.g. "Employee" and "Search" give "Employee-Search", sent
   * with action doTask; no user is set, so no authenticated connection is made.
   */
  public FFCall(String URL, String objectType, String search)
  {
    this(URL, null, null, null);
    setTask(objectType +"-"+ search);
  }
  public FFCall(String URL, String process)
  {
    this(URL, process, null, null);
  }
  private void setToken(String token)
  {
    ltpatoken = token;
  }
  
  private String getToken()
  {
    return ltpatoken;
  }
  public void setURL(String URL)
  {
    url = URL;
  }
  
  public String getURL()
  {
    return(url);
  }
  
  /**
   * Process and task share the one process field; whichever of setProcess or setTask runs last
   * decides both the method name and the SOAP action.
   */
  public void setProcess(String procID)
  {
    process = procID;
    action  = "doProcess";
  }
  
  public void setTask(String procID)
  {
    process = procID;
    action  = "doTask";
  }
  
  public String getProcess()
  {
    return(process);
  }
  
  public String getAction()
  {
    return(action);
  }
  
  public void setEncode(String value)
  {
    encode = value;
  }
  
  public String getEncode()
  {
    return(encode);
  }
  
  public void setUser(String userId)
  {
    user = userId;
  }
  
  public String getUser()
  {
    return(user);
  }
  
  public void setPassword(String pword)
  {
    password = pword;
  }
  
  public String getPassword()
  {
    return(password);
  }
  
  public String getFaultCode()
  {
    return(faultCode);
  }
  
  public String getFaultString()
  {
    return(faultString);
  }
  
  public String getOutcome()
  {
    return(outputXML);
  }
  
  public Document getDocument()
  {
    return(outputDOM);
  }
  
  /**
   * Reads a returned file from the last result: the text under the Data element inside Group is
   * Base64-decoded to bytes. Returns null when either element or the text is absent; it reads
   * getDocument(), so it needs a successful invoke first.
   */
  public byte[] getFile()
  {
    Element g = DOM.getElementByTag(getDocument().getDocumentElement(), "Group");
    if(g == null) return(null);
    Node n = DOM.getElementByTag(g, "Data");
    if(n == null) return(null);
    Node fc = n.getFirstChild();
    byte b[] = null;
    if(fc != null)
    {
      String value = fc.getNodeValue();
      if(value != null)
      {
        b = Base64.decode (value.getBytes());
      }
    }
    return(b);
  }
  
  public void clearOutput(String name)
  {
    if(input == null || name == null) return;
    String KEY = "Output:"+ name;
    clearKey(KEY);
    return;
  }
  
  /**
   * The master UUID goes through Tools.toMixedCase here as in setUUID, so both build the same key.
   */
  public void clearUUID(String masterUUID)
  {
    if(input == null) return;
    if(masterUUID == null) masterUUID = DefCond;
    else masterUUID = Tools.toMixedCase(masterUUID);
    String KEY = "UUID:"+ masterUUID;
    clearKey(KEY);
    return;
  }
  
  public void clearUUID()
  {
    clearUUID(null);
  }
  
  /**
   * Removes every condition on this name under the master, whatever operator it used, by
   * prefix-matching name plus each symbol; e.g. name "Age" removes both "Age=30" and "Age>=30".
   * The Cond key itself stays, possibly with an empty list, which then sends nothing.
   */
  public void clearCondition(String masterUUID, String name)
  {
    if(input == null || name == null) return;
    if(masterUUID == null) masterUUID = DefCond;
    else masterUUID = Tools.toMixedCase(masterUUID);
    clearCondKey(masterUUID, name + operators.get(Equal));
    clearCondKey(masterUUID, name + operators.get(Like));
    clearCondKey(masterUUID, name + operators.get(NotEqual));
    clearCondKey(masterUUID, name + operators.get(LessThan));
    clearCondKey(masterUUID, name + operators.get(LessThanEqual));
    clearCondKey(masterUUID, name + operators.get(GreaterThan));
    clearCondKey(masterUUID, name + operators.get(GreaterThanEqual));
    return;
  }
  
  public void clearCondition(String name)
  {
    clearCondition(null, name);
  }
  
  /**
   * Appends name, operator symbol and value as one string, e.g. ("FirstName", Equal, "JOHN") adds
   * "FirstName=JOHN" to "Cond:null". Returns false and stores nothing for a null or unknown
   * operator; conditions under one master share one Vector and go out as repeated Cond parameters.
   */
  public boolean addCondition(String masterUUID, String name, String op, String value)
  {
    if(op == null || operators.get(op) == null) return(false);
    
    if(masterUUID == null) masterUUID = DefCond;
    else masterUUID = Tools.toMixedCase(masterUUID);
    
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    
    String KEY = "Cond:"+ masterUUID;
    Vector v = getKey(KEY);
    
    if(v == null)
    {
      v = new Vector();
      v.addElement(name + operators.get(op) + value);
      putKey(KEY, v);
    }
    else
    {
      v.addElement(name + operators.get(op) + value);
    }
    return(true);
  }
  
  public boolean addCondition(String name, String op, String value)
  {
    return( addCondition(null, name, op, value) );
  }
  
  /**
   * Replaces rather than appends: the old UUID is cleared first, and a null value leaves none.
   */
  public void setUUID(String masterUUID, String value)
  {
    clearUUID(masterUUID);
    if(masterUUID == null) masterUUID = DefCond;
    else masterUUID = Tools.toMixedCase(masterUUID);
    
    if(input == null) input = new Hashtable();
    
    if(value == null) return;
    
    String KEY = "UUID:"+ masterUUID;
    Vector v = new Vector();
    v.addElement(value);
    putKey(KEY, v);
  }
  
  public void setUUID(String value)
  {
    setUUID(null, value);
  }
  
  public void clearContext(String name)
  {
    if(input == null || name == null) return;
    String KEY = "Context:"+ name;
    clearKey(KEY);
    return;
  }
  
  public void clearInput(String name)
  {
    if(input == null || name == null) return;
    String KEY = "Input:"+ name;
    clearKey(KEY);
    return;
  }
  
  public void clearParam(String name)
  {
    if(input == null || name == null) return;
    String KEY = "Param:"+ name;
    clearKey(KEY);
    return;
  }
  
  public void setInput(String name)
  {
    setInput(name, "");
  }
  
  public void addInput(String name)
  {
    addInput(name, "");
  }
  
  /**
   * Clears all earlier conditions on this name first, so only the new operator and value remain.
   */
  public boolean setCondition(String masterUUID, String name, String op, String value)
  {
    clearCondition(masterUUID, name);
    return( addCondition(masterUUID, name, op, value) );
  }
  
  public boolean setCondition(String name, String op, String value)
  {
    return( setCondition(null, name, op, value) );
  }
  
  /**
   * Asks for an output: the key carries the name and its single value is empty. Colons become
   * dots, e.g. "Emp:ID" is stored as "Output:Emp.ID".
   */
  public void setOutput(String friendlyName)
  {
    friendlyName = friendlyName.replace(':', '.');
    clearOutput(friendlyName);
    
    if(input == null) input = new Hashtable();
    
    Vector v = new Vector();
    v.addElement("");
    putKey("Output:"+ friendlyName, v);
  }
  
  public void setContext(String name, String context)
  {
    clearContext(name);
    if(input == null) input = new Hashtable();
    if(context == null) context = "";
    Vector v = new Vector();
    v.addElement(context);
    putKey("Context:"+ name, v);
  }
  
  /**
   * Each single-value setInput clears before storing, so a re-set key moves to the end of the
   * order; a null becomes "", 0.0, 0 or an empty array depending on the overload.
   */
  public void setInput(String name, String value)
  {
    name = name.replace(':', '.');
    clearInput(name);
    
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    
    Vector v = new Vector();
    v.addElement(value);
    putKey("Input:"+ name, v);
  }
  
  public void setInput(String name, Float value)
  {
    name = name.replace(':', '.');
    clearInput(name);
    if(input == null) input = new Hashtable();
    if(value == null) value = new Float(0.0);
    Vector v = new Vector();
    v.addElement(value);
    putKey("Input:"+ name, v);
  }
  
  public void setInput(String name, Long value)
  {
    name = name.replace(':', '.');
    clearInput(name);
    if(input == null) input = new Hashtable();
    if(value == null) value = new Long(0);
    Vector v = new Vector();
    v.addElement(value);
    putKey("Input:"+ name, v);
  }
  
  public void setInput(String name, byte[] value)
  {
    name = name.replace(':', '.');
    clearInput(name);
    
    if(input == null) input = new Hashtable();
    
    if(value == null) value = new byte[0];
    
    Vector v = new Vector();
    v.addElement(value);
    putKey("Input:"+ name, v);
  }
  
  public void setParam(String name)
  {
    setParam(name, "", null);
  }
  
  public void setParam(String name, String value)
  {
    setParam(name, value, null);
  }
  
  /**
   * With a prefix the stored value is "prefix:value", e.g. prefix "ns" and value "x" give "ns:x";
   * unlike inputs, colons in the name are kept.
   */
  public void setParam(String name, String value, String prefix)
  {
    clearParam(name);
    
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    if(prefix != null) value = prefix +":"+ value;
    
    Vector v = new Vector();
    v.addElement(value);
    putKey("Param:"+ name, v);
  }
  
  /**
   * Stores the caller's Vector itself, so later changes to it, including addInput appends, show up
   * in what invoke sends.
   */
  public void setInput(String name, Vector value)
  {
    name = name.replace(':', '.');
    clearInput(name);
    
    if(input == null) input = new Hashtable();
    
    putKey("Input:"+ name, value);
  }
  
  public void setParam(String name, Vector value)
  {
    setParam(name, value, null);
  }
  
  /**
   * Copies the values into a new list, casting each to String and adding the prefix when given;
   * value must not be null.
   */
  public void setParam(String name, Vector value, String prefix)
  {
    clearParam(name);
    
    if(input == null) input = new Hashtable();
    
    Vector v = new Vector();
    Enumeration e = value.elements();
    while(e.hasMoreElements())
    {
      String nextVal = (String) e.nextElement();
      if(prefix != null) nextVal = prefix +":"+ nextVal;
      v.addElement(nextVal);
    }
    
    putKey("Param:"+ name, v);
  }
  
  /**
   * Appends to the context list, creating it on first use; the add methods never clear, so
   * repeated calls build a multi-valued parameter.
   */
  public void addContext(String name, String value)
  {
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    
    String KEY = "Context:"+ name;
    Vector v = getKey(KEY);
    if(v == null)
    {
      v = new Vector();
      v.addElement(value);
      putKey("Context:"+ name, v);
    }
    else
    {
      v.addElement(value);
    }
  }
  
  public void addInput(String name, String value)
  {
    name = name.replace(':', '.');
    
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    
    String KEY = "Input:"+ name;
    Vector v = getKey(KEY);
    
    if(v == null)
    {
      v = new Vector();
      v.addElement(value);
      putKey("Input:"+ name, v);
    }
    else
    {
      v.addElement(value);
    }
  }
  
  public void addParam(String name, String value)
  {
    addParam(name, value, null);
  }
  
  public void addParam(String name, String value, String prefix)
  {
    if(input == null) input = new Hashtable();
    
    if(value == null) value = "";
    if(prefix != null) value = prefix +":"+ value;
    
    String KEY = "Param:"+ name;
    Vector v = getKey(KEY);
    
    if(v == null)
    {
      v = new Vector();
      v.addElement(value);
      putKey("Param:"+ name, v);
    }
    else
    {
      v.addElement(value);
    }
  }
  
  /**
   * When the key exists, the new elements are appended one by one and must be Strings because of
   * the cast; otherwise the caller's Vector becomes the stored list.
   */
  public void addInput(String name, Vector value)
  {
    name = name.replace(':', '.');
    
    if(input == null) input = new Hashtable();
    
    String KEY = "Input:"+ name;
    Vector v = getKey(KEY);
    
    if(v != null)
    {
      Enumeration e = value.elements();
      while(e.hasMoreElements())
      {
        String nextVal = (String) e.nextElement();
        v.addElement(nextVal);
      }
    }
    else
    {
      putKey("Input:"+ name, value);
    }
  }
  
  public void addParam(String name, Vector value)
  {
    addParam(name, value, null);
  }
  
  /**
   * Works like addInput for Vectors, except that a new list with a prefix is copied, so the
   * caller's Vector is stored as it is only when no prefix is given.
   */
  public void addParam(String name, Vector value, String prefix)
  {
    if(input == null) input = new Hashtable();
    
    String KEY = "Param:"+ name;
    Vector v = getKey(KEY);
    
    if(v != null)
    {
      Enumeration e = value.elements();
      while(e.hasMoreElements())
      {
        String nextVal = (String) e.nextElement();
        if(prefix != null) nextVal = prefix +":"+ nextVal;
        v.addElement(nextVal);
      }
    }
    else
    {
      if(prefix != null)
      {
        Vector prefixed = new Vector();
        Enumeration e = value.elements();
        while(e.hasMoreElements())
        {
          prefixed.addElement(prefix +":"+ (String) e.nextElement());
        }
        value = prefixed;
      }
      putKey("Param:"+ name, value);
    }
  }
  
  /**
   * Returns true when the service answered without a fault; otherwise false, with faultCode and
   * faultString set. In the main example the parameters are Cond:null twice (FirstName=JOHN,
   * LastName=PARKER), then Output:EmpID and Output:JobTitle, each with an empty value.
   */
  public boolean invoke()
  {
    // Build the call.
    Call soapCall = new Call();
    soapCall.setTargetObjectURI("urn:FederationFramework");
    // The process or task name becomes the RPC method name; the action from setProcess or setTask
    // is passed to invoke as the SOAP action.
    soapCall.setMethodName(getProcess());
    soapCall.setEncodingStyleURI(getEncode());
    
    // Assign the user identity
    if(getUser() != null)
    {
      SOAPHTTPConnection conn = new SOAPHTTPConnection();
      conn.setUserName(getUser());
      conn.setPassword(getPassword());
      soapCall.setSOAPTransport(conn);
    }
    
    Vector params = new Vector();
    
    // Check the input values passed
    if(input != null)
    {
      for(int i=0; i<inputOrder.size(); i++)
      {
        String name = (String) inputOrder.elementAt(i);
        Vector v = (Vector) input.get(name);
        Enumeration e = v.elements();
        while(e.hasMoreElements())
        {
          Object o = e.nextElement();
          // Each value keeps its own Java class as the parameter type, so Strings, Floats, Longs
          // and byte arrays are each encoded by their own type.
          params.addElement(new Parameter(name, o.getClass(), o, null));
        }
      }
    }
    
    // Add the parameters to the call.
    soapCall.setParams(params);
    
    if(bp != null)
    {
      try
      {
        soapCall.addBodyPart(bp);
      }
      catch(MessagingException e)
      {
        faultString = e.toString();
        faultCode   = "env:Receiver";
        // A failure never leaves the previous call's output.
        outputXML   = null;
        outputDOM   = null;
        return(false);
      }
    }
    
    // Output and fault fields are cleared before the request, so the results of an earlier call
    // never remain after this one.
    outputXML   = null;
	outputDOM   = null;
	faultCode   = null;
	faultString = null;
    
	// Invoke the call.
	try
	{
    	URL endpoint = new URL(getURL());
    	Response resp = soapCall.invoke(endpoint, getAction());
    
    	// Check the response.
    	if (resp.generatedFault())
    	{
    		// A SOAP fault is printed on standard error, and its code and text are kept for
    		// getFaultCode and getFaultString.
    		Fault fault = resp.getFault();
    		faultCode   = fault.getFaultCode();
    		faultString = fault.getFaultString();
    		System.err.println("Ouch, the call failed: ");
    		System.err.println("  Fault Code   = " + faultCode);
    		System.err.println("  Fault String = " + faultString);
    		return(false);
    	}
    	else
    	{
    		// The return value is cast to String; it is kept both as text for getOutcome and as a
    		// DOM for getDocument and getFile.
    		outputXML = (String) resp.getReturnValue().getValue();
    		outputDOM = DOM.toDOM(outputXML);
    		return(true);
    	}
	}
	catch(Exception e)
	{
		// URL, transport or parsing exceptions end here and get the code env:Receiver with the
		// exception text.
		faultString = e.toString();
		faultCode   = "env:Receiver";
        return(false);
	}
  }
  
  /**
   * The content type comes from the filename's extension via MimetypesFileTypeMap, which gives
   * application/octet-stream for an unknown one. A null filename returns false and keeps any
   * earlier attachment; only this overload prints the stack trace on failure.
   */
  public boolean setFile(File f, String filename)
  {
  	if(filename == null) return(false);
  	String contentType = (new MimetypesFileTypeMap()).getContentType(filename);
  	try
  	{
		return( setFile(new ByteArrayDataSource(f, contentType), filename) );
	}
	catch(Exception e)
	{
		e.printStackTrace();
		return(false);
	}
  }
  public boolean setFile(InputStream in, String filename)
  {
  	if(filename == null) return(false);
  	String contentType = (new MimetypesFileTypeMap()).getContentType(filename);
  	try
  	{
		return( setFile(new ByteArrayDataSource(in, contentType), filename) );
	}
	catch(Exception e)
	{
		return(false);
	}
  }
  public boolean setFile(String s, String filename)
  {
    if(filename == null) return(false);
    String contentType = (new MimetypesFileTypeMap()).getContentType(filename);
    try
    {
	    return( setFile(new ByteArrayDataSource(s, contentType), filename) );
    }
    catch(Exception e)
    {
    	return(false);
    }
  }
  public boolean setFile(byte b[], String filename)
  {
    if(filename == null) return(false);
    String contentType = (new MimetypesFileTypeMap()).getContentType(filename);
    try
    {
	    return( setFile(new ByteArrayDataSource(b, contentType), filename) );
    }
    catch(Exception e)
    {
   	    return(false);
    }
  }
  
  /**
   * Every public setFile overload ends here; the new part replaces any earlier attachment and
   * carries the given filename.
   */
  private boolean setFile(DataSource ds, String filename)
  {
    // Attach the file as an attachment
    try
  	{
    	DataHandler dh = new DataHandler(ds);
    	bp = new MimeBodyPart();
    	bp.setDataHandler(dh);
    	bp.setFileName( filename );
    	return(true);
  	}
  	catch(Exception e)
  	{
  		return(false);
  	}
  }
  
  /**
   * Removes the key from both the table and the order so the two stay consistent.
   */
  private void clearKey(String KEY)
  {
  	input.remove(KEY);
    if(inputOrder.contains(KEY)) inputOrder.removeElement(KEY);
  }
  
  /**
   * Walks the master's condition list and deletes entries that start with name; i steps back after
   * each removal because the next entry shifts into slot i.
   */
  private void clearCondKey(String masterUUID, String name)
  {
    Vector v = (Vector) input.get("Cond:"+ masterUUID);
    if(v == null) return;
    for(int i=0; i<v.size(); i++)
    {
      String c = (String) v.elementAt(i);
      if(c.startsWith(name))
      {
        v.removeElementAt(i);
        i--;
      }
    }
  }
  
  /**
   * Only the first store adds the key to the order, so appending to an existing key keeps its
   * position.
   */
  private void putKey(String KEY, Vector vec)
  {
    input.put(KEY, vec);
    if(!inputOrder.contains(KEY)) inputOrder.addElement(KEY);
  }

  private Vector getKey(String KEY)
  {
    return( (Vector) input.get(KEY) );
  }
  
  /**
   * Demonstration: requests the Delete-Employee task for one first and last name with two outputs,
   * then prints the returned XML or the fault text.
   */
  public static void main(String args[]) throws Exception
  {
    // Get the host name or IP address from the first parameter.
    String host = (args.length > 0 ? args[0] : "http://localhost/ff/soap");
    FFCall call = new FFCall(host, null);
    call.setTask("Delete-Employee");
    call.addCondition("FirstName", Equal, "JOHN");
    call.addCondition("LastName", Equal, "PARKER");
    call.setOutput("EmpID");
    call.setOutput("JobTitle");
    if(call.invoke())
    {
      String xml = call.getOutcome();
        System.out.println("Replica length = "+ xml.length());
      System.err.println("-------------");
      System.out.println(xml);
    }
    else
    {
      System.err.println(call.getFaultString());
    }
  }
}
