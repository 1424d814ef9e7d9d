package pl.com.galmelix.xml.payload;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigBlock extends Resources {
    public static final String tagName;
    private static final String[] labels;

    // Decodes the labels used when reading and writing this element.
    static {
        String[] parts = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer: while (true) {
            int seed = 8;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean checkDone;
                if (charCount <= 1) {
                    checkDone = false;
                } else {
                    checkDone = true;
                }
                while (true) {
                    if (checkDone) {
                        if (charCount <= index) {
                            String decoded = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    parts[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    labels = parts;
                                    tagName = labels[3];
                                    break outer;
                                default:
                                    parts[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            seed = 108;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int mask = key;
                    char[] target = chars;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 84;
                                break;
                            case 1:
                                salt = 26;
                                break;
                            case 2:
                                salt = 27;
                                break;
                            case 3:
                                salt = 6;
                                break;
                            case 4:
                                salt = 33;
                                break;
                            case 5:
                                salt = 70;
                                break;
                            default:
                                salt = 40;
                                break;
                        }
                        target[position] = (char) (current ^ (mask ^ salt));
                        index++;
                        if (key != 0) {
                            checkDone = true;
                            break;
                        }
                        mask = key;
                        target = chars;
                        position = key;
                    }
                }
            }
        }
    }

    private Header options = null;

    public ConfigBlock() {
        super();
    }

    public byte[] toBytes(String name, String namespace) {
        XmlElement[] pending = Header.getPending();
        XmlWriter xw = new XmlWriter(name, namespace);
        if (pending == null) {
            xw.writePrefixed(labels[5], valid);
            if (getResource() != null) {
                xw.writeRawBytes(getResource().loadBytes(name + "", namespace));
            } else {
                xw.writeRawBytes(getEmbeddedFile().writeTo(name + "", namespace));
            }
        } else {
            xw.writeRawBytes(getEmbeddedFile().writeTo(name + "", namespace));
        }
        xw.writeRawBytes(options.toBytes(name + "", namespace));
        xw.writeOpenTag(labels[3]);
        byte[] _ba = xw.getOutput();
        if (null == Header.getPending())
            Header.setPending(new XmlElement[3]);
        return _ba;
    }

    public static ConfigBlock parse(Node node) throws XmlException {
        ConfigBlock configBlock = new ConfigBlock();
        XmlElement[] pending = Header.getPending();
        configBlock.initFromNode(node);
        NodeList nodes = node.getChildNodes();
        for (int n = 0; n < nodes.getLength() && pending == null; ++n) {
            if (nodes.item(n).getLocalName() == null) continue;
            String local = nodes.item(n).getLocalName();
            if (local.equals(labels[0])) {
                ResourceElement multipart = ResourceElement.parseResource(nodes.item(n));
                configBlock.addResource(multipart);
                continue;
            } else if (nodes.item(n).getLocalName().equals(labels[4])) {
                EmbeddedFile fo = EmbeddedFile.fromNode(nodes.item(n));
                configBlock.addEmbeddedFile(fo);
                continue;
            } else if (nodes.item(n).getLocalName().equals(labels[2])) {
                Header headerElement = Header.parse(nodes.item(n));
                configBlock.setOptions(headerElement);
                continue;
            }
        }
        if (nodes.getLength() == 0) {
            throw new XmlException(labels[1]);
        }
        return configBlock;
    }

    public Header getOptions() {
        return options;
    }

    public void setOptions(Header options) {
        this.options = options;
    }
}
