package com.lanvebex.enovfederationclient.bean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOMBean represents an XML document obtained from ENOVIA where the root element is named 'Outcome'.
 */
public class DOMBean extends FFBaseBean implements Serializable {

  //
  // TAGS and ATTRIBUTES
  //
  /** The name of the outcome element. */
  protected static final String TAG = "Outcome";

  /** The name of the Status element. */
  public static final String STATUS = "Status";

  /** The name of the Code attribute. */
  public static final String STATUS_CODE = "Code";

  //
  // FIELDS
  //
  /** Holds the status number or code. */
  private String statusCode = null;

  /** Holds the status message description. */
  private String statusMsg = null;

  //
  // CONSTRUCTORS
  //
  /**
   * The default constructor creates a new empty document whose root element is 'Outcome'.
   */
  public DOMBean() {
    // The implicit FFBaseBean() call has already allocated a document. This replaces it with a new
    // one whose only child is the 'Outcome' root, so inst and the document element are the same
    // node.
    this.doc = super.newDocument();
    this.inst = this.doc.createElement(DOMBean.TAG);
    // Appending the root makes it the document element. XPath lookups in this class use inst as
    // their context node, so inst must be set before any of them run.
    this.doc.appendChild(this.inst);
  }

  /**
   * The constructor with the InputStream argument reads the data into DOM.
   *
   * @param in
   *            The InputStream containing the outcome data.
   *
   * @throws SAXException
   *             A SAXException.
   * @throws IOException
   *             An IOException.
   */
  public DOMBean(InputStream in) throws SAXException, IOException {
    super(in);
    // The status is read once here. Later edits to the Status element change statusCode and
    // statusMsg only if setStatus() is called again.
    setStatus();
  }

  /**
   * The constructor with the Reader argument reads the data into DOM.
   *
   * @param reader
   *            The Reader containing the outcome data.
   *
   * @throws SAXException
   *             A SAXException.
   * @throws IOException
   *             An IOException.
   */
  public DOMBean(Reader reader) throws SAXException, IOException {
    super(reader);
    setStatus();
  }

  /**
   * The constructor with the File argument reads and parses the file containing the xml data.
   *
   * @param file
   *            The File containing the outcome data.
   *
   * @throws SAXException
   *             A SAXException.
   * @throws IOException
   *             An IOException.
   */
  public DOMBean(File file) throws SAXException, IOException {
    super(file);
    setStatus();
  }

  /**
   * The constructor with the URL argument retrieves the data from the URL, reads and parses it.
   *
   * @param url
   *            The URL containing the outcome data.
   *
   * @throws SAXException
   *             A SAXException.
   * @throws IOException
   *             An IOException.
   */
  public DOMBean(URL url) throws SAXException, IOException {
    super(url);
    setStatus();
  }

  /**
   * The constructor with the Element argument uses the given Element as the root element.
   *
   * @param inst
   *            The Element to use as the root element.
   */
  public DOMBean(Element inst) {
    super(inst);
    // Without import the bean works on the caller's element and its owner document, so edits made
    // through the bean show up in the caller's tree.
    setStatus();
  }

  /**
   * Similar to the constructor with the Element argument, with option to import the Element.
   *
   * @param inst
   *            The Element to use as the root element.
   * @param importNode
   *            True to import the element.
   */
  public DOMBean(Element inst, boolean importNode) {
    super(inst,importNode);
    setStatus();
  }

