/*
 * Serves as the base type for the digest and transform entries of a signature: it holds a key name
 * and a prefix, and it maps a name to a concrete subclass. create tests the name against a static
 * name table one case at a time, ignoring case, and builds the first subclass that matches. parse
 * reads the name from a node's attribute, calls create, and then lets the first recognised child
 * element replace that result. The shared namespace constant is taken from the same table.
 */
package pl.com.galmelix.xml.document;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.ConfigFlags;
import pl.com.galmelix.xml.XmlException;

public abstract class SignatureMethod2 extends ConfigFlags {

/**
 * Set and read only through the accessors below; nothing in this class uses it.
 */
protected String prefix = null;

/**
 * Holds the name that create or parse matched, so the caller can recover the name it used.
 */
protected String keyName = null;

public String getKeyName() {
    return keyName;
}

public void setKeyName(String keyName) {
    this.keyName = keyName;
}

/**
 * Ten names, used as the XML attribute name, the transform names tested in create and the
 * namespaces tested in parse.
 */
private static final String[] names;
// Decodes the encoded string table.
static {
    String[] _names = new String[10];
    int _i = 0;
    String _name = "";
    int _name_len = _name.length();
    char _name_delim = 9;
    int _name_offset = -1;
    int _type = 127;
    boolean _last = false;
    while (true) {
        _name_offset++;
        char[] _encrypted_a = _name.substring(_name_offset, _name_offset + _name_delim).toCharArray();
        int _clear_a_index = 0;
        do {
            int _seed;
            switch (_clear_a_index % 7) {
                case 0: _seed = 89;
                    break;
                case 1: _seed = 76;
                    break;
                case 2: _seed = 102;
                    break;
                case 3: _seed = 89;
                    break;
                case 4: _seed = 23;
                    break;
                case 5: _seed = 38;
                    break;
                default: _seed = 112;
                    break;
            }
            _encrypted_a[_clear_a_index] = (char) (_encrypted_a[_clear_a_index] ^ (_type ^ _seed));
            _clear_a_index++;
        } while (_clear_a_index < _encrypted_a.length);
        _names[_i++] = new String(_encrypted_a).intern();
        _name_offset += _name_delim;
        if (_name_offset < _name_len) {
            _name_delim = _name.charAt(_name_offset);
            continue;
        }
        if (_last) {
            break;
        }
        _name = "";
        _name_len = _name.length();
        _name_delim = 40;
        _name_offset = -1;
        _type = 88;
        _last = true;
    }

    // namespace is static final, so it must be assigned here, after the table is filled.
    names = _names;
    namespace = names[5];
}

public abstract byte[] digest(String xml, String encoding);

public abstract byte[] digestWithKey(String symetricKey, String xml, String encoding);

/**
 * Returns null when no case matches. The order of the checks matters because the first match wins,
 * and the digest-registry check comes before the last fixed name.
 */
public static SignatureMethod2 create(String name) {
    SignatureMethod2 t = null;
    if (name.equalsIgnoreCase(names[9])) {
        try {
            // This case and the next build the same XPathFilter type; only this one passes a table
            // name to the constructor, and the other passes null.
            t = new XPathFilter(names[1]);
            t.setKeyName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
     }

    if (name.equalsIgnoreCase(names[6])) {
        try {
            t = new XPathFilter(null);
            t.setKeyName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
     }

    if (name.equalsIgnoreCase(names[2])) {
        try {
            t = new EnvelopedSignatureTransform(null);
            t.setKeyName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
     }

    if (name.equalsIgnoreCase(names[3])) {
        try {
            t = new XmlC14nTransform(null);
            t.setKeyName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
     }

    // Any name the registry reports as a digest algorithm maps to DigestMethod2.
    if (pl.com.galmelix.crypto.library.AlgorithmRegistry.isDigestAlgorithm(name)) {
        t = new DigestMethod2();
        t.setKeyName(name);
        return t;
     }

    if (name.equalsIgnoreCase(names[8])) {
        t = new PlainTransform();
        t.setKeyName(name);
     }

    return t;
}

public static SignatureMethod2 parse(Node node) throws XmlException {
    // The transform name comes from one fixed attribute of the node.
    String name = node.getAttributes().getNamedItem(names[0]).getNodeValue();
    SignatureMethod2 transform = SignatureMethod2.create(name);
    transform.setNode(node);
    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
        // Child nodes without a local name, such as text between elements, are skipped.
        if (nodes.item(i).getLocalName() == null) {
            continue;
        }
        // The same child tag is told apart by namespace: outside the names[4] namespace it becomes
        // an XPathFilter, and inside it an EnvelopedSignatureTransform. Each result is given the
        // outer node and name, just like the one from create.
        if (nodes.item(i).getLocalName().equals(XPathFilter.getTagName()) && !nodes.item(i).getNamespaceURI().equalsIgnoreCase(names[4])) {
            transform = XPathFilter.fromNode(nodes.item(i));
            transform.setKeyName(name);
            transform.setNode(node);
            return transform;
        }
         else if (nodes.item(i).getLocalName().equals(XPathFilter.getTagName()) && nodes.item(i).getNamespaceURI().equalsIgnoreCase(names[4])) {
            transform = EnvelopedSignatureTransform.fromNode(nodes.item(i));
            transform.setKeyName(name);
            transform.setNode(node);
            return transform;
        }
         else if (nodes.item(i).getLocalName().equals(XmlC14nTransform.getTagName()) && nodes.item(i).getNamespaceURI().equalsIgnoreCase(names[7])) {
            transform = XmlC14nTransform.fromNode(nodes.item(i));
            transform.setKeyName(name);
            transform.setNode(node);
            return transform;
        }

    }

    // If no child matched, the instance built by create is returned with only its node set.
    return transform;
}

public String getPrefix() {
    return prefix;
}

public void setPrefix(String prefix) {
    this.prefix = prefix;
}

public static final String namespace;
}
