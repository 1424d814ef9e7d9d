/*
 * Holds the text of one XML element. parse accepts a DOM node only if its local name matches a
 * NAMES entry, and then copies the value of its first child node. Otherwise it throws XmlException
 * with another entry. The static initializer fills NAMES and ROOT_NAME at class load, before parse
 * can run.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;

public class TextNode {

	public final static String ROOT_NAME;

	private String text;


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}


	public TextNode(){

	}

	/**
	 * The node and its local name must be non-null, and the element must have a child. Only the
	 * first child's value is kept.
	 */
	public static TextNode parse(Node node) throws Exception {
		if(node.getLocalName().equals(NAMES[0])){
			TextNode w = new TextNode();
			w.setText(node.getChildNodes().item(0).getNodeValue());
			return w;
		}else{
			throw new XmlException(NAMES[1]);
		}
	}

	private static final String[] NAMES;
      static
      {
        String[] names = new String[3];
        String block = "";
        int length = '\b';
        int count = 0;
        int pos = -1;
        // The block holds length-prefixed chunks, each unmasked separately.
        while (true)
        {
          pos++;
          names[count++] = unmask(block.substring(pos, pos + length), 126);
          pos += length;
          if (pos >= block.length())
          {
            break;
          }
          // Each later chunk length is read from the character just after the previous chunk.
          length = block.charAt(pos);
        }
        NAMES = names;
        ROOT_NAME = NAMES[2];
      }

	// Each character is XOR-ed with the key mixed with a position-dependent mask.
	private static String unmask(String chunk, int key) {
		char[] data = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 65;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 23;
					break;
			}
			data[i] = (char) (data[i] ^ (key ^ mask));
			i++;
		} while (i < data.length);
		return new String(data).intern();
	}
	}
