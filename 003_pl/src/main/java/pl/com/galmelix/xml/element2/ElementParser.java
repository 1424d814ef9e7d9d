package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element XML z opcjonalnym adresem URI oraz elementami podrzędnymi.
 */
public class ElementParser extends Element2
{
	/** Nazwa typu. */
	public static final String TAG_NAME;

	/**
	 * Serializuje do postaci binarnej.
	 * 
	 * @param parserPar
	 *            prefiks identacji
	 * @param oL
	 *            dodatkowa identacja
	 * @param encoding
	 *            kodowanie
	 * @return bajty
	 */
	@Override
    public byte[] toBytes(String parserPar, String oL, String encoding)
    {
		XmlWriter codecPar = new XmlWriter(oL, encoding);
		int[] state = Guard.getState();

		codecPar.writeIndented(parserPar + LITERALS[5]);

		if (state == null) return codecPar.getOutput();

		if(this.uri != null) codecPar.writeAttribute(LITERALS[3], this.uri.toASCIIString());
		codecPar.writeBlankLine(this.active);
		codecPar.writeRawBytes(this.caption.encode(parserPar, oL + "", encoding));
		codecPar.writeRawBytes(this.body.encode(parserPar, oL + "", encoding));

		codecPar.writeOpenTag(parserPar + LITERALS[4]);
		
		return codecPar.getOutput();
	}
	
	/**
	 * Tworzy obiekt na podstawie węzła DOM.
	 * 
	 * @param elem
	 *            element
	 * @param i
	 *            indeks
	 * @return utworzony obiekt
	 * @throws XmlException
	 *             błąd
	 */
	public static ElementParser parseElement(Node elem, int i) throws XmlException
	{
		int[] state = Guard.getState();

		try
		{
			ElementParser parserPar = new ElementParser();
			parserPar.setNode(elem);
			parserPar.setIndex(i);
			
			NamedNodeMap properties = elem.getAttributes();
			
			Node n = properties.getNamedItem(LITERALS[1]);
			Node parent = n;
			if (state != null)
			{
				if(n != null) parserPar.setUri(new URI(properties.getNamedItem(LITERALS[3]).getNodeValue()));
				parent = elem;
			}
			
			NodeList children = parent.getChildNodes();
			int i2 = 0;
			do
			{
				if (i2 >= children.getLength()) return parserPar;

				String typ = children.item(i2).getLocalName();
				if (state == null)
				{
					if (typ.equals(LITERALS[2])) parserPar.setBody(GroupElement.parse(children.item(i2), i));
				}
				else if (typ != null)
				{
					if (typ.equals(LITERALS[2])) parserPar.setCaption(UriNode.parse(children.item(i2), i));
					else if (children.item(i2).getLocalName().equals(LITERALS[0])) parserPar.setBody(GroupElement.parse(children.item(i2), i));
				}
				i2++;
			}
			while (state != null);

			return parserPar;
		}
		catch (URISyntaxException e)
		{
			throw new XmlException(e.getMessage(), e);
		}
	}
	
	  private static final String[] LITERALS;
	  static
	  {
		  String[] strings = new String[6];
		  int count = 0;
		  // dwa zakodowane bloki, każdy z własnym kluczem
		  String[] blocks = { "", "" };
		  char[] firstLengths = { '\f', '\u0004' };
		  int[] keys = { 95, 78 };
		  int[] mask = { 80, 98, 30, 108, 92, 89, 43 };
		  for (int block = 0; block < blocks.length; block++)
		  {
			  String data = blocks[block];
			  int length = firstLengths[block];
			  int pos = 0;
			  while (true)
			  {
				  char[] chars = data.substring(pos, pos + length).toCharArray();
				  for (int j = 0; j < chars.length; j++)
				  {
					  chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
				  }
				  strings[count++] = new String(chars).intern();
				  pos += length;
				  if (pos >= data.length()) break;
				  length = data.charAt(pos);
				  pos++;
			  }
		  }
		  LITERALS = strings;
		  TAG_NAME = LITERALS[4];
	  }
}
