/*
 * Pulls trimmed text out of a parsed DOM tree: both getters read the first matching descendant in
 * document order, and getBoolean gives true only for the text "true", in any case.
 */
package com.welvazo.baseilertu.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUtils {

	// Text of the first element named tag below the element, "" when there is none
	public static String getString(Element element, String tag) {
		return text(element.getElementsByTagName(tag));
	}

	public static boolean getBoolean(Document doc, String tag) {
		return Boolean.parseBoolean(text(doc.getElementsByTagName(tag)));
	}

	private static String text(NodeList nodes) {
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
