package com.lanvebex.enovfederationclient.util;

import com.lanvebex.enovfederationserver.XSLTransform;
import com.lanvebex.enovfederationserver.util.DOM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base class of all rich objects.
 */
public abstract class RichBase implements Serializable {
    /**
     * debug property
     */
    private static final String RICH_DEBUG_PROP = "rich.debug";
    /**
     * verbose debug property
     */
    private static final String RICH_VERBOSE_PROP = "rich.debug.verbose";
    /**
     * are we debugging?
     */
    protected boolean DEBUG = false;
    /**
     * verbose debugging
     */
    protected boolean VERBOSE = false;

    /**
     * this node
     */
    protected Element inst = null;
    /**
     * our document
     */
    protected Document doc = null;
    /**
     * our docFactory
     */
    protected static DocumentBuilderFactory docFactory = null;
    /**
     * our docBuilder
     */

    protected static DocumentBuilder docBuilder = null;

    /**
     * Builds an empty document with a factory and builder that are created on first use and then
     * shared by every instance. If the parser cannot be configured, the trace is printed and null
     * is returned, which leaves doc null.
     */
    protected Document newDocument() {
        Document d = null;
        try {
            if (docFactory == null) {
                docFactory = DocumentBuilderFactory.newInstance();
            }
            if (docBuilder == null) {
                docBuilder = docFactory.newDocumentBuilder();
            }
            d = docBuilder.newDocument();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * create a RichBase object with a new empty document
     */
    protected RichBase() {
        // create a new document
        doc = newDocument();
        // Setting rich.debug.verbose to true, in any letter case, turns on both VERBOSE and DEBUG.
        // Setting rich.debug alone turns on only DEBUG.
        VERBOSE = System.getProperty(RICH_VERBOSE_PROP, "FALSE").equalsIgnoreCase("TRUE");
        DEBUG = VERBOSE || System.getProperty(RICH_DEBUG_PROP, "FALSE").equalsIgnoreCase("TRUE");
    }

    /**
     * create a RichBase object from a DOM element
     * 
     */
    protected RichBase(Element e) {
        this(e, false);
    }

    /**
     * create a RichBase object from a DOM element
     * 
     */
    protected RichBase(Element e, boolean copy) {
        // Runs first, so doc already holds a fresh empty document before either branch uses or
        // replaces it.
        this();
        if (!copy) {
            // Without a copy, this object wraps the caller's element, so edits show up in the
            // caller's tree. doc becomes that element's own document.
            inst = e;
            doc = inst.getOwnerDocument();
        } else {
            // With a copy, a deep import makes the element the root of the new document, detached
            // from the source tree.
            inst = (Element) doc.importNode(e, true);
            doc.appendChild(inst);
        }
    }

    /**
     * create a RichBase from a stream of XML
     */
    public RichBase(InputStream is) throws SAXException, IOException {
        // The empty document from this() is replaced by the parsed one. The reader decodes with
        // the platform default charset.
        this();
        doc = XML2Document(new InputStreamReader(is));
        inst = doc.getDocumentElement();
    }

    /**
     * create a RichBase from a Reader
     */
    public RichBase(Reader r) throws SAXException, IOException {
        this();
        doc = XML2Document(r);
        inst = doc.getDocumentElement();
    }

    /**
     * create a RichBase from a File
     */
    public RichBase(File f) throws SAXException, IOException {
        this();
        if (f == null) {
            System.err.println("File is null!");
        } else if (!f.exists()) {
            System.err.println(f.getAbsolutePath() + " not found!");
        } else if (!f.isFile()) {
            System.err.println(f.getAbsolutePath() + " is not a file!");
        } else if (!f.canRead()) {
            System.err.println(f.getAbsolutePath() + " is not readable!");
        } else {
            doc = XML2Document(new FileReader(f));
            inst = doc.getDocumentElement();
        }
        // Each failed check above only prints a message and leaves inst null, so it ends up here
        // as an IOException.
        if (doc == null || inst == null) {
            throw new IOException("Invalid XML file: " + String.valueOf(f));
        }
    }

    /**
     * create a RichBase from a URL
     */
    public RichBase(URL u) throws SAXException, IOException {
        this();
        doc = XML2Document(new InputStreamReader(u.openStream()));
        inst = doc.getDocumentElement();
    }

    /**
     * Given a Reader with XML, turn it into a DOM
     * 
     * @param r
     *            a Reader abstracting the data
     * @return a DOM made from the XML
     */
    protected Document XML2Document(Reader r) throws SAXException, IOException {
        // Every stream, reader, file and URL constructor parses through this method.
        return DOM.toDOM(r);
    }

    /**
     * Given an xpath expression, returns the first DOM element in this object
     * that matches the path.
     * 
     * @param path
     *            the Xpath expression
     * @return the matching element
     */
    protected Element getElementByXPath(String path) {
        return DOM.getElementByXPath(inst, path);
    }

    /**
     * Given an xpath expression, returns the DOM elements within this object
     * that match the path.
     * 
     * @param path
     *            the Xpath expression
     * @return the matching elements
     */
    protected Vector getElementsByXPath(String path) {
        return DOM.getElementsByXPath(inst, path);
    }

    /**
     * Given a tag name, it returns the first DOM element within this RichNode
     * that has that tag name.
     * 
     * @param tag
     *            the tag name
     * @return a Element
     */
    protected Element getElementByTag(String tag) {
        return DOM.getElementByTag(inst, tag);
    }

    /**
     * Given a tag name, it returns the DOM elements within this RichNode that
     * have that tag name.
     * 
     * @param tag
     *            the tag name
     * @return a Vector of DOM Elements
     */
    protected Vector getElementsByTag(String tag) {
        return DOM.getElementsByTag(inst, tag);
    }

    /**
     * Return the XML representation of this node.
     * 
     * @return the XML string
     */
    public String toXML() {
        return DOM.toXML(inst);
    }

    /**
     * Return the text representation of this node.
     * 
     * @return the text string
     */
    public String toText() {
        return DOM.toText(inst);
    }

    /**
     * Return the element representation of this node.
     * 
     * @return the DOM Element
     */
    public Element getElement() {
        return inst;
    }

    /**
     * Transform this node's XML data using an XSL transform file.
     * 
     * @param filename
     *            name of the XSL file
     * @return the resulting XML
     */
    public String toXSL(String filename) {
        return toXSL(filename, null);
    }

    /**
     * Transform this node's XML data using an an XSL transform file, passing it
     * a set of parameters.
     * 
     * @param filename
     *            name of the XSL file
     * @param params
     *            a Hashtable of parameters to be passed into the XSL
     * @return the resulting XML
     */
    public String toXSL(String filename, Hashtable params) {
        // Any failure in loading or running the transform is printed and turned into an empty
        // string, so callers cannot tell it apart from an empty result.
        try {
            return doXSLT(filename, params);
        } catch (Exception ex) {
            System.err.println("Error in XSL file: " + filename);
            System.err.println(ex.getMessage());
            return "";
        }
    }

    /**
     * Execute an XSL transform on the current XML, using a file, and passing it
     * a set of parameters.
     * 
     * @param filename
     *            name of the XSL file
     * @param params
     *            a Hashtable of parameters to be passed into the XSL
     * @return the resulting XML
     */
    protected String doXSLT(String filename, Hashtable params) throws IOException,
            TransformerException, TransformerConfigurationException {

        // Stays empty when the XSL code cannot be loaded.
        String res = "";
        String xslCode = XSLTransform.loadXSLCode(filename);
        if (xslCode != null) {
            XSLTransform transform = new XSLTransform();
            transform.setXSLInput(xslCode);
            transform.setXMLInput(this.toXML());
            transform.setXSLParams(params);
            res = transform.doXSLT();
        }
        return res;
    }

    /**
     * Writes only to a file that already exists, is a regular file and is writable. Otherwise it
     * returns without writing or throwing. The text form is encoded with the platform default
     * charset.
     */
    public void save(File f) throws IOException {
        if (f.exists() && f.canWrite() && f.isFile()) {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(this.toText().getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }

}
