/*
 * Reads and writes a grouping element that holds resource entries, embedded files and a text
 * content child. parse walks the DOM children and routes each one by local name into the inherited
 * resource and embedded-file collections or into the content field. toBytes writes them back
 * through an XmlWriter, with the text content and the TYPE_NAME tag last. Both methods call
 * Guard.getFlags(), and a null result narrows what each one reads or writes. The element names are
 * taken from the string table built once in the static block.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ContentGroup extends Resources {
    // decodes the packed string table, the second block with its own key
    static {
        String[] wStrings = new String[6];
        int wIndex = 0;
        String wString = "";
        int length = "".length();
        char wLength = '\u0011';
        int wpOffset = -1;
        int key = 114;
        boolean lastPart = false;
        while (true) {
            wpOffset++;
            // Each segment is a slice of wLength chars starting at wpOffset. The char right after
            // it gives the next segment's length, and the increment at the top of the loop steps
            // over that char.
            char[] chars = wString.substring(wpOffset, wpOffset + wLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                // Each char is XORed with the key combined with one of seven masks, picked by the
                // char's position modulo 7. Because the key changes between blocks, the same
                // position decodes differently in each block.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            wStrings[wIndex++] = new String(chars).intern();
            if ((wpOffset += wLength) < length) {
                wLength = wString.charAt(wpOffset);
                continue;
            }
            // When the first block is used up, the loop resets the offset, length and key and runs
            // once more for the second block. lastPart ends the loop after that second pass.
            if (lastPart)
                break;
            wString = "";
            length = "".length();
            wLength = '\t';
            wpOffset = -1;
            key = 78;
            lastPart = true;
        }
        STRINGS = wStrings;
        // TYPE_NAME is the table entry that toBytes passes to writeOpenTag as its final step.
        TYPE_NAME = wStrings[1];
    }

	public static final String TYPE_NAME;
	private static final String[] STRINGS;
	private TextElement2 content = null;
	
	public TextElement2 getContent() {
		return content;
	}
	
	public void setContent(TextElement2 content) {
		this.content = content;
	}
		
    public byte[] toBytes(String indent, String newLine) {
      int[] flags = Guard.getFlags();
      XmlWriter writer = new XmlWriter(indent, newLine);
      // With null flags the prefixed header is skipped and only the embedded file is written, even
      // if a resource was parsed.
      if(flags != null) {
        writer.writePrefixed(STRINGS[0], this.valid);
        
        // the header element replaces the trailer element when present
        if (this.getResource() != null) {
          writer.writeRawBytes(this.getResource().loadBytes(indent + "", newLine));
        } else {
          writer.writeRawBytes(this.getEmbeddedFile().writeTo(indent + "", newLine));
        }
      } else {
        writer.writeRawBytes(this.getEmbeddedFile().writeTo(indent + "", newLine));
      }
      // The content is written after the resource or file in every branch, so its bytes always
      // follow them.
      writer.writeRawBytes(this.content.encode(indent + "", newLine));
      writer.writeOpenTag(STRINGS[1]);
      return writer.getOutput();
    }

	public static ContentGroup parse(Node element) throws XmlException {
	  ContentGroup group = new ContentGroup();
      int[] indices = Guard.getFlags();
	  group.initFromNode(element);
	  
	  NodeList children = element.getChildNodes();
	  for(int i = 0; i < children.getLength(); i++) {
            // When Guard.getFlags() returned null, the loop exits on its first pass and no child
            // is read, but the empty-children check below still runs.
            if (indices == null)
              break;
		  // Local names are checked for null first because text and comment nodes, such as
		  // whitespace between tags, have no local name and are skipped here.
		  if(children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(STRINGS[5])) {
			  ResourceElement resource = ResourceElement.parseResource(children.item(i));
			  group.addResource(resource);
		  }
		  else if(children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(STRINGS[3])) {
			  EmbeddedFile file = EmbeddedFile.fromNode(children.item(i));
			  group.addEmbeddedFile(file);
		  }
		  else if(children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(STRINGS[4])) {
			  // A second matching content child replaces the first, while resources and embedded
			  // files add up.
			  group.setContent(TextElement2.parseElement(children.item(i)));
		  }
	  }
	  // Only a node with no child nodes at all fails here. Whitespace text counts as a child, so
	  // an element holding only spaces passes with nothing set.
	  if(children.getLength() == 0) {
		  throw new XmlException(STRINGS[2]);
	  }
	  return group;
	  }
}
