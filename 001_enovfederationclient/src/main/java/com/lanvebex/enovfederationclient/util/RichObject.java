/*
 * Reads an object element whose tag has the form "RichObject:<type>": the type after the colon,
 * values from direct child elements tagged "RichAtt:<name>", and direct child "RichObject:"
 * elements as nested objects. Wrappers share the element rather than copying it unless built with
 * copy set.
 */
package com.lanvebex.enovfederationclient.util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RichObject extends RichBase {

    public RichObject(Element e) {
        super(e);
    }

    public RichObject(Element e, boolean copy) {
        super(e, copy);
    }

    /**
     * @return the type of object this is
     */
    public String getType() {
        String path = inst.getTagName();
        // Text after the first colon, so "RichObject:Part" gives "Part"; a tag with no colon gives
        // indexOf -1, start 0, and the whole tag.
        return path.substring(path.indexOf(':') + 1, path.length());
    }

    /**
     * @param name
     *            the name of the sub attribute to find
     * @return the values of the attribute
     */
    public Vector getAttribute(String name) {
        Vector ret = new Vector();
        if (name == null)
            return ret;
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                // Every matching child adds one entry in document order, so a repeated name gives
                // several values and a missing one gives an empty Vector.
                if (e.getTagName().equals("RichAtt:" + name)) {
                    Node first = e.getFirstChild();
                    String value = (first == null) ? null : first.getNodeValue();
                    // An empty RichAtt element adds "" rather than null.
                    value = (value == null) ? "" : value;
                    ret.addElement(value);
                }
            }
        }
        return ret;
    }

    /**
     * @return all the attributes of this object
     */
    public Hashtable getAttributes() {
        Hashtable ret = new Hashtable();
        String value;
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.getTagName().startsWith("RichAtt:")) {
                    String tag = e.getTagName();
                    String name = tag.substring(tag.indexOf(':') + 1, tag.length());
                    // For a name seen twice, say Color with "red" then "blue", getAttribute
                    // returns both and lastElement picks "blue", so the later value wins; the
                    // value is never null because getAttribute stores "" instead.
                    value = (String) getAttribute(name).lastElement();
                    ret.put(name, value);

                }
            }
        }
        return ret;
    }

    /**
     * @return all the RichObjects in this object
     */
    public Vector getObjects() {
        // Only direct children are collected; objects nested deeper are reached by calling
        // getObjects on each result.
        Vector objs = new Vector();
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.getTagName().startsWith("RichObject:")) {
                    objs.addElement(new RichObject(e));
                }
            }
        }
        return objs;
    }

    public static void main(String[] args) {
    }
}
