/*
 * Builds and reads flat XML documents with JDOM, using the static root element name and text
 * encoding. The makeHeader variants turn name/value pairs into one root with a child per pair.
 * getElement, getHeaderElement and getIteratorElement parse a string back into Hashtables keyed by
 * child element name, and isXML reports only whether a string parses. Each parsing method creates
 * a fresh non-validating SAXBuilder with external entities and external DTD loading switched off,
 * and rethrows failures as a plain Exception carrying only a message.
 */
package com.galdador.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLUtil {
    private static String className = "XMLUtil";
    private static String encoding = "UTF-8";
    private static String rootElement = "MYDOCUMENT";

    /**
     * Creates a new instance of XMLUtil
     */
    public XMLUtil() {
    }

    public String getEncoding() {
        return encoding;
    }

    public String getRootElement() {
        return rootElement;
    }

    /**
     * elementName and elementValue are parallel arrays: elementValue must be at least as long as
     * elementName or indexing fails, and any extra values are ignored.
     */
    public String makeHeader(String[] elementName, String[] elementValue) throws Exception {
        Element elmtRoot = new Element(rootElement);
        Document docJDOM = new Document(elmtRoot);

        for (int i = 0; i < elementName.length; i++) {
            //創建新節點
            Element elmt = new Element(elementName[i]);
            // The value is added as text, so characters such as < or & are escaped when the
            // document is written out.
            elmt.addContent(elementValue[i]);
            //加入根節點
            elmtRoot.addContent(elmt);
        }
        //XML convert to String
        Format ft = Format.getPrettyFormat();
        ft = ft.setEncoding(encoding);
        XMLOutputter fmt = new XMLOutputter(ft);
        // The output starts with an XML declaration naming the encoding set on the format,
        // followed by the indented tree.
        return fmt.outputString(docJDOM);
    }

    /**
     * Produces a parenthesised form instead of XML tags; a table holding A=1 gives
     * "(MYDOCUMENT)(A)1(/A)(/MYDOCUMENT)". Pairs follow Hashtable enumeration order, not insertion
     * order.
     */
    public String makeHeader(Hashtable ht) throws Exception {
        StringBuffer sr = new StringBuffer();
        sr.append("(" + rootElement + ")");
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            String tagName = (String) e.nextElement();
            // rejects keys that are not valid element names
            new Element(tagName);
            sr.append("(" + tagName + ")");
            sr.append((String) ht.get(tagName));
            sr.append("(/" + tagName + ")");
        }
        sr.append("(/" + rootElement + ")");
        return sr.toString();
    }
    
    /**
     * Unlike makeHeader, names and values are concatenated verbatim without escaping, so they must
     * already be valid element names and XML text.
     */
    public static String makeHeader_fast(String[] elementName, String[] elementValue){
        StringBuffer sr = new StringBuffer();
        sr.append("<?xml version=\"1.0\" encoding=\""+encoding+"\"?>");
        sr.append("<"+rootElement+">");
        for (int i = 0; i < elementName.length; i++) {
            sr.append("<"+elementName[i]+">");
            sr.append(elementValue[i]);
            sr.append("</"+elementName[i]+">");
        }
        sr.append("</"+rootElement+">");
        return sr.toString();
    }

    public Hashtable getElement(String xmlStr, String[] parms) throws Exception {
        Hashtable ht = new Hashtable();
        try {
            //String to xml
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes(encoding));
            SAXBuilder bSAX = new SAXBuilder(false);
            bSAX.setFeature("http://xml.org/sax/features/external-general-entities", false);
            bSAX.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            bSAX.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document docJDOM = bSAX.build(in);

            Element elmtRoot = docJDOM.getRootElement();
            for (int i = 0; i < parms.length; i++)
                ht.put(parms[i], elmtRoot.getChildText(parms[i]));
        } catch (Exception e) {
            // The original exception survives only as text in the message; its type and stack
            // trace are dropped.
            throw new Exception(className + ".getElement() Exception: " + e.toString());
        }

        return ht;
    }

    public Hashtable getHeaderElement(String xmlStr) throws Exception {
        Hashtable ht = new Hashtable();
        try {
            //String to xml
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes(encoding));
            SAXBuilder bSAX = new SAXBuilder(false);
            bSAX.setFeature("http://xml.org/sax/features/external-general-entities", false);
            bSAX.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            bSAX.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document docJDOM = bSAX.build(in);

            Element elmtRoot = docJDOM.getRootElement();
            // Only direct children of the root are read; a repeated child name keeps the last
            // value, and getValue includes the text of all nested descendants.
            Iterator all_element = elmtRoot.getChildren().iterator();
            while (all_element.hasNext()){
                Element n = (Element) all_element.next();
                ht.put(n.getName(),n.getValue());
            }
        } catch (Exception e) {
            throw new Exception(className + ".getElement() Exception: " + e.toString());
        }

        return ht;
    }


    //[Input]
    //xmlStr：標準的XML格式
    //noteStr：由根節點開始的element路徑，第一個為根節點，最後一個為要撈的重複element
    //範例，<People><Person><Group>A</Group></Person><Person><Group>B</Group></Person></People>
    //要撈每個Person中的值：noteStr = {"People","Person"}
    //[Output]
    //vr：每個撈到的element，其子節點名稱與文字放在一個Hashtable中
    public Vector getIteratorElement(String xmlStr, String[] noteStr) throws Exception {
        Vector vr = new Vector();

        try {
            //String to xml
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes(encoding));
            SAXBuilder bSAX = new SAXBuilder(false);
            bSAX.setFeature("http://xml.org/sax/features/external-general-entities", false);
            bSAX.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            bSAX.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document docJDOM = bSAX.build(in);

            Element root = docJDOM.getRootElement();
            Element ChildElement = docJDOM.getRootElement();
            // Only the middle path names are followed, each by its first matching child. With a
            // two-entry path such as {"People","Person"} the loop does not run, and the repeated
            // element is looked for directly under the root. A missing middle element leaves null
            // and fails on the next call.
            for (int i = 1; i < noteStr.length - 1; i++) {
                if (i == 1)
                    ChildElement = root.getChild(noteStr[i]);
                else
                    ChildElement = ChildElement.getChild(noteStr[i]);
            }

            Iterator Results = ChildElement.getChildren(noteStr[noteStr.length - 1]).iterator();
            while (Results.hasNext()) {
                Hashtable ht = new Hashtable();
                Element Result = (Element) Results.next();
                Iterator all_element = Result.getChildren().iterator();
                while (all_element.hasNext()) {
                    Element n = (Element) all_element.next();
                    // getText takes only each child's own text, not its descendants' text, and a
                    // repeated child name within one element keeps the last value.
                    ht.put(n.getName(), n.getText());
                }
                vr.add(ht);
            }
        } catch (Exception e) {
            throw new Exception(className + ".getElement() Exception: " + e.toString());
        }

        return vr;
    }

    public static void outputHashtable(Hashtable table) {
        for (Enumeration enumeration = table.keys(); enumeration.hasMoreElements(); ) {
            // The key is printed trimmed; the value is looked up by the key as stored.
            Object key = enumeration.nextElement();
            String s1 = ((String) key).trim();
            System.out.println(s1 + "=====" + table.get(key));
        }
    }

    public boolean isXML(String xmlStr) throws Exception {
        boolean result = true;
        try {
            //String to xml
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes(encoding));
            SAXBuilder bSAX = new SAXBuilder(false);
            bSAX.setFeature("http://xml.org/sax/features/external-general-entities", false);
            bSAX.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            bSAX.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            bSAX.build(in);
        } catch (IOException ie) {
            throw new Exception(className + ".isXML() Exception: " + ie.toString());
        } catch (Exception err) {
            result = false;
        }

        return result;
    }

    public static void main(String[] args) throws Exception {
        XMLUtil XMLUtil1 = new XMLUtil();
        String[] elementName = {"DocumentType", "CompressFlag", "SecurityFlag", "FromIP",
            "FromORG", "FromUserUNIT", "FromUserID", "StartTradeDate",
            "StartTradeTime", "TradeCode", "ToORG"
        };

        // The last value is non-ASCII and is the one read back and printed below, so it passes
        // through both UTF-8 encoding and parsing.
        String[] elementValue = {"Request", "Y", "Y", "10.24.12.1",
            "x0", "x1", "x2", "x3", "x4", "x5", "人人人人" };

        String xx = XMLUtil1.makeHeader(elementName, elementValue);
        System.out.println(xx);
        Hashtable ht = XMLUtil1.getElement(xx, elementName);
        System.out.println("xxxxxxxx = " + ht.get("ToORG"));
    }
}
