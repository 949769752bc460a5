/*
 * Asks the urn:FederationMetadata service, through its Describe method, for the description of one
 * schema or one service and keeps the XML it returns. setTargetSchema and setTargetService each
 * rebuild the single call parameter, named Schema or Service, and pick the doSchema or doService
 * SOAP action, so the last one called wins. invoke() sends that parameter, with credentials when a
 * user is set. It leaves either the output text and DOM or the fault code and text for the
 * getters.
 */
package com.lanvebex.enovfederationclient.soap;

import com.lanvebex.enovfederationserver.util.DOM;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.w3c.dom.Document;

public class FFMeta
{
  //################ Instance variables ###############
  private String url         = null;
  private String target      = null;
  /**
   * Holds exactly one Parameter after construction, because every constructor reaches
   * setTargetSchema.
   */
  private Vector params      = new Vector();
  private String action      = "";
  private String user        = null;
  private String password    = null;
  private String ltpatoken   = null;
  private String encode      = "http://schemas.xmlsoap.org/soap/encoding/";
  private String outputXML   = null;
  private Document outputDOM = null;
  private String faultCode   = null;
  private String faultString = null;
  
  //################ Constructor ####################
  public FFMeta(String URL, String object, String userId, String pword)
  {
    setURL(URL);
    setTargetSchema(object);
    setUser(userId);
    setPassword(pword);
  }
  public FFMeta(String URL, String object)
  {
    this(URL, object, null, null);
  }
  /**
   * With no target, the Schema parameter is sent with a null value.
   */
  public FFMeta(String URL)
  {
    this(URL, null);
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
   * Emptying params first keeps a single parameter, so switching targets never sends both Schema
   * and Service.
   */
  public void setTargetSchema(String objectId)
  {
    target = objectId;
    action = "doSchema";
    params.removeAllElements();
    params.addElement(new Parameter("Schema", String.class, target, null));
  }
  
  public void setTargetService(String serviceId)
  {
    target = serviceId;
    action = "doService";
    params.removeAllElements();
    params.addElement(new Parameter("Service", String.class, target, null));
  }
  
  public String getTarget()
  {
    return(target);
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
  
  public String getSchema()
  {
    return(outputXML);
  }
  
  /**
   * Returns the same text as getSchema; the content is a schema or a service description depending
   * on the last target set.
   */
  public String getWSDL()
  {
    return(outputXML);
  }
  
  public Document getDocument()
  {
    return(outputDOM);
  }
  
  /**
   * Returns true when Describe answered without a fault; outputs and faults are reset before the
   * request, so nothing survives from an earlier call.
   */
  public boolean invoke()
  {
    // Build the call.
    Call soapCall = new Call();
    soapCall.setTargetObjectURI("urn:FederationMetadata");
    soapCall.setMethodName("Describe");
    soapCall.setEncodingStyleURI(getEncode());
    soapCall.setParams(params);
    
    // Assign the user identity
    if(getUser() != null)
    {
      SOAPHTTPConnection conn = new SOAPHTTPConnection();
      conn.setUserName(getUser());
      conn.setPassword(getPassword());
      soapCall.setSOAPTransport(conn);
    }
   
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
    		Fault fault = resp.getFault();
    		faultCode   = fault.getFaultCode();
    		faultString = fault.getFaultString();
    		// Unlike FFCall, this prints the fault on standard output.
    		System.out.println("Ouch, the call failed: ");
    		System.out.println("  Fault Code   = " + faultCode);
    		System.out.println("  Fault String = " + faultString);
    		return(false);
    	}
    	else
    	{
    		outputXML = (String) resp.getReturnValue().getValue();
    		outputDOM = DOM.toDOM(outputXML);
    		return(true);
    	}
	}
	catch(Exception e)
	{
		// Any other error, such as a malformed URL, gets the code env:Receiver with the exception
		// text.
		faultString = e.toString();
		faultCode   = "env:Receiver";
        return(false);
	}
  }
  
  /**
   * Describes the schema named by the second argument, or sends a null target when there is none,
   * then prints the XML or the fault text.
   */
  public static void main(String args[]) throws Exception
  {
    // Get the host name or IP address from the first parameter.
    String host = (args.length > 0 ? args[0] : "http://localhost/ff/soap");
    FFMeta call = new FFMeta(host);
    if(args.length > 1) call.setTargetSchema(args[1]);
    if(call.invoke())
    {
      String xml = call.getSchema();
        System.out.println("Schema length = "+ xml.length());
      System.err.println("-------------");
      System.out.println(xml);
    }
    else
    {
      System.err.println(call.getFaultString());
    }
  }
}
