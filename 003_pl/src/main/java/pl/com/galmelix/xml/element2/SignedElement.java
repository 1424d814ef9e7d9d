/*
 * Builds the byte form of a signature element from two optional children, a key-info node and a
 * signed-info part. buildBody opens the element with the indent prefix plus LITERALS[1], appends
 * each child's own encoding in order, and closes it with LITERALS[0]. Key info is written only
 * while Guard.getState() returns non-null. The tag literals come from the static block, which runs
 * before any instance exists.
 */
package pl.com.galmelix.xml.element2;

import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element XML podpisu.
 */
public class SignedElement extends XmlNodeHolder
{
	/** Kontener informacyjny. */
	protected UriNode keyInfo = null;
	/** Informacje o podpisanych danych. */
	protected SignedInfo signedInfo = null;
	
	/**
	 * Konstruktor.
	 */
	public SignedElement()
	{
	}

	/**
	 * Serializuje element do postaci binarnej.
	 * 
	 * @param elem1
	 *            prefiks identacji
	 * @param oL
	 *            identacja
	 * @param encoding
	 *            kodowanie
	 * @return bajty
	 */
    public byte[] buildBody(String elem1, String oL, String encoding)
    {
		int[] state = Guard.getState();
		XmlWriter codecPar = new XmlWriter(oL, encoding);

		codecPar.writeIndented(elem1 + LITERALS[1]);
		// Key info is skipped when the shared Guard state is null, even if set. When written, it
		// always comes before signed info.
		if (state != null) if(this.keyInfo != null) codecPar.writeRawBytes(this.keyInfo.encode(elem1, oL + "", encoding));
		// Signed info depends only on being non-null, not on the Guard state.
		if(this.signedInfo != null) codecPar.writeRawBytes(this.signedInfo.encode(elem1, oL + "", encoding));

		// The closing tag uses LITERALS[0], the same entry published as TYPE_NAME, while the
		// opening tag used LITERALS[1].
		codecPar.writeOpenTag(elem1 + LITERALS[0]);
		
		return codecPar.getOutput();
	}

	/**
	 * Typ.
	 */
	public static final String TYPE_NAME;

	private static final String[] LITERALS;
	  static
	  {
		  String[] strings = new String[2];
		  int count = 0;
		  String data = "";
		  int length = '\f';
		  int key = 11;
		  int[] mask = { 83, 69, 80, 99, 28, 104, 68 };
		  int pos = 0;
		  // Each pass XORs a chunk of the current length with key ^ mask[j % 7] and interns it.
		  // The next character then gives the next chunk's length, so entries fill LITERALS in
		  // order until pos reaches the end.
		  while (true)
		  {
			  char[] chars = data.substring(pos, pos + length).toCharArray();
			  for (int j = 0; j < chars.length; j++)
			  {
				  chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
			  }
			  strings[count++] = new String(chars).intern();
			  pos += length;
			  if (pos >= data.length()) break;
			  length = data.charAt(pos);
			  pos++;
		  }
		  LITERALS = strings;
		  TYPE_NAME = LITERALS[0];
	  }
}
