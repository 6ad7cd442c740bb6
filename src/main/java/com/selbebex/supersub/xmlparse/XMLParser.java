package com.selbebex.supersub.xmlparse;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the web service's XML answers.
 */
public class XMLParser {

	/**
	 * Returns null when the text is not XML; callers then fail on the null and catch it.
	 */
	public Document getDomElement(String xml) {
		// doc stays null on any of the caught parse errors.
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// A null xml makes StringReader throw NullPointerException, which none of the catches
			// below handle.
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			Log.e("sub", "XML parse error: " + e.getMessage());
		} catch (SAXException e) {
			Log.e("sub", "XML parse error: " + e.getMessage());
		} catch (IOException e) {
			Log.e("sub", "XML parse error: " + e.getMessage());
		}
		return doc;
	}

	/**
	 * Text of the first element named tag below item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches all descendants in document order, not only direct
		// children.
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			return "";
		}
		// getTextContent joins the text of every node nested inside the element.
		return n.item(0).getTextContent();
	}
}
