package pl.com.galmelix.xml.signature3;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.Settings2;

public class Project extends XmlNodeBase {
    public static final String ROOT_TAG;

    public CanonicalizationMethod getHeader() {
        return this.header;
    }

    public void setHeader(final CanonicalizationMethod header) {
        this.header = header;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public ArrayList<Resource> getDocuments() {
        return this.documents;
    }

    public Resource[] toDocumentArray() {
        final Resource[] array = new Resource[this.documents.size()];
        return this.documents.toArray(array);
    }

    public void setDocuments(final ArrayList<Resource> documents) {
        this.documents = documents;
    }

    public Footer4 getFooter() {
        return this.footer;
    }

    public void setFooter(final Footer4 footer) {
        this.footer = footer;
    }

    public byte[] serialize(final String string, final String encoding) {
        final XmlWriter xmlWriter = new XmlWriter(string, encoding);
        final String[] strings = AbstractSerializer.getStrings();
        xmlWriter.writeIndented(Settings2.getPrefix() + Project.strings[1]);
        if (strings != null) {
            if (this.label != null) {
                xmlWriter.writeAttribute(Project.strings[2], this.label);
            }
            xmlWriter.writeBlankLine(this.valid);
            xmlWriter.writeRawBytes(this.header.serialize(string + "", encoding));
            xmlWriter.writeRawBytes(this.footer.serialize(string + "", encoding));
        }
        for (int n = 0; n < this.documents.size(); ++n) {
            xmlWriter.writeRawBytes(this.documents.get(n).serialize(string + "", encoding));
            if (strings == null) {
                return xmlWriter.getOutput();
            }
        }
        xmlWriter.writeOpenTag(Settings2.getPrefix() + Project.strings[3]);
        return xmlWriter.getOutput();
    }

    public static Project parse(final Node n) throws XmlException {
        final String[] strings = AbstractSerializer.getStrings();
        final Project project = new Project();
        project.setNode(n);
        final NamedNodeMap attributes = n.getAttributes();
        if (attributes.getNamedItem(Project.strings[6]) != null) {
            project.setLabel(attributes.getNamedItem(Project.strings[6]).getNodeValue());
        }
        final Settings settings = Settings.getInstance();
        URI uri;
        if (strings != null && settings == null) {
            uri = null;
        }
        else {
            uri = settings.getDocumentDependenciesFolder();
        }
        final URI uri2 = uri;
        final NodeList list;
        final NodeList childNodes = list = n.getChildNodes();
        for (int i = 0; i < list.getLength(); ++i) {
            if (strings == null) {
                break;
            }
            final String localName = childNodes.item(i).getLocalName();
            // nodes without a local name (text, comments) are skipped
            if (localName == null) {
                continue;
            }
            if (localName.equals(Project.strings[5])) {
                final Resource parse = Resource.parse(childNodes.item(i));
                URI uri3 = parse.getUrl();
                if (uri2 != null && uri3 != null) {
                    if (!uri3.toString().equals("") && !uri3.toString().startsWith("")) {
                        // relative paths are resolved against the dependencies folder
                        if (!new File(uri3.toString()).isAbsolute()) {
                            try {
                                parse.setUrl(new URI(uri2.toString() + "" + uri3.toString()));
                            }
                            catch (URISyntaxException ex) {
                                throw new XmlException(ex.getMessage(), ex);
                            }
                        }
                    }
                }
                project.documents.add(parse);
            }
            if (childNodes.item(i).getLocalName().equals(Project.strings[4])) {
                project.setHeader(CanonicalizationMethod.parse(childNodes.item(i)));
            }
            if (childNodes.item(i).getLocalName().equals(Project.strings[0])) {
                project.setFooter(Footer4.parse(childNodes.item(i)));
            }
        }
        if (list.getLength() == 0) {
            throw new XmlException(Project.strings[7]);
        }
        return project;
    }

    private String label = null;
    private CanonicalizationMethod header = null;
    private Footer4 footer = null;
    private ArrayList<Resource> documents = new ArrayList<Resource>();
    private static final String[] strings;
    static {
        // builds the string table from the encoded sources
        final String[] partsToBuild = new String[8];
        int index = 0;
        String stringToParse = "";
        int sourceLength = stringToParse.length();
        int partLength = '\u000f';
        int offset = -1;
        int key = 29;
        boolean lastSource = false;
        while (true) {
            ++offset;
            final char[] runDecodedChars = stringToParse.substring(offset, offset + partLength).toCharArray();
            int loopIndex = 0;
            do {
                final int mask = (loopIndex % 7 == 0) ? 'p'
                        : (loopIndex % 7 == 1) ? '\u0007'
                        : (loopIndex % 7 == 2) ? 'v'
                        : (loopIndex % 7 == 3) ? '_'
                        : (loopIndex % 7 == 4) ? '\b'
                        : (loopIndex % 7 == 5) ? 'O'
                        : 'H';
                runDecodedChars[loopIndex] = (char) (runDecodedChars[loopIndex] ^ (key ^ mask));
                ++loopIndex;
            } while (loopIndex < runDecodedChars.length);
            partsToBuild[index++] = new String(runDecodedChars).intern();
            offset += partLength;
            if (offset < sourceLength) {
                partLength = stringToParse.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            stringToParse = "";
            sourceLength = stringToParse.length();
            partLength = '\u0002';
            offset = -1;
            key = 44;
            lastSource = true;
        }
        strings = partsToBuild;
        ROOT_TAG = Project.strings[3];
    }
}
