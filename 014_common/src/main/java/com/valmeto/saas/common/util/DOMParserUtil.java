/*
 * Reads and edits W3C DOM trees. The attribute helpers reuse an existing attribute node of the
 * same name or create one from the given Document, and the XPath helpers evaluate an expression
 * against any node. The two toString methods serialize through a freshly built JAXP Transformer.
 * Each call creates its own XPath or Transformer, so nothing is shared between calls, and XPath
 * and transform failures are rewrapped as plain Exception.
 */
package com.valmeto.saas.common.util;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMParserUtil {	
	// attribute value is nullable
	public static Node setNodeAttributes(Document doc,
			Node node, Map<String, String> attributes) throws Exception
	{
		Iterator<String> attrNames = attributes.keySet().iterator();
		NamedNodeMap curNodeAttrs = node.getAttributes();
		while (attrNames.hasNext())
		{
			String attrName = attrNames.next();
			Node attr = null;
			// getAttributes is null for non-element nodes, so the lookup is skipped; a created
			// attribute must come from the node's owner document, or setNamedItem rejects it.
			if (curNodeAttrs != null)
				attr = curNodeAttrs.getNamedItem(attrName);
			if (attr == null)
				attr = doc.createAttribute(attrName);
			
			// A null value still writes the attribute, as an empty string: {"id": null} yields
			// id="".
			Object attrVal = attributes.get(attrName);
			if (attrVal != null)
				attr.setNodeValue(attrVal.toString());
			else
				attr.setNodeValue("");
			node.getAttributes().setNamedItem(attr);
		}
		
		return node;
	}
	
	public static Node setNodeAttribute(Document doc,
			Node node, String attrName, String attrValue) throws Exception
	{
		NamedNodeMap curNodeAttrs = node.getAttributes();
		Node attr = null;
		if (curNodeAttrs != null)
			attr = curNodeAttrs.getNamedItem(attrName);
		if (attr == null)
			attr = doc.createAttribute(attrName);
		
		// Unlike the map version, the value is passed straight to setNodeValue with no null
		// substitution.
		attr.setNodeValue(attrValue);
		node.getAttributes().setNamedItem(attr);
		
		return node;
	}
	
	/**
	 * Returns the attribute node, not its text, or null when it is absent or the node has no
	 * attributes.
	 */
	public static Node getNodeAttribute(Node node, String attrName) throws Exception
	{
		NamedNodeMap curNodeAttrs = node.getAttributes();
		Node attr = null;
		if (curNodeAttrs != null)
			attr = curNodeAttrs.getNamedItem(attrName);
		
		return attr;
	}
	
	public static Node findNode(Node doc, String nodePath) throws Exception
	{
		Node node = null;
		try
		{
			XPath xpath = XPathFactory.newInstance().newXPath();
			// find node with XPATH
			node = (Node)xpath.evaluate(nodePath, doc, XPathConstants.NODE);
			return node;
		} catch (XPathExpressionException e)
		{
			// Only the message survives; the XPath exception is not kept as the cause.
			throw new Exception(e.getMessage());
		}
	}
	
	public static NodeList findNodes(Node doc, String nodePath) throws Exception
	{
		NodeList nodes = null;
		
		try
		{
			XPath xpath = XPathFactory.newInstance().newXPath();
			// find node with XPATH
			nodes = (NodeList)xpath.evaluate(nodePath, doc, XPathConstants.NODESET);
			return nodes;
		} catch (XPathExpressionException e)
		{
			throw new Exception(e.getMessage());
		}
	}

	public static String toString(Document doc, String docTypeId)
			throws Exception {
		StringWriter sw = new StringWriter();
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.METHOD, "xml");
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// With a null or empty id, no DOCTYPE declaration is written.
			if (docTypeId != null && !docTypeId.isEmpty())
				trans.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docTypeId);

			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
		} catch (TransformerConfigurationException tce) {
			// getException may be null when the transformer error wrapped nothing, so the new
			// Exception can lack a cause.
			throw new Exception(tce.getException());
		} catch (TransformerException te) {
			throw new Exception(te.getException());
		}

		return sw.toString();
	}

	public static String toString(Node node)
			throws Exception {
		StringWriter sw = new StringWriter();
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// Omitting the declaration lets a node fragment be embedded in other XML text.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(node);
			trans.transform(source, result);
		} catch (TransformerConfigurationException tce) {
			throw new Exception(tce.getException());
		} catch (TransformerException te) {
			throw new Exception(te.getException());
		}

		return sw.toString();
	}
}