  /**
   * Returns the number of child elements of the named element, not counting the Status element.
   *
   * @param parent
   *            The parent element.
   *
   * @return The number of child elements of the parent element.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public int getCount(String parent) throws TransformerException {
    // parent is a tag name, not an XPath. The first element with that name at any depth below the
    // root is used. Only element children count, and a child named Status in any letter case is
    // skipped. Example: a Group holding Status and two RichObject children gives 2, and the
    // whitespace text between them is not counted. A missing parent gives 0.
    int cntr = 0;
    if(getElementByTag(parent) == null || getElementByTag(parent).getChildNodes() == null) {
      return cntr;
    }
    NodeList nList = getElementByTag(parent).getChildNodes();
    if(nList == null) {
      return cntr;
    }
    Node node = null;
    for(int i = 0; i < nList.getLength(); i++) {
      node = nList.item(i);
      if(node.getNodeType() == Node.ELEMENT_NODE &&
          !node.getNodeName().equalsIgnoreCase(DOMBean.STATUS)) {
        cntr++;
      }
    }
    return cntr;
  }

  /**
   * Returns the text value of the named node.
   *
   * @param path
   *            The name of the node.
   *
   * @return The text content of the named node.
   *
   * @throws TransformerException
   *             A TransformerException.
   * @throws DOMException
   *             A DOMException.
   */
  public String getValue(String path) throws TransformerException, DOMException {
    // path is an XPath evaluated with the root element as context node. Only the first matching
    // node is used.
    Node node = XPathAPI.selectSingleNode(this.inst,path);

    // Only the first direct text child is returned, so text after a child element or comment is
    // dropped. CDATA sections are not text nodes and are skipped. Returns null when nothing
    // matches or the node has no text child.
    if(node != null) {
      for(int i = 0; i < node.getChildNodes().getLength(); i++) {
        if(node.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
          return node.getChildNodes().item(i).getNodeValue();
        }
      }
    }
    node = null;
    return null;
  }

  /**
   * Return a Vector of String values of the named node.
   * The Vector can be of size 0 to many.
   *
   * @param path
   *            The name of the node.
   *
   * @return The named node text content.
   *
   * @throws TransformerException
   *             A TransformerException.
   * @throws DOMException
   *             A DOMException.
   */
  public Vector getValues(String path) throws TransformerException, DOMException {
    // This still uses a single node, and the Vector holds its separate direct text children.
    // Example: <a>x<b/>y</a> gives ["x", "y"], while plain <a>x</a> gives one entry.
    Node node = XPathAPI.selectSingleNode(this.inst,path);
    Vector vec = new Vector();

    if(node != null) {
      for(int i = 0; i < node.getChildNodes().getLength(); i++) {
        if(node.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
          vec.addElement(node.getChildNodes().item(i).getNodeValue());
        }
      }
    }
    node = null;
    return vec;
  }

  /**
   * Return a Vector of String unique values of the named node.
   * The Vector can be of size 0 to many.
   *
   * @param parent
   *            The name of the parent node.
   *
   * @return The named node text content that are unique subject to the string value.
   *
   * @throws TransformerException
   * @throws DOMException
   */
  public Vector getUniqueValues(String parent) throws TransformerException, DOMException {
    Node node = XPathAPI.selectSingleNode(this.inst,parent);
    Vector vec = new Vector();
    // The Hashtable drops duplicate strings. The result follows the table's key enumeration order,
    // not document order.
    Hashtable tbl = new Hashtable();

    if(node != null) {
      for(int i = 0; i < node.getChildNodes().getLength(); i++) {
        if(node.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
          tbl.put(node.getChildNodes().item(i).getNodeValue(),node.getChildNodes().item(i).getNodeValue());
        }
      }
    }
    if(tbl.size() > 0) {
      Enumeration keys = tbl.keys();
      while(keys.hasMoreElements()) {
        vec.addElement(keys.nextElement());
      }
    }
    node = null;
    tbl = null;
    return vec;
  }

