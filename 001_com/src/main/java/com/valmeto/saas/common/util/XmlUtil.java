/*
 * Converts between objects and XML through JAXB, keeping one JAXBContext per context path in a
 * shared map. The marshal method and both unmarshal methods get their context from getJAXBContext,
 * which builds it on first use; removeJAXBContext drops an entry so the next request builds a new
 * one. Unmarshalling reads through a SAX parser that secureSource configures.
 */
package com.valmeto.saas.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A helper class to facilitate xml un/marshal by using the jaxb api
 *
 */
public class XmlUtil {

	/**
	 * A plain HashMap shared by all callers; it stays consistent because every read and write
	 * happens under the XmlUtil.class lock.
	 */
	private static Map<String, JAXBContext> jaxbContextMap = new HashMap<String, JAXBContext>();

	public static JAXBContext getJAXBContext(String contextPath)
			throws JAXBException {

		// The lookup and newInstance happen under one lock, so two threads asking for the same
		// path build only one context, and requests for other paths wait meanwhile.
		synchronized (XmlUtil.class) {
			JAXBContext jaxbContext = jaxbContextMap.get(contextPath);
			if (jaxbContext == null) {
				jaxbContext = JAXBContext.newInstance(contextPath);
				jaxbContextMap.put(contextPath, jaxbContext);
			}
			return jaxbContext;
		}

	}

	public static JAXBContext removeJAXBContext(String contextPath)
			throws JAXBException {

		synchronized (XmlUtil.class) {
			// Returns the removed context, or null if none was cached.
			return jaxbContextMap.remove(contextPath);
		}

	}

	public static void marshal(String contextPath, Object object,
			OutputStream out) throws JAXBException {

		JAXBContext jc = getJAXBContext(contextPath);
		// A new Marshaller is created on each call, since only the context is cached.
		Marshaller marshaller = jc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.marshal(object, out);

	}

	public static Object unmarshal(String contextPath, String xml)
			throws JAXBException {

		JAXBContext jc = getJAXBContext(contextPath);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		return unmarshaller.unmarshal(secureSource(new StringReader(xml)));

	}

	public static Object unmarshal(String contextPath, InputStream xmlStream)
			throws JAXBException {

		JAXBContext jc = getJAXBContext(contextPath);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		// The parser receives a Reader, so bytes are decoded as UTF-8 whatever encoding the XML
		// prolog declares.
		return unmarshaller.unmarshal(secureSource(new InputStreamReader(xmlStream, StandardCharsets.UTF_8)));

	}

	// parser source that does not resolve external entities or DTDs
	private static Source secureSource(Reader reader) throws JAXBException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			return new SAXSource(xmlReader, new InputSource(reader));
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup failures, such as a feature the parser rejects, reach callers as
			// JAXBException.
			throw new JAXBException(e);
		}
	}
	
}
