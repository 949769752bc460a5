package com.lanvebex.enovfederationclient.bean;

import com.lanvebex.enovfederationclient.util.Table;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The TableBean class builds a Table from the RichObject elements of a Group in an outcome document.
 */
public class TableBean extends DOMBean implements Serializable {

  //
  // FIELDS
  //
  private Table table = null;
  /**
   * Rows per page. It stays zero until setPageSize is called.
   */
  private int pageSize = 0;

  //
  // CONSTRUCTORS
  //
  /**
   * The default constructor for a TableBean DOM which is empty and should be populated using
   * one of the methods available from one of the superclasses.
   */
  public TableBean() {
  }

  /**
   * Constructor which creates the TableBean object from a DOM document.
   *
   * @param doc
   *            The DOM Document to convert into a TableBean.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(Document doc) throws TransformerException {
    // The document element is used without import, so this bean shares and edits doc.
    this(doc.getDocumentElement());
  }

  /**
   * Constructor which creates the TableBean object from the Element.
   *
   * @param el
   *            The root Element of the document.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(Element el) throws TransformerException {
    super(el);
    buildTable();
  }

  /**
   * Constructor which creates the TableBean bean from the Reader.
   *
   * @param reader
   *            A Reader containing XML content representing the Table
   *
   * @throws IOException
   *             An IOException.
   * @throws SAXException
   *             A SAXException.
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(Reader reader) throws IOException, SAXException, TransformerException {
    super(reader);
    buildTable();
  }

  /**
   * Constructor which creates the TableBean bean from the file.
   *
   * @param file
   *            A file containing XML content representing a Table.
   *
   * @throws IOException
   *             An IOException.
   * @throws SAXException
   *             A SAXException.
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(File file) throws IOException, SAXException, TransformerException {
    super(file);
    buildTable();
  }

  /**
   * Constructor which creates the TableBean bean from the InputStream.
   *
   * @param in
   *            An InputStream with a document in RichObject format inside.
   *
   * @throws IOException
   *             An IOException.
   * @throws SAXException
   *             A SAXException.
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(InputStream in) throws IOException, SAXException, TransformerException {
    super(in);
    buildTable();
  }

  /**
   * Constructor which creates the TableBean bean from the URL.
   *
   * @param url
   *            An URL with a document in RichObject format inside.
   *
   * @throws IOException
   *             An IOException.
   * @throws SAXException
   *             A SAXException.
   * @throws TransformerException
   *             A TransformerException.
   */
  public TableBean(URL url) throws IOException, SAXException, TransformerException {
    super(url);
    buildTable();
  }

  //
  // METHODS
  //
  /**
   * Return the Table object used by this Bean.
   *
   * @return The Table object used by this Bean.
   *
   * @see com.lanvebex.enovfederationclient.util.Table
   */
  public Table getTable() {
    return this.table;
  }

  /**
   * Return the number of rows per page for this table.
   *
   * @return The number of rows per page for this table.
   */
  public int getPageSize() {
    return this.pageSize;
  }

  /**
   * Returns the data in the given row as a Vector of strings.
   * WARNING: Rows and columns are considered as 0-offset numbers.
   *
   * @param rowOffset
   *            The row offset into the table.
   *
   * @return The data in the given row.
   *
   * @see com.lanvebex.enovfederationclient.util.Table#getRow(int)
   */
  public Vector getRow(int rowOffset) {
    // table is null until buildTable finds a Group, setTable is called, or a property setter
    // creates one.
    return this.table.getRow(rowOffset);
  }
  /**
   * Returns the data in the given column as a Vector of strings.
   * WARNING: Rows and columns are considered as 0-offset numbers.
   *
   * @param colOffset
   *            The column offset into the table.
   *
   * @return The data in the given column.
   *
   * @see com.lanvebex.enovfederationclient.util.Table#getColumn(int)
   */
  public Vector getColumn(int colOffset) {
    return this.table.getColumn(colOffset);
  }

  /**
   * Return the value of the specified cell from the table via the row and colum offsets.
   * WARNING: Rows and columns are considered as 0-offset numbers.
   *
   * @param rowOffset
   *            The row offset.
   * @param colOffset
   *            The column offset.
   *
   * @return The value in the cell.
   *
   * @see com.lanvebex.enovfederationclient.util.Table#getCell(int, int)
   */
  public String getCell(int rowOffset, int colOffset) {
    return this.table.getCell(rowOffset, colOffset);
  }

