/*
 * Parses a package descriptor file with the JDK DOM parser into a PackageInfo. loadPackageInfo
 * checks the root element, validates the identifier through PackageIdentifier, then collects each
 * fileMap's from and to in document order. The helpers children, child and text look only at
 * direct element children and trim their text. A structural problem surfaces as DomException,
 * while a file that cannot be read surfaces as IOException.
 */
package com.valmeto.saas.infaagent.packages;

import com.valmeto.saas.infaagentv3.agentcore.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a package descriptor:
 * <pre>
 * &lt;packageInfo&gt;
 *   &lt;packageIdentifier&gt;example-pkg.1&lt;/packageIdentifier&gt;
 *   &lt;fileMaps&gt;
 *     &lt;fileMap&gt;&lt;from&gt;bin&lt;/from&gt;&lt;to&gt;bin&lt;/to&gt;&lt;/fileMap&gt;
 *   &lt;/fileMaps&gt;
 * &lt;/packageInfo&gt;
 * </pre>
 */
public class AgentPackageManager {

    private AgentPackageManager() {
    }

    public static PackageInfo loadPackageInfo(String packageInfoPath) throws IOException, DomException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(packageInfoPath)).getDocumentElement();
        } catch (SAXException | ParserConfigurationException e) {
            // Parser setup failures and XML syntax errors both become DomException carrying only
            // the message, so the caller handles one exception type for a bad descriptor.
            throw new DomException(e.getMessage());
        }
        if (!"packageInfo".equals(root.getNodeName())) {
            throw new DomException(Messages.getDomExceptionUnexpectedElement(root.getNodeName()));
        }
        try {
            // The identifier is checked but not stored; a value with no dot, or with the dot first
            // or last such as "pkg.", throws IllegalArgumentException, reported as DomException.
            new PackageIdentifier(text(child(root, "packageIdentifier")));
        } catch (IllegalArgumentException e) {
            throw new DomException(e.getMessage());
        }
        List<PackageInfo.FileMap> fileMaps = new ArrayList<>();
        // A fileMaps element with no element children gives an empty list; any child other than
        // fileMap, for example a stray note element, fails the whole load.
        for (Element fileMap : children(child(root, "fileMaps"))) {
            if (!"fileMap".equals(fileMap.getNodeName())) {
                throw new DomException(Messages.getDomExceptionUnexpectedElement(fileMap.getNodeName()));
            }
            fileMaps.add(new PackageInfo.FileMap(text(child(fileMap, "from")), text(child(fileMap, "to"))));
        }
        return new PackageInfo(fileMaps);
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        // Text, comment and whitespace nodes are skipped, so indentation in the file never counts
        // as a child.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) n);
            }
        }
        return elements;
    }

    /**
     * Only direct children are searched and the first match wins, so a duplicate later element
     * with the same name is ignored.
     */
    private static Element child(Element parent, String name) throws DomException {
        for (Element e : children(parent)) {
            if (name.equals(e.getNodeName())) {
                return e;
            }
        }
        throw new DomException(Messages.getDomExceptionMissingElement(name, parent.getNodeName()));
    }

    private static String text(Element e) {
        // Trimming lets a from element written as " bin " map to "bin".
        return e.getTextContent().trim();
    }
}
