/*
 * Resolves slash-separated paths against DOM trees, and it can also build missing chains of
 * elements. Paths that contain a '[' predicate go to Xalan's XPathAPI. All other paths are walked
 * by hand, one segment at a time, and an optional trailing "/@name" selects an attribute of the
 * element reached. utworzSciezke is the creating counterpart: it reuses existing elements by local
 * name, appends new ones for absent segments, and accepts only plain absolute paths.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.util.StringTokenizer;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PomocnikXPath {

    /**
     * XPathAPI is used only when the path has a predicate. A TransformerException from it falls
     * back to the hand walker, which then compares segments like "pytanie[1]" literally with node
     * names. A null path gives null.
     */
    public static org.w3c.dom.Node dajWezel(org.w3c.dom.Document doc, String xPath) {

        if (xPath == null) {
            return null;
        }

        try {

            if (xPath.indexOf('[') > -1) {
                return XPathAPI.selectSingleNode(doc, xPath);
            } else {
                return _dajWezel(doc, xPath);
            }
        } catch (TransformerException e) {
            return _dajWezel(doc, xPath);
        }

    }

    /**
     * Only predicate paths yield a list. A path without '[', or one that XPathAPI rejects, gives
     * null rather than an empty list.
     */
    public static org.w3c.dom.NodeList dajListeWezlow(org.w3c.dom.Document doc, String xPath) {
        if (xPath == null) {
            return null;
        }

        try {

            if (xPath.indexOf('[') > -1) {
                return XPathAPI.selectNodeList(doc, xPath);
            } else {
                return null;
            }
        } catch (TransformerException e) {
            return null;
        }
    }

    private static org.w3c.dom.Node _dajWezel(org.w3c.dom.Document doc, String xPath) {
        org.w3c.dom.Node wynik = null;
        String atrybut = null;
        int index = xPath.indexOf("@");
        if (index != -1) {
            atrybut = xPath.substring(index + 1);
            // Cutting at index - 1 also drops the slash in front of '@', so the '@' must follow a
            // slash.
            xPath = xPath.substring(0, index - 1);
        }

        StringTokenizer st = new StringTokenizer(xPath, "/");
        int ileWezlow = st.countTokens();
        wynik = doc.getFirstChild();


//pomijam wezel pierwszy
        if (ileWezlow != 0) {
            st.nextToken();
        }
        for (int i = 0; i < ileWezlow - 1; i++) {
            String wezel = st.nextToken();
            org.w3c.dom.NodeList nl = wynik.getChildNodes();
            for (int j = 0; j < nl.getLength(); j++) {
                String nodeName = nl.item(j).getNodeName();
                String prefix = nl.item(j).getPrefix();
                // A prefixed child such as "ns:pytanie" also matches the bare segment "pytanie".
                String prefixWezel = ((prefix == null) || ("".equals(prefix))) ? null : prefix.concat(":").concat(wezel);
                if (wezel.equals(nodeName) || ((prefixWezel != null) && (prefixWezel.equals(nodeName)))) {
                    wynik = nl.item(j);
                }
            }
        }
        if (atrybut != null) {
            org.w3c.dom.NamedNodeMap attrs = wynik.getAttributes();
            wynik = attrs.getNamedItem(atrybut);
        }

        return wynik;
    }

    public static org.w3c.dom.Node dajWezel(org.w3c.dom.Node node, String xPath) {
        org.w3c.dom.Node wynik = null;
        String atrybut = null;
        int index = xPath.indexOf("@");
        if (index != -1) {
            atrybut = xPath.substring(index + 1);
            if (index != 0) {
                xPath = xPath.substring(0, index - 1);
            }
        }

        StringTokenizer st = new StringTokenizer(xPath, "/");
        int ileWezlow = st.countTokens();
        wynik = node.getFirstChild();

//pomijam wezel pierwszy
        st.nextToken();
        for (int i = 0; i < ileWezlow - 1; i++) {
            String wezel = st.nextToken();
            org.w3c.dom.NodeList nl = wynik.getChildNodes();
            for (int j = 0; j < nl.getLength(); j++) {

                if (wezel.equals(nl.item(j).getNodeName())) {
                    wynik = nl.item(j);
                }
            }
        }
        if (atrybut != null) {
            org.w3c.dom.NamedNodeMap attrs = wynik.getAttributes();
            wynik = attrs.getNamedItem(atrybut);
        }

        return wynik;
    }

    /**
     * Returns null for a null document, a null or empty path, or any path that does not start with
     * '/' or that contains '[', '(' or '@'. Example: "/wniosek/pytanie/parametry" on
     * <wniosek><pytanie/></wniosek> reuses both existing elements, then appends and returns a new
     * empty parametry element.
     */
    public static org.w3c.dom.Node utworzSciezke(org.w3c.dom.Document doc, String xPath) {
        if ((doc == null) || (xPath == null) || xPath.isEmpty()) {
            return null;
        } else if (!xPath.startsWith("/") || xPath.contains("[") || xPath.contains("(") || xPath.contains("@")) {
            return null;
        }

        String[] segments = xPath.substring(1).split("/"); // pierwszy segment to segments[0]

        org.w3c.dom.Node node = doc.getDocumentElement();

        if (node == null) {
            node = doc.appendChild(doc.createElement(segments[0]));
        } else if (!lokalnaNazwa(node).equals(segments[0])) {
            return null;
        }

        for (int i = 1; i < segments.length; i++) {
            String segment = segments[i];

            // Empty segments, as from a doubled slash, are ignored.
            if (segment.isEmpty()) {
                continue;
            }

            p:
            {
                org.w3c.dom.NodeList nodelist = node.getChildNodes();

                for (int j = 0; j < nodelist.getLength(); j++) {
                    // The first child with the segment's local name is taken. If that child is not
                    // an element, the path cannot continue and null is returned.
                    if (segment.equals(lokalnaNazwa(nodelist.item(j)))) {
                        node = nodelist.item(j);

                        if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) {
                            return null;
                        }

                        break p;
                    }
                }

                // This line is reached only when no child matched; the labeled break skips it.
                node = node.appendChild(doc.createElement(segment));
            }
        }

        return node;
    }

    /**
     * Elements made with createElement have no local name, so the node name is used instead. This
     * lets created elements and namespace-parsed elements be compared the same way.
     */
    private static String lokalnaNazwa(org.w3c.dom.Node n) {
        String nazwa = n.getLocalName();
        return (nazwa != null) ? nazwa : n.getNodeName();
    }

}
