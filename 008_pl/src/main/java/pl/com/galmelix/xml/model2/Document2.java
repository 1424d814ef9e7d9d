/*
 * Models one XML element that holds an optional name attribute, a CanonicalizationMethod header, a
 * Footer2 footer and an ordered list of MediaItem entries, and converts it to and from bytes.
 * parse walks the DOM node's child elements by local name and hands each one to the matching child
 * type's own parse method. serialize writes the opening element and the name attribute, then the
 * raw bytes of the header, the footer and each file in list order, then the closing element.
 */
package pl.com.galmelix.xml.model2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2
    extends XmlBase
{
    /**
     * Assigned from table entry 6 at the end of the static block; serialize uses the same entry
     * for the closing element.
     */
    public static final String CONSTANT_NAME;

    private String name = null;

    private CanonicalizationMethod header = null;
    private Footer2 footer = null;

    private ArrayList<MediaItem> files = new ArrayList<MediaItem>();

    /**
     * Element names, attribute names and the error message used by parse and serialize are looked
     * up here by index.
     */
    private static final String[] STRINGS;

    // The string table is packed as length-prefixed segments, each one XOR-decoded with a rolling mask
    static
    {
      String[] decoded = new String[8];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first segment; each later segment length is read from the packed text
      // itself.
      char segmentLength = '\u0016';
      int key = 55;
      boolean lastPart = false;
      int pos = -1;
      while(true)
      {
        pos++;
        char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
        int k = 0;
        do
        {
          int mask;
          switch(k % 7)
          {
            case 0: mask = 81; break;
            case 1: mask = 78; break;
            case 2: mask = 23; break;
            case 3: mask = 50; break;
            case 4: mask = 31; break;
            case 5: mask = 102; break;
            default: mask = 7; break;
          }
          // The mask depends on the position modulo 7, so it repeats every seven characters and is
          // combined with the part's key.
          chars[k] = (char)(chars[k] ^ (key ^ mask));
          k++;
        }
        while(k < chars.length);
        decoded[count++] = new String(chars).intern();
        pos += segmentLength;
        if(pos < packedLength)
        {
          segmentLength = packed.charAt(pos);
          continue;
        }
        if(lastPart)
        {
          break;
        }
        // The second packed part is decoded exactly once, with its own key and first length;
        // lastPart ends the loop after it.
        lastPart = true;
        packed = "";
        packedLength = packed.length();
        segmentLength = '\n';
        key = 18;
        pos = -1;
      }
      STRINGS = decoded;
      CONSTANT_NAME = STRINGS[6];
    }

    public CanonicalizationMethod getHeader() {
      return header;
    }

    public void setHeader(CanonicalizationMethod header) {
      this.header = header;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /**
     * Returns the live list, so changes made by callers show up in the next serialize.
     */
    public ArrayList<MediaItem> getFiles()
    {
      return files;
    }
    /**
     * Copies into a new array sized to the list, so later changes to the list do not affect the
     * returned array.
     */
    public MediaItem[] getFileArray()
    {
      return (MediaItem[])(MediaItem[])files.toArray(new MediaItem[files.size()]);
    }

    public void setFiles(ArrayList<MediaItem> files) {
      this.files = files;
    }

    public Footer2 getFooter() {
      return footer;
    }

    public void setFooter(Footer2 footer) {
      this.footer = footer;
    }

    /**
     * Both header and footer are dereferenced, so both must be set first or a NullPointerException
     * follows; every child receives the same indent format.
     */
    public byte[] serialize(String indentFormat, String charset)
    {
      XmlWriter w = new XmlWriter(indentFormat, charset);

      w.writePrefixed(Defaults.getPrefix() + STRINGS[1]);

      if(name != null)     
      {
       w.writeAttribute(STRINGS[4], name);
      }      
      w.writeBlankLine(dirty);
      w.writeRawBytes(header.serialize(indentFormat+"", charset));
      w.writeRawBytes(footer.serialize(indentFormat+"", charset));
      for(int i=0; i<files.size(); i++)
      {
       w.writeRawBytes(files.get(i).serialize(indentFormat+"", charset));
      }      
      w.writeElement(Defaults.getPrefix() + STRINGS[6]);

      return w.getOutput();
    }

    /**
     * The node must be an element, since DOM returns a null attribute map for most other node
     * types.
     */
    public static Document2 parse(Node node) throws XmlException
    {
      Document2 document2 = new Document2();
      document2.setNode(node);

      Node attribute = null;
      NamedNodeMap attributes = node.getAttributes();
      if((attribute = attributes.getNamedItem(STRINGS[3])) != null)
      {
        document2.setName((attributes.getNamedItem(STRINGS[3])).getNodeValue());
      }

      Settings set = Settings.getInstance();
      // The folder is null when Settings has no instance.
      URI indentFormat = (set == null)?null:set.getDocumentDependenciesFolder();

      NodeList children = node.getChildNodes();
      for(int i=0; i<children.getLength(); i++)
      {
          String nodeName = null;
          // Children with a null local name, such as text nodes, are skipped.
          if((nodeName = children.item(i).getLocalName()) != null)
          {
              if(nodeName.equals(STRINGS[7]))
              {
                MediaItem mediaItem = MediaItem.parse(children.item(i));

                URI url = mediaItem.getUrl();

                if((indentFormat != null) && (url != null) && (!url.toString().equals("")))
                {

                  if(!url.toString().startsWith("")){

                    File f = new File(url.toString());

                    if(!f.isAbsolute())
                    {
                      try {
                        mediaItem.setUrl(new URI(indentFormat.toString() + "" + url.toString()));
                      }
                      catch (URISyntaxException uRISyntaxException)
                      {
                        // The URI error is rethrown as XmlException, keeping the cause.
                        throw new XmlException(uRISyntaxException.getMessage(), uRISyntaxException);
                      }
                    }
                  }

                }

                // Each MediaItem is kept in document order, whatever happens to its URL.
                document2.files.add(mediaItem);
              }

              // A repeated header or footer element replaces the earlier one, and unknown names
              // are ignored.
              if(children.item(i).getLocalName().equals(STRINGS[0]))
              {
                document2.setHeader(CanonicalizationMethod.parse(children.item(i)));
              }

              if(children.item(i).getLocalName().equals(STRINGS[5]))
              {
                document2.setFooter(Footer2.parse(children.item(i)));
              }

          }
      }

      // Only a node with no children at all is rejected; a node with children but no header still
      // parses, leaving getHeader null.
      if(children.getLength() == 0) throw new XmlException(STRINGS[2]);

      return document2;
    }
}
