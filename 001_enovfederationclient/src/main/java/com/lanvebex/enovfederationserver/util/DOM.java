package com.lanvebex.enovfederationserver.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to parse XML into a DOM, find elements by tag name or XPath, and write elements
 * back out as text.
 */
public class DOM {

  /**
   * Parses XML text into a Document.
   */
  public static Document toDOM(String xml) throws SAXException, IOException {
    return toDOM(new StringReader(xml));
  }

  /**
   * Parses the XML read from r into a Document. The JAXP defaults are kept, so the parser is not
   * namespace aware and prefixed names such as RichAtt:SPEED are plain tag names.
   */
  public static Document toDOM(Reader r) throws SAXException, IOException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(r));
    }
    catch(ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  /**
   * The first element below e with the given tag name, otherwise null.
   */
  public static Element getElementByTag(Element e, String tag) {
    NodeList nlist = e.getElementsByTagName(tag);
    return (nlist.getLength() > 0) ? (Element)nlist.item(0) : null;
  }

  /**
   * All the elements below e with the given tag name, in document order.
   */
  public static Vector getElementsByTag(Element e, String tag) {
    NodeList nlist = e.getElementsByTagName(tag);
    Vector vec = new Vector();
    for(int i = 0; i < nlist.getLength(); i++) {
      vec.addElement(nlist.item(i));
    }
    return vec;
  }

  /**
   * The first element the XPath selects with e as context node, otherwise null.
   */
  public static Element getElementByXPath(Element e, String xpath) {
    Vector vec = getElementsByXPath(e, xpath);
    return (vec.size() > 0) ? (Element)vec.elementAt(0) : null;
  }

  /**
   * All the elements the XPath selects with e as context node. A bad expression throws
   * IllegalArgumentException.
   */
  public static Vector getElementsByXPath(Element e, String xpath) {
    Vector vec = new Vector();
    try {
      NodeList nlist = XPathAPI.selectNodeList(e, xpath);
      for(int i = 0; i < nlist.getLength(); i++) {
        if(nlist.item(i).getNodeType() == Node.ELEMENT_NODE) {
          vec.addElement(nlist.item(i));
        }
      }
    }
    catch(TransformerException ex) {
      throw new IllegalArgumentException(xpath + ": " + ex.getMessage());
    }
    return vec;
  }

  /**
   * The element as XML text, without an XML declaration.
   */
  public static String toXML(Element e) {
    return write(e, false);
  }

  /**
   * The element as indented XML text.
   */
  public static String toText(Element e) {
    return write(e, true);
  }

  /**
   * Writes the element. An element below the root is written as a copy that also declares the
   * xmlns attributes of its ancestors, the nearest first, so that its text keeps its prefixes bound.
   */
  private static String write(Element e, boolean indent) {
    if(e.getParentNode() instanceof Element) {
      Element copy = (Element)e.cloneNode(true);
      for(Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode()) {
        NamedNodeMap atts = p.getAttributes();
        for(int i = 0; i < atts.getLength(); i++) {
          String name = atts.item(i).getNodeName();
          if((name.equals("xmlns") || name.startsWith("xmlns:")) && !copy.hasAttribute(name)) {
            copy.setAttribute(name, atts.item(i).getNodeValue());
          }
        }
      }
      e = copy;
    }
    try {
      Transformer trans = TransformerFactory.newInstance().newTransformer();
      trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      if(indent) {
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
      }
      StringWriter sw = new StringWriter();
      trans.transform(new DOMSource(e), new StreamResult(sw));
      return sw.toString();
    }
    catch(TransformerException ex) {
      throw new IllegalStateException(ex.getMessage());
    }
  }

}
