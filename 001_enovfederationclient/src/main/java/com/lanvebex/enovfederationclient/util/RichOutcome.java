package com.lanvebex.enovfederationclient.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Top-level result parsed from XML. Its contents are reached through the Group element it holds.
 */
public class RichOutcome extends RichBase {
    /**
     * create a RichOutcome from a stream of XML
     */
    public RichOutcome(InputStream is) throws SAXException, IOException {
        super(is);
    }

    /**
     * create a RichOutcome from a Reader
     */
    public RichOutcome(Reader r) throws SAXException, IOException {
        super(r);
    }

    /**
     * create a RichOutcome from a File
     */
    public RichOutcome(File f) throws SAXException, IOException {
        super(f);
    }

    /**
     * create a RichOutcome from a URL
     */
    public RichOutcome(URL u) throws SAXException, IOException {
        super(u);
    }

    /**
     * create a RichOutcome object from a DOM element
     * 
     */
    protected RichOutcome(Element e) {
        super(e);
    }

    /**
     * create a RichOutcome object from a DOM element
     * 
     */
    protected RichOutcome(Element e, boolean copy) {
        super(e, copy);
    }

    /**
     * return the outer Group of the Outcome.
     */
    public RichGroup getGroup() {
        // Returns null when the outcome has no Group element.
        Element e = getElementByTag("Group");
        return (e != null) ? new RichGroup(e) : null;
    }

    /**
     * Returns the live document rather than a copy, so changes to it affect this outcome.
     */
    public Document getDocument() {
        return doc;
    }

    /**
     * Reads a sample file and prints the fields of its outer group. Any read or parse failure, or
     * a file with no Group, prints a message and ends the run.
     */
    public static void main(String[] args) {
        RichOutcome ro = null;
        try {
            ro = new RichOutcome(new File("C:/richData.xml"));
        } catch (Exception ex) {
            System.err.println("error reading file or parsing it");
            return;
        }

        RichGroup rg = ro.getGroup();
        if (rg == null) {
            System.err.println("no Group in the file");
            return;
        }

        System.out.println(rg.toText());

        System.out.println("Name: " + rg.getName());
        System.out.println("Type: " + rg.getType());
        System.out.println("Status: " + rg.getStatusCode());
        System.out.println("Message: " + rg.getStatusMsg());
        System.out.println("Obj Count: " + rg.getSize());
        System.out.println("data: " + rg.getData().length);
    }
}
