/*
 * Holds one proxy's host, port, user, password and excluded-hosts strings, and moves them between
 * three forms: an XML element written with XmlWriter, a DOM node read back by decode, and a
 * ProxyProperties object or proxy URL. All element names come from a string table that the static
 * initializer fills before any instance exists. The two constructors pick different sets of child
 * tag names. decode builds its instance with the named constructor, so it matches children against
 * the field-default names.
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
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class SingleProxy {

    /**
     * Filled once by the static initializer; every tag name, format and scheme below is read from
     * it by fixed index.
     */
    private static final String[] constants;

    public static final String ROOT_ELEMENT;
    public static final String ROOT_ATTRIBUTE;

    /**
     * Default child tag names, kept by the named constructor and used by decode; the public
     * constructor overwrites all five.
     */
    private String hostTag = constants[7];
    private String portTag = constants[1];
    private String excludedHostsTag = constants[0];
    private String userTag = constants[10];
    private String passwordTag = constants[5];

    private String host = null;
    private String port = null;
    private String excludedHosts = null;
    private String user = null;
    private String password = null;
    private String proxyName = null;
    private boolean httpsProxy = false;

    /**
     * Keeps the default tag names; the given name becomes both the opening and the closing wrapper
     * element in toXML.
     */
    SingleProxy(String name) {
        proxyName = name;
    }

    /**
     * Switches all five tags to a second set, so elements this instance writes are not the names
     * decode compares against.
     */
    public SingleProxy() {
        hostTag = constants[3];
        portTag = constants[12];
        excludedHostsTag = constants[13];
        userTag = constants[4];
        passwordTag = constants[11];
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
     * Opens a wrapper element, then writes one child per non-null field in the order host, port,
     * user, password, excluded hosts, each as prefixed tag, escaped text, then tag. A null field
     * writes no child at all. Without a proxyName, the opening and closing wrapper names come from
     * two different table entries.
     */
    public byte[] toXML(String namespace) throws Exception {
        XmlWriter xml = new XmlWriter("", namespace);
        if (proxyName != null) {
            xml.writePrefixed(proxyName, true);
        } else {
            xml.writePrefixed(constants[9], true);
        }
        if (host != null) {
            xml.writePrefixed(hostTag, false);
            xml.writeEscaped(host);
            xml.writeOpenTag(hostTag);
        }
        if (port != null) {
            xml.writePrefixed(portTag, false);
            xml.writeEscaped(port);
            xml.writeOpenTag(portTag);
        }
        if (user != null) {
            xml.writePrefixed(userTag, false);
            xml.writeEscaped(user);
            xml.writeOpenTag(userTag);
        }
        if (password != null) {
            xml.writePrefixed(passwordTag, false);
            xml.writeEscaped(password);
            xml.writeOpenTag(passwordTag);

        }
        if (excludedHosts != null) {
            xml.writePrefixed(excludedHostsTag, false);
            xml.writeEscaped(excludedHosts);
            xml.writeOpenTag(excludedHostsTag);
        }
        if (proxyName != null) {
            xml.writeOpenTag(proxyName);
        } else {
            xml.writeOpenTag(constants[6]);
        }
        return xml.getOutput();
    }

    /**
     * Walks the node's direct children and reads the text of each recognised child's first child
     * node. Text nodes have a null local name and are skipped, as are unknown elements. A repeated
     * element overwrites the earlier value.
     */
    public static SingleProxy decode(Node n) throws XmlException {
        SingleProxy proxy = new SingleProxy(n.getLocalName());
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            if (name != null) {
                if (name.equals(proxy.hostTag)) {
                    Node h = nl.item(i).getChildNodes().item(0);
                    String value = AbstractSerializer.getNodeText(h);
                    // A host must be longer than three characters after trimming; shorter text
                    // leaves host null.
                    if (value != null && value.trim().length() > 3) {
                        proxy.setHost(value);
                    }
                } else if (nl.item(i).getLocalName().equals(proxy.portTag)) {
                    Node h = nl.item(i).getChildNodes().item(0);
                    String value = AbstractSerializer.getNodeText(h);
                    // Port needs a trimmed length of at least two: "80" passes, while "8" is
                    // dropped and port stays null.
                    if (value != null && value.trim().length() > 1) {
                        proxy.setPort(value);
                    }
                } else if (nl.item(i).getLocalName().equals(proxy.excludedHostsTag)) {
                    Node h = nl.item(i).getChildNodes().item(0);
                    String value = AbstractSerializer.getNodeText(h);
                    // Same more-than-three-character rule as host.
                    if (value != null && value.trim().length() > 3) {
                        proxy.setExcludedHosts(value);
                    }
                } else if (nl.item(i).getLocalName().equals(proxy.userTag)) {
                    Node h = nl.item(i).getChildNodes().item(0);
                    String value = AbstractSerializer.getNodeText(h);
                    if (value != null && value.trim().length() > 2) {
                        proxy.setUser(value);
                    }
                    proxy.setUser(AbstractSerializer.getNodeText(h));
                } else if (nl.item(i).getLocalName().equals(proxy.passwordTag)) {
                    Node h = nl.item(i).getChildNodes().item(0);
                    String value = AbstractSerializer.getNodeText(h);
                    // Password is kept only when its trimmed text is longer than two characters.
                    if (value != null && value.trim().length() > 2) {
                        proxy.setPassword(value);
                    }
                }
            }
        }
        return proxy;
    }

    public boolean isHttpsProxy() {
        return httpsProxy;
    }

    public void setHttpsProxy(boolean httpsProxy) {
        this.httpsProxy = httpsProxy;
    }

    /**
     * Copies the five strings unchanged, including nulls; httpsProxy is not carried over.
     */
    public ProxyProperties toProxyProperties(){
        ProxyProperties properties = new ProxyProperties();
        properties.setProxyHost(getHost());
        properties.setProxyPort(getPort());
        properties.setProxyUser(getUser());
        properties.setProxyPassword(getPassword());
        properties.setNonProxyHosts(getExcludedHosts());
        return properties;
    }

    /**
     * User info is added only when the user is non-empty. Integer.parseInt throws
     * NumberFormatException if port is null or not numeric, so toProxyUrl needs a numeric port.
     */
    public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
        String userInfo;
        if(!StringUtil.isEmpty(getUser())){
            // The format string from the table takes user then password; a null password is passed
            // to String.format as is.
            userInfo = String.format(constants[2],getUser(), getPassword());
        }else {
            userInfo = null;
        }
        // The scheme comes from the table; path, query and fragment are null, so the URI holds
        // only scheme, user info, host and port.
        URI uri = new URI(constants[14],userInfo,getHost(),Integer.parseInt(getPort()),null,null,null);
        return  uri.toURL();
    }

    // decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        // Room for exactly fifteen entries, matching the highest index used above (14).
        String[] results = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 13;
        int position = -1;
        int mask = 15;
        boolean secondBlock = false;
        while (true) {
            // Position starts at -1, so the first chunk reads from index 0; afterwards it moves
            // past the length character.
            position++;
            // For example, the first chunk covers [0,13). Position then becomes 13, the character
            // there gives the next length L, and the next chunk covers [14,14+L).
            char[] buff = data.substring(position, position + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 16;
                        break;
                    case 1:
                        key = 106;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 88;
                        break;
                    case 5:
                        key = 43;
                        break;
                    default:
                        key = 23;
                        break;
                }
                // Each character is XORed with mask ^ key, where the key cycles through seven
                // values by the character's index in the chunk. The mask is 15 for the first block
                // and 1 for the second.
                buff[j] = (char) (buff[j] ^ (mask ^ key));
                j++;
            } while (j < buff.length);
            // Interning lets the tags be compared by identity, though decode uses equals.
            results[count++] = new String(buff).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character's numeric code, not a digit, is the next chunk's length.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // When the first block is used up, the decoder resets position, length and mask for
            // the second block. It stops after the second block, appending to the same results
            // array.
            data = "";
            dataLength = data.length();
            chunkLength = 13;
            position = -1;
            mask = 1;
            secondBlock = true;
        }
        constants = results;
        ROOT_ATTRIBUTE = results[8];
        // The same entry toXML uses to close an unnamed wrapper.
        ROOT_ELEMENT = results[6];
    }


}
