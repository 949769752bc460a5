/*
 * Reads a group element: its Name and Type attributes, the Code and text of a Status child, Base64
 * data in a Data child, and its direct child elements whose tag starts with "RichObject:", each
 * wrapped as a RichObject. The Type attribute decides which reads give a result: getData needs
 * "DATA", while getObjects and getSize need "OBJ", and otherwise they return null or -1. The
 * element is shared rather than copied unless the copying constructor is used.
 */
package com.lanvebex.enovfederationclient.util;

import java.util.Vector;

import org.apache.xerces.utils.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RichGroup extends RichBase {

    public static String Type_Object = "OBJ";
    public static String Type_Status = "STAT";
    public static String Type_Data = "DATA";

    public RichGroup(Element e) {
        super(e);
    }

    public RichGroup(Element e, boolean copy) {
        super(e, copy);
    }

    /**
     * @return Returns the Name.
     */
    public String getName() {
        return inst.getAttribute("Name");
    }

    /**
     * @return the type of data in this object group
     */
    public String getType() {
        return inst.getAttribute("Type");
    }

    public int getStatusCode() {
        // Only the first Status element under this group is read; a non-numeric Code such as "OK"
        // makes Integer.parseInt throw NumberFormatException.
        String code = getElementByTag("Status").getAttribute("Code");
        // a missing attribute comes back as an empty string
        return ((code == null || code.length() == 0) ? -1 : Integer.parseInt(code));
    }

    public String getStatusMsg() {
        // The message is the value of the first child node of Status; when Status has no child, or
        // that child is an element whose node value is null, the result is "".
        Node node = getElementByTag("Status").getFirstChild();
        String s = (node == null) ? "" : node.getNodeValue();
        return (s == null) ? "" : s;
    }

    /**
     * @return the binary data bytes -- only works on Data nodes
     */
    public byte[] getData() {
        // Only direct children are scanned, and the first element tagged Data is decoded even if
        // more follow.
        if (!getType().equals(Type_Data))
            return null;
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.getTagName().equals("Data")) {
                    Node txt = e.getFirstChild();
                    // Only the first child node's text is decoded, so a Data element whose text is
                    // split over several nodes yields just the first part.
                    return (txt != null) ? Base64.decode(txt.getNodeValue().getBytes()) : null;
                }
            }
        }
        return null;
    }

    /**
     * @return all the RichObjects in this group -- only works on OBJ nodes
     */
    public Vector getObjects() {
        if (!getType().equals(Type_Object))
            return null;
        Vector objs = new Vector();
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.getTagName().startsWith("RichObject:")) {
                    // Each wrapper shares the group's element and document, so changes through it
                    // show up here.
                    objs.addElement(new RichObject(e));
                }
            }
        }
        return objs;
    }

    /**
     * @return the number of RichObjects in this group -- only works on OBJ
     *         nodes
     */
    public int getSize() {
        // -1 for a non-OBJ group keeps it apart from an OBJ group with no objects, which returns
        // 0; the count matches the size of getObjects().
        if (!getType().equals(Type_Object))
            return -1;
        int count = 0;
        NodeList children = inst.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if (e.getTagName().startsWith("RichObject:")) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void main(String[] args) {
    }
}
