/*
 * SAX handler that records, from processing instructions, the text between the first pair of
 * double quotes in the instruction data. getStylesheet returns the last value captured, or null if
 * none matched.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import org.xml.sax.helpers.DefaultHandler;

class StylesheetHandler extends DefaultHandler
{
	String stylesheet	= null;
	
	final BrowserViewer owner;
	StylesheetHandler(BrowserViewer owner){
		this.owner = owner;
	}
	
	private static final String[] texts = new String[2];

	static {
		decode(texts, 0, "", 63);
	}

	/**
	 * Decodes a string table stored as length-prefixed chunks, each character
	 * masked with the key and a seven-value rotating mask.
	 */
	private static int decode(String[] target, int index, String data, int key)
	{
		final int[] mask = {32, 24, 93, 64, 42, 94, 118};
		int length = 4;
		int pos = 0;
		while(true){
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
			target[index++] = new String(chars).intern();
			pos += length;
			if(pos >= data.length())
				return index;
			length = data.charAt(pos++);
		}
	}

	@Override
	public void processingInstruction(String target, String data)
	{
		int mode = BaseSignaturePanel.getMask();
		// With getMask at 0, the target must equal texts[1] ignoring case, and the data must
		// contain texts[0].
		int fp = target.equalsIgnoreCase(texts[1]) ? 1 : 0;
		if(mode == 0){
			if(fp == 0){
				return;
			}
			fp = data.indexOf(texts[0]);
			if(fp == -1){
				return;
			}
			fp = data.indexOf('"');
		}

		if(fp != -1){
			String rest = data.substring(fp +1);
			// For data href="a.xsl", the first quote is at 5 and the value stored is a.xsl.
			this.stylesheet = rest.substring( 0, rest.indexOf('"'));
		}
	}

	public String getStylesheet()
	{
		return this.stylesheet;
	}
}
