package pl.com.galmelix.xml.element3;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeHolder {
    public static final String ROOT_TAG;

    private String title = null;

    private CanonicalizationMethod header = null;
    private SignatureMethod footer = null;

    private ArrayList<Resource> links = new ArrayList<Resource>();

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int seed = 59;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 25;
                        break;
                    case 4:
                        key = 87;
                        break;
                    case 5:
                        key = 44;
                        break;
                    default:
                        key = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\t';
            position = -1;
            seed = 90;
            lastPart = true;
        }
        strings = decoded;
        ROOT_TAG = strings[7];
    }

    public CanonicalizationMethod getHeader() {
        return header;
    }

    public void setHeader(CanonicalizationMethod header) {
        this.header = header;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Resource> getLinks() {
        return links;
    }

    public Resource[] getLinkArray() {
        Resource[] res = new Resource[links.size()];
        return links.toArray(res);
    }

    public void setLinks(ArrayList<Resource> items) {
        this.links = items;
    }
    public SignatureMethod getFooter() {
        return footer;
    }

    public void setFooter(SignatureMethod footer) {
        this.footer = footer;
    }

    public byte[] serialize(String key, String value) {
        XmlWriter x = new XmlWriter(key, value);
        int mode = AbstractEncryptor.getMode();
        x.writeIndented(Settings2.getPrefix() + strings[1]);

        if (mode != 0) {

            if (this.title != null) {
                x.writeAttribute(strings[0], this.title);
            }
            x.writeBlankLine(active);

            x.writeRawBytes(this.header.encode(key + "", value));
            x.writeRawBytes(this.footer.encode(key + "", value));
        }

        for (int i = 0; i < this.links.size(); i++) {
            Resource resource = this.links.get(i);
            x.writeRawBytes(resource.toBytes(key + "", value));
            if (mode == 0) {
                return x.getOutput();
            }
            if (mode != 0) {
                continue;
            }
            XmlNodeHolder.setGuard(XmlNodeHolder.getGuard() + 1);
        }
        x.writeStatement(Settings2.getPrefix() + strings[7]);
        return x.getOutput();
    }

    public static Document2 fromNode(Node node) throws XmlException {
        try {
            int state = AbstractEncryptor.getState();
            Document2 res = new Document2();
            res.setNode(node);

            NamedNodeMap attribs = node.getAttributes();

            if (attribs.getNamedItem(strings[5]) != null) {
                res.setTitle(attribs.getNamedItem(strings[5]).getNodeValue());
            }
            URI dependencies = null;

            Settings instance = Settings.getInstance();
            if (state != 0 || instance != null) {
                dependencies = instance.getDocumentDependenciesFolder();
            }

            NodeList children = node.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                if (state != 0) {
                    break;
                }
                String local = children.item(i).getLocalName();
                if (local == null) {
                    continue;
                }
                if (local.equals(strings[6])) {
                    Resource resource = Resource.parseNode(children.item(i));

                    // resolve a relative path against the dependencies folder
                    URI url = resource.getUrl();
                    if (dependencies != null && url != null) {
                        String path = url.toString();
                        if ((!(path.equals("")))
                                && (!(path.startsWith("")))
                                && (!(new File(path).isAbsolute()))) {
                            try {
                                resource.setUrl(new URI(dependencies.toString() + "" + path));
                            } catch (URISyntaxException ex) {
                                throw new XmlException(ex.getMessage(), ex);
                            }

                        }
                    }
                    res.links.add(resource);
                }
                if (children.item(i).getLocalName().equals(strings[3])) {

                    CanonicalizationMethod cmethod = CanonicalizationMethod.parse(children.item(i));
                    res.setHeader(cmethod);
                }
                if (children.item(i).getLocalName().equals(strings[2])) {
                    SignatureMethod sign = SignatureMethod.parse(children.item(i));
                    res.setFooter(sign);
                }
            }

            if (children.getLength() == 0) {
                throw new XmlException(strings[4]);
            }

            return res;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows any exception of the nested parsers unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