  /**
   * Sets the number of rows per page for this table.
   *
   * @param pageSize The number of rows in the rendered data
   */
  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * Sets the Table object. Use this method if you have a custom or unique table instance.
   * You should only use this method before you call the toHTML() methods.
   *
   * @param table
   *            A table object.
   *
   * @see com.lanvebex.enovfederationclient.util.Table
   */
  public void setTable(Table table) {
    this.table = table;
  }

  /**
   * Sets the properties of the underlying table. If the underlying table is set to null one is
   * created. Nothing is done if the properties are null.
   *
   * @param properties
   *            A hashtable with property id and property values.
   *
   * @see com.lanvebex.enovfederationclient.util.Table
   */
  public void setTableProperties(Hashtable properties) {
    // Null properties return before any table is created, so table may stay null.
    if(properties == null) {
      return;
    }
    this.table = (this.table != null ? this.table : new Table());
    Enumeration keys = properties.keys();
    while(keys.hasMoreElements()) {
      // Keys must be Integer and values String, or these casts fail.
      Integer id = (Integer)keys.nextElement();
      String value = (String)properties.get(id);
      this.table.setTableProperty(id.intValue(), value);
    }
  }

  /**
   * Sets the property of the underlying table. If the underlying table is set to null one is
   * created.
   *
   * @param property
   *            The property to set.
   * @param value
   *            The value of the property.
   *
   * @see com.lanvebex.enovfederationclient.util.Table
   */
  public void setTableProperty(int property, String value) {
    this.table = (this.table != null ? this.table : new Table());
    this.table.setTableProperty(property, value);
  }

  /**
   * Sets the default properties of the underlying table, creating the table if it is null.
   */
  public void setDefaultTableProperties() {
    this.table = (this.table != null ? this.table : new Table());
    // Properties not listed here keep their current values, and listed ones are overwritten.
    this.table.setTableProperty(Table.PRE_CAPTION_TEXT, "");
    this.table.setTableProperty(Table.PRE_COL_TEXT, "");
    this.table.setTableProperty(Table.PRE_FTR_TEXT, "");
    this.table.setTableProperty(Table.PRE_HDR_TEXT, "<TH>");
    this.table.setTableProperty(Table.PRE_ROW_TEXT, "<TR>");
    this.table.setTableProperty(Table.PRE_TABLE_TEXT, "<TABLE>");
    this.table.setTableProperty(Table.PRE_TITLE_TEXT, "");
    this.table.setTableProperty(Table.PRE_VAL_TEXT, "<TD>");
    this.table.setTableProperty(Table.POST_CAPTION_TEXT, "");
    this.table.setTableProperty(Table.POST_HDR_TEXT, "</TH>");
    this.table.setTableProperty(Table.POST_FTR_TEXT, "");
    this.table.setTableProperty(Table.POST_COL_TEXT, "");
    this.table.setTableProperty(Table.POST_ROW_TEXT, "</TR>");
    this.table.setTableProperty(Table.POST_TABLE_TEXT, "</TABLE>");
    this.table.setTableProperty(Table.POST_TITLE_TEXT, "");
    this.table.setTableProperty(Table.POST_VAL_TEXT, "</TD>");
    this.table.setTableProperty(Table.SEP_HDR_TEXT, "");
    this.table.setTableProperty(Table.SEP_COL_TEXT, "");
    this.table.setTableProperty(Table.SEP_ROW_TEXT, "");
    this.table.setTableProperty(Table.SEP_VAL_TEXT, "");
    this.table.setTableProperty(Table.TABLE_BORDER, "1");
    this.table.setTableProperty(Table.TABLE_CAPTION, "");
    this.table.setTableProperty(Table.TABLE_CLASS, "");
    this.table.setTableProperty(Table.TABLE_FOOTER, "");
    this.table.setTableProperty(Table.TABLE_TITLE, "");
    this.table.setTableProperty(Table.TABLE_NULL_VALUE, "&nbsp;");
    this.table.setTableProperty(Table.TABLE_TD_CLASS, "");
    this.table.setTableProperty(Table.TABLE_TR_CLASS, "");
    this.table.setTableProperty(Table.TABLE_WIDTH, "");
    this.table.setTableProperty(Table.TABLE_CELLSPACING, "2");
    this.table.setTableProperty(Table.TABLE_CELLPADDING, "5");
  }

