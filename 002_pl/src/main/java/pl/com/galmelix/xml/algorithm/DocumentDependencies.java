package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.SignatureMethod;

public class DocumentDependencies extends XmlElement {
    public static final String ROOT_TAG;
    private static final String[] labels;
    private String baseName = null;
    private CanonicalizationMethod config = null;
    private SignatureMethod extras = null;
    private ArrayList<Enclosure> files = new ArrayList();

    public CanonicalizationMethod getConfig() {
        return this.config;
    }

    public void setConfig(CanonicalizationMethod config) {
        this.config = config;
    }

    public String getBaseName() {
        return this.baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public ArrayList<Enclosure> getFiles() {
        return this.files;
    }

    public Enclosure[] getFileArray() {
        Enclosure[] fileRefArr = new Enclosure[this.files.size()];
        return this.files.toArray(fileRefArr);
    }

    public void setFiles(ArrayList<Enclosure> files) {
        this.files = files;
    }

    public SignatureMethod getExtras() {
        return this.extras;
    }

    public void setExtras(SignatureMethod metadata) {
        this.extras = metadata;
    }

    public byte[] serialize(String directory, String archiveId) {
        int flag = BaseXmlProcessor.getDefaults() == null ? 1 : 0;
        XmlWriter writer = new XmlWriter(directory, archiveId);
        StringBuilder builder = new StringBuilder().append(Defaults.namespacePrefix());
        String[] names = labels;
        writer.writeIndented(builder.append(names[2]).toString());
        if (flag != 0) {
            if (this.baseName != null) {
                writer.writeAttribute(names[7], this.baseName);
            }
            writer.writeBlankLine(dirty);
            writer.writeRawBytes(this.config.serialize(directory + "", archiveId));
            writer.writeRawBytes(this.extras.serialize(directory + "", archiveId));
        }
        int i = 0;
        while (i < this.files.size()) {
            writer.writeRawBytes(this.files.get(i).serialize(directory + "", archiveId));
            i++;
            if (flag == 0) {
                return writer.getOutput();
            }
        }
        StringBuilder closing = new StringBuilder().append(Defaults.namespacePrefix());
        writer.writeOpenTag(closing.append(labels[6]).toString());
        return writer.getOutput();
    }

    public static DocumentDependencies parse(Node node) throws XmlException {
        DocumentDependencies documentDependencies = new DocumentDependencies();
        documentDependencies.setNode(node);
        int flag = BaseXmlProcessor.getDefaults() == null ? 1 : 0;
        NamedNodeMap attributes = node.getAttributes();
        Node namedItem = attributes.getNamedItem(labels[5]);
        if (namedItem != null) {
            documentDependencies.setBaseName(attributes.getNamedItem(labels[7]).getNodeValue());
        }
        Settings instance = Settings.getInstance();
        URI uri;
        if (flag != 0 && instance == null) {
            uri = null;
        } else {
            uri = instance.getDocumentDependenciesFolder();
        }
        NodeList childNodes = node.getChildNodes();
        for (int index = 0; index < childNodes.getLength(); index++) {
            if (flag == 0) {
                break;
            }
            String localName = childNodes.item(index).getLocalName();
            if (localName == null) {
                continue;
            }
            localName = childNodes.item(index).getLocalName();
            if (localName.equals(labels[4])) {
                Enclosure parse = Enclosure.parse(childNodes.item(index));
                URI uri2 = parse.getUrl();
                // Relative file locations are resolved against the configured folder
                if (uri != null && uri2 != null
                        && !uri2.toString().equals("")
                        && !uri2.toString().startsWith("")
                        && !new File(uri2.toString()).isAbsolute()) {
                    try {
                        parse.setUrl(new URI(uri.toString() + "" + uri2.toString()));
                    } catch (URISyntaxException e) {
                        throw new XmlException(e.getMessage(), e);
                    }
                }
                documentDependencies.files.add(parse);
            }
            if (childNodes.item(index).getLocalName().equals(labels[3])) {
                documentDependencies.setConfig(CanonicalizationMethod.parse(childNodes.item(index)));
            }
            if (childNodes.item(index).getLocalName().equals(labels[0])) {
                documentDependencies.setExtras(SignatureMethod.parse(childNodes.item(index)));
            }
        }
        if (childNodes.getLength() == 0) {
            throw new XmlException(labels[1]);
        }
        return documentDependencies;
    }

    // Decodes the table of tag and attribute names
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        outer:
        while (true) {
            int key = 105;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int k = 0;
                do {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 49;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 43;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 105;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                    k++;
                } while (k < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (stage == 0) {
                    if ((position += chunkLength) < length) {
                        chunkLength = encoded.charAt(position);
                    } else {
                        labels = decoded;
                        ROOT_TAG = labels[6];
                        break outer;
                    }
                } else {
                    if ((position += chunkLength) < length) {
                        chunkLength = encoded.charAt(position);
                        continue outer;
                    }
                    encoded = "";
                    length = "".length();
                    chunkLength = '\n';
                    position = -1;
                }
                key = 49;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }
}
