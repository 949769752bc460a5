package com.lanvebex.enovfederationserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs XSL transforms over XML text or DOM sources, and loads XSL code from a file or from the
 * class path.
 */
public class XSLTransform {
  private String xslInput = null;
  private String xmlInput = null;
  private Hashtable xslParams = null;

  public void setXSLInput(String xsl) { xslInput = xsl; }

  public void setXMLInput(String xml) { xmlInput = xml; }

  public void setXSLParams(Hashtable params) { xslParams = params; }

  /**
   * Transforms the XML input with the XSL input and parameters set on this object.
   */
  public String doXSLT() throws TransformerException {
    return doXSLT(new StreamSource(new StringReader(xmlInput)),
        new StreamSource(new StringReader(xslInput)), xslParams);
  }

  /**
   * Transforms XML text with the XSL read from xsl.
   */
  public static String doXSLT(String xml, Reader xsl) throws TransformerException {
    return doXSLT(new StreamSource(new StringReader(xml)), new StreamSource(xsl), null);
  }

  /**
   * Transforms xml with xsl, setting each entry of params (which may be null) as a parameter.
   */
  public static String doXSLT(Source xml, Source xsl, Hashtable params) throws TransformerException {
    Transformer trans = TransformerFactory.newInstance().newTransformer(xsl);
    if(params != null) {
      Enumeration keys = params.keys();
      while(keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        trans.setParameter(key, params.get(key));
      }
    }
    StringWriter sw = new StringWriter();
    trans.transform(xml, new StreamResult(sw));
    return sw.toString();
  }

  /**
   * The text of the named file, else of the class path resource of that name (a web application
   * keeps its .xsl files in WEB-INF/classes), else null.
   */
  public static String loadXSLCode(String filename) {
    try {
      File f = new File(filename);
      InputStream in = f.isFile() ? new FileInputStream(f)
          : XSLTransform.class.getClassLoader().getResourceAsStream(filename);
      if(in == null) {
        return null;
      }
      Reader r = new InputStreamReader(in, "UTF-8");
      StringWriter sw = new StringWriter();
      char buf[] = new char[4096];
      int n;
      while((n = r.read(buf)) > 0) {
        sw.write(buf, 0, n);
      }
      r.close();
      return sw.toString();
    }
    catch(IOException e) {
      return null;
    }
  }

}