  /**
   * Returns the HTML rendering of the current table, or null if no table is set.
   *
   * @return The HTML version of this DOMBean document holding the RichObject data.
   */
  public String toHTML() {
    // Returns null rather than rendering an empty table when none exists.
    if(this.table != null) {
      return this.table.render();
    }
    return null;
  }

  /**
   * Builds the Table from the first Group element of the document.
   *
   * @throws TransformerException
   *             A TransformerException.
   */
  public void buildTable() throws TransformerException {
    // Finds the first Group at any depth, matched by qualified name. An unprefixed Group in a
    // default namespace matches, but a prefixed one does not.
    Node grp = super.getElementByTag("Group");

    if(grp != null) {
      // A new Table replaces any table and properties set earlier, so properties should be set
      // after construction, since every parsing constructor calls this method. With no Group the
      // existing table is kept.
      this.table = new Table();
      NodeList objs = grp.getChildNodes();
      NodeList atts = null;
      Node obj = null;
      Node att = null;
      Node data = null;
      boolean headers = false;

      //
      // Loop through each object to get its attributes and values.
      //
      for(int i = 0; i < objs.getLength(); i++) {
        // A Status child must carry a Code attribute, because getNamedItem is dereferenced
        // directly. Status matching ignores case, while RichObject matching does not.
        obj = objs.item(i);
        // This is a prefix match, so qualified names such as RichObject:Catalog count. Other
        // children, including whitespace text, are skipped.
        if(obj.getNodeName().startsWith("RichObject")) {
          atts = obj.getChildNodes();
          //
          // Build the row for the current object.
          //
          this.table.nextRow();
          for(int j = 0; j < atts.getLength(); j++) {
            att = atts.item(j);
            if(att.getNodeName().startsWith("RichAtt")) {
              // Headers come only from the first RichObject, so later objects must list their
              // attributes in the same order and number to line up.
              if(headers == false) {
                // Drops the 8-character "RichAtt:" prefix, so RichAtt:SPEED gives the header
                // SPEED.
                this.table.addColHeader(att.getNodeName().substring(8));
              }
              //
              // Get the value of this attribute.
              //
              this.table.nextCol();
              // The column has already advanced when no text is found, as for an empty
              // <RichAtt:SPEED/>, so later values stay in their columns. No data is added for that
              // cell.
              for(int k = 0; k < att.getChildNodes().getLength(); k++) {
                data = att.getChildNodes().item(k);
                if(data.getNodeType() == Node.TEXT_NODE) {
                  this.table.addData(data.getNodeValue());
                  break;
                }
              }
            }
          }
          // Set after the first object even if it had no RichAtt children, so headers are never
          // read from later objects.
          headers = true;
        }
        else if(obj.getNodeName().equalsIgnoreCase("Status") &&
            !obj.getAttributes().getNamedItem("Code").getNodeValue().equals("0")) {
          //
          // A failing status replaces the table with the status code and message.
          //
          this.table = new Table();
          // Rows already built from earlier RichObject children are discarded. Code "0" never
          // reaches this branch, and the loop continues past it.
          this.table.nextRow();
          this.table.addColHeader("Status Code");
          this.table.nextCol();
          this.table.addData(obj.getAttributes().getNamedItem("Code").getNodeValue());
          this.table.nextRow();
          this.table.addColHeader("Status Message");
          this.table.nextCol();
          // The first child of Status is taken as the message. When there is none, or its value is
          // null, as for an element child, an empty string is used.
          this.table.addData(obj.getChildNodes().item(0) != null &&
              obj.getChildNodes().item(0).getNodeValue() !=
              null ? obj.getChildNodes().item(0).getNodeValue() : "");
          // Stops at the first failing Status, so later objects are not read.
          break;
         }
      }
      atts = null;
      obj = null;
      att = null;
      data = null;
    }
  }