  /**
   * Returns a Vector of all the child nodes names of the named node.
   *
   * @param parent
   *            The name of the parent node.
   *
   * @return A Vector of node names
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public Vector getChildNames(String parent) throws TransformerException {
    // Names are qualified names in document order, and repeated names are kept.
    Node node = XPathAPI.selectSingleNode(this.inst,parent);
    Vector vec = new Vector();

    if(node != null) {
      for(int i = 0; i < node.getChildNodes().getLength(); i++) {
        if(node.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
          vec.addElement(node.getChildNodes().item(i).getNodeName());
        }
      }
    }
    node = null;
    return vec;
  }

  /**
   * Returns a Hashtable containing all the atributes names as the keys associated with the appropriate value.
   *
   * @param parent
   *            The parent node.
   *
   * @return A Hashtable contain all the attributes/values of the named node.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public Hashtable getAttributes(String parent) throws TransformerException {
    // path should select an element, since only elements carry an attribute map. Keys are
    // qualified attribute names, each mapped to its string value.
    Node node = XPathAPI.selectSingleNode(this.inst,parent);
    Hashtable tbl = new Hashtable();

    if(node != null) {
      for(int i = 0; i < node.getAttributes().getLength(); i++) {
        tbl.put(node.getAttributes().item(i).getNodeName(),node.getAttributes().item(i).getNodeValue());
      }
    }
    node = null;
    return tbl;
  }
  /**
   * Get the Element for the given path.
   *
   * @param xpath
   * @return
   *
   * @throws TransformerException
   */
  public Element getElementByXPath(String xpath) throws TransformerException {
    // Widens the protected lookup to public. A path selecting a non-element node fails the cast in
    // FFBaseBean.
    return super.getElementByXPath(xpath);
  }

  /**
   * Get a vector of children Elements of the 'this' Element which have the given tag.
   *
   * @param tag
   *            The name of the child element.
   *
   * @return A vector of children nodes.
   */
  public Vector getElementsByTag(String tag) {
    // Only direct children of the root are matched, unlike getElementByTag, which searches all
    // depths.
    return super.getElementsByTag(tag);
  }

  /**
   * Get the first Element of 'this' Element with the given tag, otherwise null
   *
   * @param tag
   *            The name of the child element.
   *
   * @return The first Element with the given tag, otherwise null.
   */
  public Element getElementByTag(String tag) {
    return super.getElementByTag(tag);
  }

  /**
   * Returns the status code of the outcome
   *
   * @return The status code of the outcome.
   */
  public String getStatusCode() {
    return this.statusCode;
  }

  /**
   * Returns the status message of the outcome.
   *
   * @return The status message of the outcome.
   */
  public String getStatusMsg() {
    return this.statusMsg;
  }

  /**
   * Sets the status code of the bean.
   *
   * @param s
   *            The status code as a string.
   */
  public void setStatusCode(String s) {
    this.statusCode = s;
  }

  /**
   * Sets the status message of the bean.
   *
   * @param s
   *            The status message.
   */
  public void setStatusMsg(String s) {
    this.statusMsg = s;
  }

  /**
   * Sets the status of the bean
   *
   * @param code
   *            The code for the status.
   * @param msg
   *            The message describing the status.
   */
  public void setStatus(String code, String msg) {
    setStatusCode(code);
    setStatusMsg(msg);
  }

  /**
   * Sets the status value of the transaction.
   * It searches the DOM for an element named 'Status'. This element contains an attribute named
   * 'Code' and a text value property.
   */
  public void setStatus() {
    // The first Status element at any depth is used, so a nested Status can be picked when the
    // root has none of its own. Without one, code and message keep their previous values.
    Element e = getElementByTag(DOMBean.STATUS);

    if(e == null) {
      return;
    }
    // DOM returns an empty string, not null, when the Code attribute is absent.
    setStatusCode(e.getAttribute(DOMBean.STATUS_CODE));
    Node n = null;

    if(e.getChildNodes() == null) {
      return;
    }
    // Only the first text child becomes the message. If there is none, the message is left
    // unchanged.
    for(int i = 0; i < e.getChildNodes().getLength(); i++) {
      n = e.getChildNodes().item(i);
      if(n.getNodeType() == Node.TEXT_NODE) {
        setStatusMsg(n.getNodeValue());
        break;
      }
    }
  }

  /**
* Test method for the DOMBean.
*
* @param argv
*            The list of command line arguments.
*/
  public static void main(String[] argv) {
    System.out.println("DOMBean.main() BEGIN");
    try {
      // Test run against a fixed local path. Any failure is printed, not thrown.
      File fl = new File("D:\\Temp\\xml\\richobj.xml");
      DOMBean bn = new DOMBean(fl);
      System.out.println("DOMBean.main() count: " + bn.getCount("Group"));
    }
    catch(Exception e) {
      System.out.println("DOMBean.main() exception: " + e);
    }
  }

}
