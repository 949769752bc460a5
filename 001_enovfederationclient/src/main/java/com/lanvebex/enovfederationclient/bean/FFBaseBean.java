package com.lanvebex.enovfederationclient.bean;

import com.lanvebex.enovfederationserver.util.DOM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The FFBaseBean is a base class for the DOMBean and TableBean classes. It is an abstract class and cannot be used directly.
 */
public abstract class FFBaseBean implements Serializable {

  /** The root element of the document. */
  protected Element inst = null;

  /** The document */
  protected Document doc = null;

  /** The document builder factory */
  protected static DocumentBuilderFactory docFactory = null;

  /** The document builder referenced by all beans */
  protected static DocumentBuilder docBuilder = null;

  /**
   * The default constructor.
   */
  protected FFBaseBean() {
    // doc may be left null; see newDocument().
    this.doc = newDocument();
  }

  /**
   * Constructor for the FFBaseBean reading the document from a URL.
   *
   * @param url
   * @throws SAXException
   * @throws IOException
   */
  protected FFBaseBean(URL url) throws SAXException, IOException {
    // This does not call this(). The reader decodes with the platform default charset, so an
    // encoding named in the XML prolog cannot change how the bytes are decoded.
    this.doc = DOM.toDOM(new InputStreamReader(url.openStream()));
    this.inst = this.doc.getDocumentElement();
  }

  /**
   * Constructor for the FFBaseBean from existing element.
   *
   * @param el
   */
  protected FFBaseBean(Element el) {
    this(el,false);
  }

  /**
   * Constructor for the FFBaseBean from existing element. Also flag the object to be imported or not.
   *
   * @param el
   * @param importNode
   */
  protected FFBaseBean(Element el, boolean importNode) {
    // this() must run first so the import branch has an empty target document.
    this();
    if(!importNode) {
      this.inst = el;
      this.doc = inst.getOwnerDocument();
    }
    else {
      this.inst = (Element)this.doc.importNode(el,true);
      // The fresh document has no element yet, so the imported deep copy becomes its document
      // element and is independent of el.
      this.doc.appendChild(this.inst);
    }
  }

  /**
   * Constructor for the FFBaseBean with an InputStream argument. This would only be called by a subclass using super().
   *
   * @param in
   *            The InputStream to read the DOM from.
   *
   * @throws SAXException
   *             A SAXException
   * @throws IOException
   *             An IOException
   */
  protected FFBaseBean(InputStream in) throws SAXException, IOException {
    this();

    // The empty document from this() is discarded. Bytes are decoded with the platform default
    // charset, as in the URL constructor.
    this.doc = DOM.toDOM(new InputStreamReader(in));
    this.inst = this.doc.getDocumentElement();
  }

  /**
   * Constructor for the FFBaseBean with a Reader argument. This would only be called by a subclass using super().
   *
   * @param reader
   *            The Reader to read the DOM from.
   *
   * @throws SAXException
   *             A SAXException
   * @throws IOException
   *             An IOException
   */
  protected FFBaseBean(Reader reader) throws SAXException, IOException {
    this();
    this.doc = DOM.toDOM(reader);
    this.inst = this.doc.getDocumentElement();
  }

  /**
   * Constructor for the FFBaseBean with a file argument. This would only be called by a subclass using super().
   *
   * @param file
   *            The File object to read the xml data from.
   *
   * @throws SAXException
   *             A SAXException
   * @throws IOException
   *             An IOException
   */
  protected FFBaseBean(File file) throws SAXException, IOException {
    this();
    // FileReader also decodes with the platform default charset.
    this.doc = DOM.toDOM(new FileReader(file));
    this.inst = this.doc.getDocumentElement();
  }

  /**
   * Returns the new document used for the current bean.
   *
   * @return The newly allocated document.
   */
  protected Document newDocument() {
    Document doc = null;
    try {
      // The factory and builder are static, created on first use and then shared by every bean.
      if(docFactory == null) {
        docFactory = DocumentBuilderFactory.newInstance();
      }
      if(docBuilder == null) {
        docBuilder = docFactory.newDocumentBuilder();
      }
      doc = docBuilder.newDocument();
    }
    catch(ParserConfigurationException e) {
      // On failure the error is only printed and null is returned, so doc can be null.
      e.printStackTrace();
    }
    return doc;
  }

  /**
   * Shares the actual element with whoever needs it.
   *
   * @return The root element of the document.
   */
  protected Element getElement() {
    // Returns the live root, not a copy, so changes made through it alter this bean.
    return this.inst;
  }