  /**
   * Test program for the TableBean class.
   *
   * @param argv
   *            Array of command line arguments.
   *
   */
  public static void main(String[] argv) {

    try {
      String prlg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r\n\r";
      String root = "Outcome";
      String atts = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                      " xmlns:RichAtt=\"http://schemas.example/schemas/RichAtt\"" +
                      " xmlns:RichObject=\"http://schemas.example/schemas/RichObject\"" +
                      " xmlns=\"http://schemas.example/schemas/RichOutcome\"";
      String grp = "Group";
      // Code 0 makes buildTable skip the Status element, so the four objects become four rows
      // under the headers PART_NUMBER, SYSTEM and SPEED.
      String stat = "Status Code=\"0\"";
      String text = "SQL=SELECT PART_NO, DESIGN_SYSTEM, SPEED FROM PDM_IO_CATALOG WHERE (DESIGN_SYSTEM ='SA16E') Query Successful!";
      String obj = "RichObject:Catalog";
      String att = "RichAtt";

      StringBuffer buf = new StringBuffer();

      buf.append(prlg);
      buf.append("<" + root + " " + atts + ">");
      buf.append("<" + grp + " Name=\"Test1\" Type=\"OBJ\">");
      buf.append("<" + stat + ">" + text + "</Status>");
      //
      // Object 1
      //
      buf.append("<" + obj + ">");
      buf.append("<" + att + ":PART_NUMBER Type=\"STR\">0x245ACBA2AD</" + att + ":PART_NUMBER>");
      buf.append("<" + att + ":SYSTEM Type=\"STR\">SA16E</" + att + ":SYSTEM>");
      buf.append("<" + att + ":SPEED Type=\"INT\">200</"+ att + ":SPEED>");
      buf.append("</" + obj + ">");
      //
      // Object 2
      //
      buf.append("<" + obj + ">");
      buf.append("<" + att + ":PART_NUMBER Type=\"STR\">0x2452A4531BD</" + att + ":PART_NUMBER>");
      buf.append("<" + att + ":SYSTEM Type=\"STR\">SA16E</" + att + ":SYSTEM>");
      buf.append("<" + att + ":SPEED Type=\"INT\">400</"+ att + ":SPEED>");
      buf.append("</" + obj + ">");
      //
      // Object 3
      //
      buf.append("<" + obj + ">");
      buf.append("<" + att + ":PART_NUMBER Type=\"STR\">0x2452ABDAD</" + att + ":PART_NUMBER>");
      buf.append("<" + att + ":SYSTEM Type=\"STR\">SA16E</" + att + ":SYSTEM>");
      buf.append("<" + att + ":SPEED Type=\"INT\">400</"+ att + ":SPEED>");
      buf.append("</" + obj + ">");
      //
      // Object 4
      //
      buf.append("<" + obj + ">");
      buf.append("<" + att + ":PART_NUMBER Type=\"STR\">0x2452ABD</" + att + ":PART_NUMBER>");
      buf.append("<" + att + ":SYSTEM Type=\"STR\">SA16E</" + att + ":SYSTEM>");
      // The empty SPEED element exercises a cell with no text.
      buf.append("<" + att + ":SPEED Type=\"INT\"/>");
      buf.append("</" + obj + ">");

      buf.append("</" + grp + ">");
      buf.append("</" + root + ">");

      String xml = buf.toString();
      System.out.println("TableBean.main() BEGIN");
      // StringReader passes characters directly, so the UTF-8 declaration in the prolog does not
      // affect decoding.
      TableBean bo = new TableBean(new StringReader(xml));
      System.out.println("TableBean.main() END");
      System.out.println("col(0): " + bo.getColumn(0));
      System.out.println("col(1): " + bo.getColumn(1));
      System.out.println("row(0): " + bo.getRow(0));
      System.out.println("row(1): " + bo.getRow(1));
      System.out.println("row(2): " + bo.getRow(2));
      System.out.println("cell(0,0): " + bo.getCell(0,0));
      System.out.println("cell(0,1): " + bo.getCell(0,1));
      System.out.println("cell(1,0): " + bo.getCell(1,0));
      System.out.println("cell(1,1): " + bo.getCell(1,1));
      System.out.println("cell(2,0): " + bo.getCell(2,0));
      System.out.println("cell(2,1): " + bo.getCell(2,1));
    }
    catch(Exception e) {
      System.out.println("TableBean.main() error: " + e.getMessage());
      e.printStackTrace();
    }
  }

}
