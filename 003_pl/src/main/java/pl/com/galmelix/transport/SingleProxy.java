/*
 * Holds one proxy's host, port, user, password and excluded-hosts values as strings and moves them
 * between an XML element, a ProxyProperties object and a URL. decode builds an instance from a DOM
 * node through the package-private constructor, and toXML writes the set fields back as child
 * elements. toProxyProperties and toProxyUrl hand the values to network code. Element and field
 * names all come from a string table that the static initializer fills once at class load, so
 * every constructor and method depends on it having run.
 */
package pl.com.galmelix.transport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class SingleProxy {

    public static final String DEFAULT_NAME;
    public static final String DEFAULT_URI;

    // Per-position XOR keys of the packed string table
    private static final int[] XOR_KEYS = { 70, 53, 56, 118, 14, 76, 104 };

    /**
     * Filled only by the static initializer; constructors and methods index into it by fixed
     * position, so its order must stay as unpack produces it.
     */
    private static final String[] strings;

    /**
     * Child element names for each value; which table entries they hold depends on the constructor
     * used, so decode and toXML on the same instance use the same names.
     */
    private String hostKey;
    private String portKey;
    private String excludedHostsKey;
    private String userKey;
    private String passwordKey;

    private String host = null;
    private String port = null;
    private String excludedHosts = null;
    private String user = null;
    private String password = null;

    /**
     * Stays null after the public constructor, in which case toXML falls back to table names for
     * the wrapping element.
     */
    private String elementName = null;

    /**
     * Reached only through its accessors; toXML, decode and toProxyProperties neither read nor
     * write it.
     */
    private boolean httpsProxy = false;

    /**
     * Used by decode with the node's local name, so a decoded instance writes back under that same
     * element name.
     */
    SingleProxy(String name) {
        hostKey = strings[11];
        portKey = strings[7];
        excludedHostsKey = strings[14];
        userKey = strings[6];
        passwordKey = strings[9];
        elementName = name;
    }
    
    public SingleProxy() {
        hostKey = strings[10];
        portKey = strings[0];
        excludedHostsKey = strings[3];
        userKey = strings[4];
        passwordKey = strings[5];
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getExcludedHosts() {
        return excludedHosts;
    }

    public void setExcludedHosts(String excludedHosts) {
        this.excludedHosts = excludedHosts;
    }

    /**
     * Each value is written only when non-null, in the order host, port, user, password, excluded
     * hosts, whatever order decode saw them in; the prefix is passed to XmlWriter unchanged.
     */
    public byte[] toXML(String prefix) throws Exception {
        XmlWriter writer = new XmlWriter("", prefix);
        if (elementName!=null) writer.writeLine(elementName, true);
        else writer.writeLine(strings[8], true);

        if (host != null) {
            writer.writeLine(hostKey, false);
            writer.writeEscaped(host);
            writer.writeStatement(hostKey);
        }

        if (port != null) {
            writer.writeLine(portKey, false);
            writer.writeEscaped(port);
            writer.writeStatement(portKey);
        }

        if (user != null) {
            writer.writeLine(userKey, false);
            writer.writeEscaped(user);
            writer.writeStatement(userKey);
        }

        if (password != null) {
            writer.writeLine(passwordKey, false);
            writer.writeEscaped(password);
            writer.writeStatement(passwordKey);
        }

        if (excludedHosts != null) {
            writer.writeLine(excludedHostsKey, false);
            writer.writeEscaped(excludedHosts);
            writer.writeStatement(excludedHostsKey);
        }

        if (elementName!=null) writer.writeStatement(elementName);
        else writer.writeStatement(strings[2]);

        return writer.toByteArray();
    }

    /**
     * Children whose local name matches none of the keys are ignored, and a repeated key
     * overwrites the earlier value. Values are stored untrimmed but must pass a trimmed length
     * check: port needs more than one char, so "8" is dropped and "80" kept; host and excluded
     * hosts need more than three, so "a.b" is dropped.
     */
    public static SingleProxy decode(Node hNode) throws XmlException {
        SingleProxy hp = new SingleProxy(hNode.getLocalName());

        NodeList nl = hNode.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            // Text and comment nodes between elements have no local name and are skipped here.
            if (name == null) continue;
            Node tmp;
            String value;
            if (name.equals(hp.hostKey)) {
                value = AbstractEncryptor.readNodeValue(nl.item(i).getChildNodes().item(0));
                if (value != null && value.trim().length() > 3) hp.setHost(value);
            }
            else if (name.equals(hp.portKey)) {
                value = AbstractEncryptor.readNodeValue(nl.item(i).getChildNodes().item(0));
                if (value != null && value.trim().length() > 1) hp.setPort(value);
            }
            else if (name.equals(hp.excludedHostsKey)) {
                value = AbstractEncryptor.readNodeValue(nl.item(i).getChildNodes().item(0));
                if (value != null && value.trim().length() > 3) hp.setExcludedHosts(value);
            }
            else if (name.equals(hp.userKey)) {
                tmp = nl.item(i).getChildNodes().item(0);
                value = AbstractEncryptor.readNodeValue(tmp);
                if (value != null && value.trim().length() > 2) hp.setUser(value);
                hp.setUser(AbstractEncryptor.readNodeValue(tmp));
            }
            else if (name.equals(hp.passwordKey)) {
                tmp = nl.item(i).getChildNodes().item(0);
                value = AbstractEncryptor.readNodeValue(tmp);
                if (value != null && value.trim().length() > 2) hp.setPassword(value);
            }
        }

        return hp;
    }

    public boolean isHttpsProxy() {
        return httpsProxy;
    }

    public void setHttpsProxy(boolean httpsProxy) {
        this.httpsProxy = httpsProxy;
    }

    /**
     * Copies the five values as they are, nulls included; the HTTPS flag is not carried over.
     */
    public ProxyProperties toProxyProperties() {
        ProxyProperties proxyProperties = new ProxyProperties();
        
        proxyProperties.setProxyHost(this.getHost());
        proxyProperties.setProxyPort(this.getPort());
        proxyProperties.setProxyUser(this.getUser());
        proxyProperties.setProxyPassword(this.getPassword());        
        proxyProperties.setNonProxyHosts(this.getExcludedHosts());
        
        return proxyProperties;
    }

    public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
        // User info is built only when a user is set; otherwise the URI has no credentials part.
        String userInfo = StringUtil.isEmpty(getUser()) ? null : String.format(strings[1], getUser(), getPassword());
        // A null or non-numeric port makes Integer.parseInt throw NumberFormatException before any
        // URI is built. Path, query and fragment are left null.
        URI uri = new URI(strings[13], userInfo, getHost(), Integer.parseInt(getPort()), null, null, null);
        return uri.toURL();
    }

    // Splits a packed table into segments: the first is four chars long, each later one
    // is preceded by a char holding its length. Every char is XORed with the table key.
    private static int unpack(String packed, int key, String[] target, int count) {
        // Returns the next free index in target, so a second call can append after the first. The
        // key combines with XOR_KEYS[j % 7], and j restarts at zero for each segment. For an
        // eight-char packed string whose fifth char is 3, the first four chars become one entry,
        // the fifth is read as a length, and the sixth through eighth become the next; pos then
        // equals the length and the loop ends.
        int length = packed.length();
        int segmentLength = 4;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                chars[j] ^= key ^ XOR_KEYS[j % 7];
                j++;
            } while (j < chars.length);
            // Interning makes equal table entries share one String instance.
            target[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= length) return count;
            segmentLength = packed.charAt(pos);
            pos++;
        }
    }

    static {
        // Fifteen slots hold both tables; the second unpack starts at the count the first
        // returned, so entries are numbered continuously across tables.
        String[] decoded = new String[15];
        int count = unpack("", 104, decoded, 0);
        unpack("", 58, decoded, count);
        strings = decoded;

        // DEFAULT_NAME reuses the entry that toXML writes as its closing fallback name.
        DEFAULT_URI = strings[12];
        DEFAULT_NAME = strings[2];
    }
}
