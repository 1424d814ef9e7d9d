/*
 * Holds a named provider location as a URL and moves it to and from XML. The static block rebuilds
 * the tag strings by XOR at class load, and rootTag exposes the first of them. Lookup compares URL
 * paths only: matches and samePath ignore protocol and host, and indexOf uses this to find an
 * entry in a list. toXmlBytes writes the name and URL path under these tags, and parse reads name
 * and path child elements back and rebuilds the URL from a local file path.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderEntry {
    public final static String rootTag;

    private String name;
    private URL url;

    private final static String[] strings;

    static {
        // decodes two packed strings, each a run of length-prefixed segments
        String[] tmp = new String[6];
        int idx = 0;
        String str = "";
        int str_len = str.length();
        char m = '\b';
        int i = -1;
        int seed = 51;
        boolean last = false;
        while (true) {
            i++;
            // The first segment length comes from the starting value of m; each later length is
            // the char right after the previous segment.
            char[] chars = str.substring(i, i + m).toCharArray();
            int k1 = 0;
            do {
                int key = switch (k1 % 7) {
                    case 0 -> 0x57;
                    case 1 -> 0x36;
                    case 2 -> 0x1C;
                    case 3 -> 0x56;
                    case 4 -> 0x53;
                    case 5 -> 0x79;
                    default -> 0x1F;
                };
                chars[k1] = (char)(chars[k1] ^ (seed ^ key));
                k1++;
            } while (k1 < chars.length);
            tmp[idx++] = new String(chars).intern();

            i += m;
            if (i < str_len) {
                m = str.charAt(i);
                continue;
            }
            if (last) {
                break;
            }
            // Once the first packed string runs out, the loop moves to the second with its own
            // first length and seed, and stops when that one is also done.
            last = true;
            str = "";
            str_len = str.length();
            m = '\b';
            i = -1;
            seed = 60;
        }

        strings = tmp;
        rootTag = strings[0];
    }

    public ProviderEntry(String name, URL url){
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public boolean matches(ProviderEntry entry) {
        return samePath(entry.url);
    }

    public boolean samePath(URL url) {
        // Throws NullPointerException if either URL is null.
        return this.url.getPath().equals(url.getPath());
    }

    public Integer indexOf(List<ProviderEntry> providerEntries) {
        boolean exists = false;
        int i = 0;
        while (!exists && i < providerEntries.size()) {
            exists = providerEntries.get(i).matches(this);
            i++;
        }
        // i is incremented once past the match, so i - 1 is its position; null means no entry in
        // the list matched.
        return exists ? new Integer(i - 1) : null;
    }

    public byte[] toXmlBytes(String charsetname){
        new PublicProvider();
        XmlWriter result = new XmlWriter("", charsetname);
        result.writeIndentedLine(strings[4], true);
        result.writeIndentedLine(strings[5], false);
        result.writeEscaped(this.name);
        result.writeOpenTag(strings[5]);
        result.writeIndentedLine(strings[1], false);
        result.writeEscaped(this.url.getPath());
        result.writeOpenTag(strings[1]);
        result.writeOpenTag(strings[0]);
        return result.toBytes();
    }

    /**
     * Reads the name and path child elements; returns null if either is missing.
     */
    public static ProviderEntry parse(Node node){
        String name = null, path = null;
        NodeList childList = node.getChildNodes();
        for(int i = 0; i < childList.getLength(); i++) {
            try {
                String result = childList.item(i).getLocalName();
                if(result == null){
                    continue;
                }
                if(result.equals(strings[2])){
                    // Takes the first child node's value through XmlSerializer.passThrough; a
                    // later element with the same name overwrites an earlier one.
                    name = XmlSerializer.passThrough(childList.item(i).getChildNodes().item(0).getNodeValue());
                }else if(result.equals(strings[3])){
                    path = XmlSerializer.passThrough(childList.item(i).getChildNodes().item(0).getNodeValue());
                }
            } catch (XmlEngineException ex) {
                // unreadable child elements are skipped
            }
        }
        try {
            if(name == null){
                return null;
            }else{
                // The path is treated as a local file path and turned into a file URL; any failure
                // doing so returns null, the same as a missing child.
                return path == null ? null : new ProviderEntry(name, new File(path).toURI().toURL());
            }
        }catch (Exception ex){
            return null;
        }
    }

}
