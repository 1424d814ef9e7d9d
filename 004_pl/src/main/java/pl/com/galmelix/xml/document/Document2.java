package pl.com.galmelix.xml.document;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends NodeHolder {
  public final static String ROOT_TAG;
  private String folder;
  private SignatureMethod settings;
  private SignatureMethod2 resources;
  private ArrayList<Resource> files;
  private static final String[] STRINGS;

  static {
    // the string table is stored as length-prefixed chunks, each masked with a key and a 7-step pattern
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '\u000f';
    int offset = -1;
    int key = 69;
    boolean lastBlock = false;
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
          case 0:
            mask = 83;
            break;
          case 1:
            mask = 2;
            break;
          case 2:
            mask = 82;
            break;
          case 3:
            mask = 2;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 37;
            break;
          default:
            mask = 4;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      } while (pos < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = '\u0016';
      offset = -1;
      key = 122;
      lastBlock = true;
    }
    STRINGS = decoded;
    ROOT_TAG = STRINGS[2];
  }

  public Document2() {
    super();
    folder = null;
    settings = null;
    resources = null;
    files = new ArrayList<Resource>();
  }

  public SignatureMethod getSettings() {
    return settings;
  }

  public void setSettings(SignatureMethod settings) {
    this.settings = settings;
  }

  public String getFolder() {
    return folder;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }

  public ArrayList<Resource> getFiles() {
    return files;
  }

  public Resource[] getFilesArray() {
    Resource[] data = new Resource[files.size()];
    return files.toArray(data);
  }

  public void setFiles(ArrayList<Resource> files) {
    this.files = files;
  }

  public SignatureMethod2 getResources() {
    return resources;
  }

  public void setResources(SignatureMethod2 resources) {
    this.resources = resources;
  }

  public byte[] serialize(String indent, String algorithm) {
    XmlWriter xmlWriter = new XmlWriter(indent, algorithm);

    String currentKey = TransformBase.getDefaultKey();

    xmlWriter.startTag(Indent.getPrefix() + STRINGS[5]);

    if (currentKey == null) {
      if (folder != null) xmlWriter.writeAttribute(STRINGS[7], folder);
      xmlWriter.writeBlankLine(modified);
      xmlWriter.writeRawBytes(settings.serialize(indent + "", algorithm));
      xmlWriter.writeRawBytes(resources.serialize(indent + "", algorithm));
    }

    for (int i = 0; i < files.size(); ++i) {
      xmlWriter.writeRawBytes(files.get(i).encode(indent + "", algorithm));
      if (currentKey != null) {
        return xmlWriter.getOutput();
      }
    }

    xmlWriter.writeOpenTag(Indent.getPrefix() + ROOT_TAG);
    return xmlWriter.getOutput();
  }

  public static Document2 parse(Node node) throws XmlException {
    Document2 output = new Document2();
    String currentKey = TransformBase.getDefaultKey();

    output.setNode(node);
    NamedNodeMap attributes = node.getAttributes();

    if (attributes.getNamedItem(STRINGS[1]) != null) {
      output.setFolder(attributes.getNamedItem(STRINGS[1]).getNodeValue());
    }

    URI rootfolder = null;
    Settings settings = Settings.getInstance();

    rootfolder =
        currentKey != null || settings != null ? settings.getDocumentDependenciesFolder() : null;
    NodeList nodes = node.getChildNodes();

    for (int i = 0; i < nodes.getLength(); ++i) {
      if (currentKey != null) {
        break;
      }
      String currentTag = nodes.item(i).getLocalName();
      if (currentTag == null) {
        continue;
      }

      if (currentTag.equals(STRINGS[3])) {
        Resource resource = Resource.parse(nodes.item(i));
        URI uri = resource.getUri();

        // relative resource paths are resolved against the dependencies folder
        if (rootfolder != null && uri != null
            && !uri.toString().equals("")
            && !uri.toString().startsWith("")
            && !new File(uri.toString()).isAbsolute()) {
          try {
            resource.setUri(new URI(rootfolder.toString() + "" + uri.toString()));
          } catch (URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
          }
        }
        output.getFiles().add(resource);
      }
      if (nodes.item(i).getLocalName().equals(STRINGS[6])) {
        output.setSettings(SignatureMethod.parse(nodes.item(i)));
      }
      if (nodes.item(i).getLocalName().equals(STRINGS[0])) {
        output.setResources(SignatureMethod2.parse(nodes.item(i)));
      }
    }

    if (nodes.getLength() == 0)
      throw new XmlException(STRINGS[4]);

    return output;
  }
}
