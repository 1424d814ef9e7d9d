/*
 * Holds one proxy's host, port, user, password and excluded-hosts list as strings, and converts
 * them to XML, from a DOM node, to ProxyProperties and to a proxy URL. Element names and URL
 * pieces come from a static string table built once by the static block at class load, and the two
 * constructors pick different slots of that table for the five element names. DataReader.isOnline
 * or isOffline is read on each call of toXML, decode and toProxyUrl and chooses which steps run.
 * decode builds its instance with the package-private constructor, so it matches child elements
 * against that constructor's names and records the node's own local name, which toXML reuses as
 * the wrapper element.
 */
package pl.com.galmelix.transport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtils;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class SingleProxy {
    /**
     * Both constants are set at the end of the static block, from table slots 4 and 3.
     */
    public static final String ROOT_ELEMENT;
    public static final String NAMESPACE;
    private String hostElement;
    private String portElement;
    private String excludedHostsElement;
    private String userElement;
    private String passwordElement;
    private String host;
    private String port;
    private String excludedHosts;
    private String user;
    private String password;
    private String elementName;
    /**
     * Set only through setHttpsProxy; nothing here reads it apart from its getter.
     */
    private boolean httpsProxy;

    private static final String[] decodedStrings;

    /**
     * Used by decode; takes element names from table slots 6, 13, 8, 11 and 0 and keeps
     * elementName so toXML can reuse it.
     */
    SingleProxy(String elementName) { this.hostElement = decodedStrings[6];
        this.portElement = decodedStrings[13];
        this.excludedHostsElement = decodedStrings[8];
        this.userElement = decodedStrings[11];
        this.passwordElement = decodedStrings[0];
        this.host = null;
        this.port = null;
        this.excludedHosts = null;
        this.user = null;
        this.password = null;
        this.elementName = null;
        this.httpsProxy = false;
        this.elementName = elementName;
    }

    /**
     * Takes element names from table slots 10, 2, 12, 7 and 5; elementName stays null, so toXML
     * falls back to table entries for the wrapper.
     */
    public SingleProxy() {
        this.hostElement = decodedStrings[10];
        this.portElement = decodedStrings[2];
        this.excludedHostsElement = decodedStrings[12];
        this.userElement = decodedStrings[7];
        this.passwordElement = decodedStrings[5];
        this.host = null;
        this.port = null;
        this.excludedHosts = null;
        this.user = null;
        this.password = null;
        this.elementName = null;
        this.httpsProxy = false;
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
     * Serializes the settings into an XmlWriter created with the given root and returns its bytes;
     * null fields are left out, and each value goes through writeEscaped.
     */
    public byte[] toXML(String root) throws Exception {
        boolean r = DataReader.isOnline();
        XmlWriter xmlWriter = new XmlWriter("", root);

        // The wrapper element is the recorded elementName when online and one is set, otherwise
        // table slot 14.
        if (r && this.elementName != null) {
            xmlWriter.writeIndentedLine(this.elementName, true);
        } else {
            xmlWriter.writeIndentedLine(decodedStrings[14], true);
        }

        // The local host is reused as a cursor: each online block tests it, writes that field if
        // non-null, then loads the next field, in the order host, port, user, password, excluded
        // hosts, element name.
        String host = this.host;

        if (r) {
            if (host != null) {
                // Each field is written as writeIndentedLine with false, then the escaped value,
                // then writeOpenTag with the same element name.
                xmlWriter.writeIndentedLine(hostElement, false);
                xmlWriter.writeEscaped(this.host);
                xmlWriter.writeOpenTag(hostElement);
            }

            host = this.port;
        }

        if (r) {
            if (host != null) {
                xmlWriter.writeIndentedLine(portElement, false);
                xmlWriter.writeEscaped(this.port);
                xmlWriter.writeOpenTag(portElement);
            }

            host = this.user;
        }

        if (r) {
            if (host != null) {
                xmlWriter.writeIndentedLine(userElement, false);
                xmlWriter.writeEscaped(this.user);
                xmlWriter.writeOpenTag(userElement);
            }

            host = this.password;
        }

        if (r) {
            if (host != null) {
                xmlWriter.writeIndentedLine(passwordElement, false);
                xmlWriter.writeEscaped(this.password);
                xmlWriter.writeOpenTag(passwordElement);
            }

            host = this.excludedHosts;
        }

        if (r) {
            if (host != null) {
                xmlWriter.writeIndentedLine(excludedHostsElement, false);
                xmlWriter.writeEscaped(this.excludedHosts);
                xmlWriter.writeOpenTag(excludedHostsElement);
            }

            host = this.elementName;
        }

        // When online, the output ends with writeOpenTag of elementName if one is set, otherwise
        // with table slot 4, which is ROOT_ELEMENT.
        if (host != null) {
            xmlWriter.writeOpenTag(this.elementName);
            if (r) {
                return xmlWriter.toBytes();
            }
        }

        xmlWriter.writeOpenTag(decodedStrings[4]);
        return xmlWriter.toBytes();
    }

    /**
     * Walks the node's direct children once and copies the text of the first child of each
     * recognised element into the matching field; unknown elements are ignored, and a repeated
     * element overwrites the earlier value.
     */
    public static SingleProxy decode(Node node) throws XmlEngineException {
        SingleProxy singleProxy = new SingleProxy(node.getLocalName());
        boolean r = DataReader.isOnline();
        NodeList nodeList = node.getChildNodes();

        int i = 0;

        while (true) {
            if (r && i >= nodeList.getLength()) {
                return singleProxy;
            }

            Node nodeAt = nodeList.item(i);
            String nodeLocalName = nodeAt.getLocalName();

            // nodes without a local name (e.g. text) are skipped
            if (r && nodeLocalName == null) {
                ++i;
                continue;
            }

            // The comparisons run in the order host, port, excluded hosts, user, password, and
            // each match advances i and skips the rest.
            boolean k = nodeLocalName.equals(singleProxy.hostElement);
            if (r) {
                if (k) {
                    // Only the first child node is read, so an element with no children passes
                    // null to getNodeText.
                    String proxyHost = AbstractEnvelopeSealer.getNodeText(nodeAt.getChildNodes().item(0));
                    singleProxy.setHost(proxyHost);

                    ++i;
                    continue;
                }

                k = nodeAt.getLocalName().equals(singleProxy.portElement);

                if (k) {
                    String proxyPort = AbstractEnvelopeSealer.getNodeText(nodeAt.getChildNodes().item(0));
                    singleProxy.setPort(proxyPort);

                    ++i;
                    continue;
                }

                k = nodeAt.getLocalName().equals(singleProxy.excludedHostsElement);

                if (k) {
                    String proxyExcludedHosts = AbstractEnvelopeSealer.getNodeText(nodeAt.getChildNodes().item(0));
                    singleProxy.setExcludedHosts(proxyExcludedHosts);

                    ++i;
                    continue;
                }

                k = nodeAt.getLocalName().equals(singleProxy.userElement);

                if (k) {
                    String proxyUser = AbstractEnvelopeSealer.getNodeText(nodeAt.getChildNodes().item(0));
                    singleProxy.setUser(proxyUser);

                    ++i;
                    continue;
                }

                k = nodeAt.getLocalName().equals(singleProxy.passwordElement);
            }

            // The password test runs after the online block and stores the text; then i advances
            // as it does for a non-match.
            if (k) {
                String proxyPassword = AbstractEnvelopeSealer.getNodeText(nodeAt.getChildNodes().item(0));
                singleProxy.setPassword(proxyPassword);
            }

            ++i;
        }
    }

    public boolean isHttpsProxy() {
        return httpsProxy;
    }

    public void setHttpsProxy(boolean httpsProxy) {

        this.httpsProxy = httpsProxy;
    }

    /**
     * Copies the five fields one to one into a new ProxyProperties; the port stays a string and
     * null fields are copied as null.
     */
    public ProxyProperties toProxyProperties() {
        ProxyProperties r = new ProxyProperties();

        r.setProxyHost(this.getHost());
        r.setProxyPort(this.getPort());
        r.setProxyUser(this.getUser());
        r.setProxyPassword(this.getPassword());
        r.setNonProxyHosts(this.getExcludedHosts());
        return r;
    }

    /**
     * Builds the URL through the multi-argument URI constructor, which quotes illegal characters
     * in user info, with the scheme from table slot 1 and no path, query or fragment.
     */
    public URL toProxyUrl() throws URISyntaxException, MalformedURLException {
        boolean r = DataReader.isOffline();
        String userInfo;

        String user = this.getUser();
        if (!r) {
            // When not offline and StringUtils.isEmpty reports the user empty, the URL carries no
            // user info.
            if (StringUtils.isEmpty(user)) {
                userInfo = null;
                URI r1 = new URI(decodedStrings[1], userInfo, this.getHost(),
                        Integer.parseInt(this.getPort()), null, null, null);
                return r1.toURL();
            }
            // Otherwise table slot 9 becomes the format pattern that String.format fills with the
            // user and then the password.
            user = decodedStrings[9];
        }

        userInfo = String.format(user, this.getUser(), this.getPassword());

        URI r1 = new URI(decodedStrings[1], userInfo, this.getHost(),
                Integer.parseInt(this.getPort()), null, null, null);
        return r1.toURL();
    }

    // Decodes the table of element names from two encoded parts.
    static {
        // Builds 15 strings from two chunk streams. Each chunk is XORed character by character
        // with a key picked by the character's position modulo 7, each key being key_biased XOR a
        // fixed constant. chunk_offset starts at -1, so the first increment lands on 0: a first
        // chunk of 8 takes characters 0 to 7, the offset moves to 8, the character at 8 gives the
        // next chunk's length n, and the next pass starts at 9 and takes n characters.
        int decoded_length = 0;
        int total_length = 15;
        String[] decoded = new String[total_length];
        String chunkString = "";
        int length = chunkString.length();
        int chunkSize = 8;
        int key_biased = 102;
        boolean secondPart = false;
        int chunk_offset = -1;
        while (true) {
            chunk_offset += 1;
            char[] chunks = chunkString.substring(chunk_offset, (chunk_offset + chunkSize)).toCharArray();
            int z = 0;
            do {
                int key;
                switch (z % 7) {
                    case 0 : {
                        key = key_biased ^ 73;
                        break;
                    }
                    case 1 : {
                        key = key_biased ^ 11;
                        break;
                    }
                    case 2 : {
                        key = key_biased ^ 95;
                        break;
                    }
                    case 3 : {
                        key = key_biased ^ 101;
                        break;
                    }
                    case 4 : {
                        key = key_biased ^ 10;
                        break;
                    }
                    case 5 : {
                        key = key_biased ^ 115;
                        break;
                    }
                    default : {
                        key = key_biased ^ 111;
                        break;
                    }
                }
                chunks[z] = (char) (chunks[z] ^ key);
                z++;
            } while (z < chunks.length);
            decoded[decoded_length++] = new String(chunks).intern();
            chunk_offset += chunkSize;
            if (chunk_offset < length) {
                // the length of the next chunk follows the current one
                chunkSize = chunkString.charAt(chunk_offset);
                continue;
            }
            // When the first stream runs out, the second is loaded with chunk size 4 and base key
            // 30; when that one runs out, the loop ends.
            if (secondPart) {
                break;
            }
            secondPart = true;
            chunkString = "";
            length = chunkString.length();
            chunkSize = 4;
            key_biased = 30;
            chunk_offset = -1;
        }
        decodedStrings = decoded;

        ROOT_ELEMENT = decodedStrings[4];
        NAMESPACE = decodedStrings[3];
    }
}
