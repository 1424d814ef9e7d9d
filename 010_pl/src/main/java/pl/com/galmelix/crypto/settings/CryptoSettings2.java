/*
 * Holds a settings document made of one CipherSettings3 child, resource entries and embedded
 * files. parseSettings reads these from a DOM root, and serialize writes the attributes, cipher
 * settings and entries back out as bytes. The tag names come from the static block, which sets
 * tagNames and rootName at class load; parseSettings matches child names against them. serialize
 * requires cipherSettings and entries to be set, as a full parseSettings run leaves them. Both
 * methods return early when Settings.getFlags() gives a non-null array.
 */
package pl.com.galmelix.crypto.settings;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;

public class CryptoSettings2 extends XmlNodeBase {
    private CipherSettings3 cipherSettings = null;
    private ResourceElement[] entries = null;
    /**
     * parseSettings fills this field; serialize does not read it.
     */
    private EmbeddedFile[] extensions = null;
    
    public static String rootName;
    
    public CipherSettings3 getCipherSettings() {
        return cipherSettings;
    }

    public void setCipherSettings(CipherSettings3 cipherSettings) {
        this.cipherSettings = cipherSettings;
    }

    public ResourceElement[] getEntries() {
        return entries;
    }

    public void setEntries(ResourceElement[] entries) {
        this.entries = entries;
    }
    
    public EmbeddedFile[] getExtensions() {
        return extensions;
    }

    public void setExtensions(EmbeddedFile[] extensions) {
        this.extensions = extensions;
    }
    
    public byte[] serialize(String password, String salt) {
        // The same password and salt go to the writer and to each child that is encrypted or
        // loaded, and output follows array order: root element with attributes, cipher bytes, then
        // each entry, then the closing rootName tag.
        XmlWriter writer = new XmlWriter(password, salt);
        writer.writeElement(rootName, attributes);
        
        String[] str = Settings.getFlags();
        // Appending "" turns a null password into the text "null" before it reaches the child.
        writer.writeRawBytes(cipherSettings.encrypt(password + "", salt));
        for(int ix = 0; ix < entries.length; ix += 1) {
            writer.writeRawBytes(entries[ix].loadBytes(password + "", salt));
            // When flags are present, the method returns right after the first entry and writes no
            // closing tag.
            if(str != null) return writer.getOutput();
        }
        writer.writeOpenTag(rootName);
        
        return writer.getOutput();
    }
    
    public static CryptoSettings2 parseSettings(Node root) throws XmlException {
        CryptoSettings2 result = new CryptoSettings2();
        // Attributes are read first, so an early return below still keeps them.
        result.readAttributes(root);
        
        ArrayList<ResourceElement> res = new ArrayList<>();
        ArrayList<EmbeddedFile> ext = new ArrayList<>();
        
        String[] s = Settings.getFlags();
        NodeList list = root.getChildNodes();
        for(int ix = 0; ix < list.getLength(); ix += 1) {
            // When flags are present, the method returns before any child is read, leaving
            // cipherSettings, entries and extensions null.
            if(s != null) return result;
            // Text and comment children have a null local name and are skipped.
            if(list.item(ix).getLocalName() != null) {
                String name = list.item(ix).getLocalName();
                if(name.equals(CipherSettings3.elementName)) {
                    // A repeated cipher element replaces the earlier one; resources and files
                    // collect in document order, and any other name is ignored.
                    result.setCipherSettings(CipherSettings3.parse(list.item(ix)));
                } else if(list.item(ix).getLocalName().equals(tagNames[0])) {
                    res.add(ResourceElement.parseResource(list.item(ix)));
                } else if(list.item(ix).getLocalName().equals(tagNames[2])) {
                    ext.add(EmbeddedFile.fromNode(list.item(ix)));
                }
            }
        }
        
        // When no child matches, these are empty arrays, not null.
        result.setEntries(res.toArray(new ResourceElement[] {}));
        result.setExtensions(ext.toArray(new EmbeddedFile[] {}));
        
        return result;
    }
    
    private static final String[] tagNames;
    
    // Decodes the packed tag names: each part is XOR-ed with a fixed key and a rotating 7-entry mask.
    static {
        String[] table = new String[3];
        int r = 0;
        String parts = "";
        int partsLength = parts.length();
        int count = 3;
        int l = -1;
        
        while(true) {
            l += 1;
            char[] cc = parts.substring(l, l + count).toCharArray();
                        
            int keyOrder = 105;
            int t = 0;
            
            do {
                // With key 105, index 0 is XOR-ed with 105^125 = 20; the mask cycles every 7
                // chars.
                cc[t] = (char) (cc[t] ^ (keyOrder ^ (t % 7 == 0 ? 125 : (t % 7 == 1 ? 83 : (t % 7 == 2 ? 14 : (t % 7 == 3 ? 43 : (t % 7 == 4 ? 72 : (t % 7 == 5 ? 76 : 59))))))));
                t += 1;
            } while(t < cc.length);
            
            String sss = new String(cc).intern();
            table[r++] = sss;
            l += count;
            
            if(l < partsLength) {
                // The char after each part gives the next part's length, and the increment at the
                // top of the loop skips it.
                count = parts.charAt(l);
            } else {
                break;
            }
        }
        
        tagNames = table;
        rootName = tagNames[1];
    }
}
