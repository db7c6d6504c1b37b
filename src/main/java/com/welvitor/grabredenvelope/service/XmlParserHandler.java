/*
 * Collects the names of Province, City and District elements into a list, using SAX callbacks.
 * startElement stores the element's second attribute in name. endElement appends the current name
 * each time one of those tags closes. For example, a City element with attributes a="x" and b="Y"
 * adds "Y".
 */
package com.welvitor.grabredenvelope.service;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 类说明： 解析地址XML文件
 */
public class XmlParserHandler extends DefaultHandler {

	/**
	 * getDataList returns this same list, so it is complete only after parsing ends.
	 */
	private List<String> nameList = new ArrayList<String>();
	String name;

	public List<String> getDataList() {
		return nameList;
	}

	/**
	 * Text content is ignored; names come only from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equals("Province")) {
			// Index 1 is the second attribute in document order. SAX returns null for a missing
			// index, so an element with fewer than two attributes stores null.
			name = attributes.getValue(1);
		} else if (qName.equals("City")) {
			name = attributes.getValue(1);
		} else if (qName.equals("District")) {
			name = attributes.getValue(1);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Runs for every closing tag; only a province, city or district closing adds its name.
		if (qName.equals("Province") || qName.equals("City") || qName.equals("District"))
			nameList.add(name);
	}
}