  /**
   * Get the Element for the given path.
   *
   * @param xpath
   *            The x-path expression pointing to the desired element.
   *
   * @return The Element for the given path.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  protected Element getElementByXPath(String xpath) throws TransformerException {
    // The cast requires the path to select an element or nothing. Null is returned when nothing
    // matches.
    return (Element)XPathAPI.selectSingleNode(this.inst, xpath);
  }

  /**
   * Get the first Element of 'this' Element with the given tag, otherwise null.
   *
   * @param tag
   *            The name of the child element to get from 'this' Element.
   *
   * @return The Element named 'tag' if found, otherwise null.
   */
  protected Element getElementByTag(String tag) {
    // Matches by qualified name at any depth below the root, in document order, and the root
    // itself is not included. A "*" argument returns null, since the tag name must equal it
    // exactly.
    NodeList nlist = this.inst.getElementsByTagName(tag);
    if(nlist == null) {
      return null;
    }
    for(int i = 0; i < nlist.getLength(); i++) {
      Node nd = nlist.item(i);

      if(nd.getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element)nd;
        if(e.getTagName().equals(tag)) {
          return e;
        }
      }
    }
    return null;
  }

  /**
   * Get a vector of children Elements of 'this' Element which have the given tag.
   * The resulting vector can be 0-many in size.
   *
   * @param tag
   *            The name of the child element to get from 'this' element.
   *
   * @return A Vector containing all the children of Element 'this' with the given tag.
   */
  protected Vector getElementsByTag(String tag) {
    NodeList nlist = this.inst.getChildNodes();
    Node nd = null;
    Element e = null;
    Vector vec = new Vector();

    for(int i = 0; i < nlist.getLength(); i++) {
      nd = nlist.item(i);
      if(nd.getNodeType() == Node.ELEMENT_NODE) {
        e = (Element)nd;
        if(e.getTagName().equals(tag)) {
          vec.addElement(e);
        }
      }
    }

    return vec;
  }

  /**
   * Outputs the current bean or any of its subclasses contents to an XML-formatted string.
   *
   * @return The contents of the current bean in XML format.
   *
   * @throws TransformerConfigurationException
   *             A TransformerConfigurationException.
   * @throws TransformerException
   *             A TransformerException.
   */
  public String toXML() throws TransformerConfigurationException, TransformerException {
    Transformer trans = TransformerFactory.newInstance().newTransformer();
    DOMSource ds = new DOMSource(this.doc);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    trans.transform(ds,new StreamResult(baos));
    ds = null;
    trans = null;
    try {
      // The transformer writes UTF-8 by default, matching this decoding. UTF-8 is required on
      // every Java platform, so the catch is not expected to run.
      return baos.toString("UTF-8");
    }
    catch(UnsupportedEncodingException e) {
      return e.getMessage();
    }
  }

  /**
   * Outputs the current bean or any of its subclasses contents to an indented text string.
   * This output is suitable for putting in an html page.
   *
   * @return A text formatted version of this objects XML representation.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public String toText() throws TransformerException {
    StringBuffer code = new StringBuffer(toXML());
    char BLANK = ' ';
    char prev = BLANK;
    char next = BLANK;
    int tabs = 2;
    // Scanning starts at 1 because index 0 holds the first '<', which has no previous character.
    // tabs starts at 2, so top-level tags after the prolog get two spaces. Example:
    // "<?xml?><a><b/></a>" becomes four lines: the prolog, "  <a>", "    <b/>", "  </a>".
    int pos = 1;

    while(pos < code.length()) {
      if(code.charAt(pos) == '<') {
        prev = code.charAt(pos - 1);
        next = code.charAt(pos + 1);
        if(next == '/') {
          // A closing tag drops the indent before it is placed, so it lines up with its opening
          // tag.
          tabs = tabs - 2;
        }
        //
        // Only break lines between adjacent tags
        //
        if(prev == '>') {
          // Each insert shifts the '<' one place right. Advancing pos with it keeps pos on the
          // '<', and the final pos++ steps past it.
          code = code.insert(pos++,'\n');
          for(int i = 0; i < tabs; i++) {
            code = code.insert(pos++,BLANK);
          }
          if(next != '/') {
            tabs = tabs + 2;
          }
        }
      }
      else if(code.charAt(pos) == '>') {
        prev = code.charAt(pos - 1);
        // A self-closing tag takes back the level its opening '<' added.
        if(prev == '/') {
          tabs = tabs - 2;
        }
      }
      pos++;
    }
    return code.toString();
  }

}
