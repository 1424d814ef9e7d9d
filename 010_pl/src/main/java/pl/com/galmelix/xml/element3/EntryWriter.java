/*
 * Builds the XML bytes for one keyed entry by collecting output from several child writers into a
 * single XmlWriter. serialize starts with the line indent + key. While the static flags array is
 * null, it adds a url attribute, a blank line, and the bytes of the href writer and options. After
 * that it adds either the inherited element's bytes or the section writer's bytes, and it finishes
 * with writeOpenTag on indent + key. The flags are static, so they switch this behaviour for every
 * instance together.
 */
package pl.com.galmelix.xml.element3;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.element.FeatureFlags;
import pl.com.galmelix.xml.element.Group;

public abstract class EntryWriter extends FeatureFlags {

	private String                  url           = null;
	private Property                  hrefWriter    = null;
	private Group               sectionWriter = null;
	private CanonicalizationMethod  options     = null;
	
	/**
	 * Filled once by the static block below. serialize uses entry 1 as the attribute name for url.
	 */
	private static final String[] strings;
	// decodes the string table
	static {
		String[] aStrings = new String[2];
		int nStrIdx = 0;
		String strEncoded = ""
							+ "";
		int nStrEncodedLen = strEncoded.length();
		char chStrLen = 5;
		int nEncPtr = -1;
		char[] chArr;
		int nChrIdx;
		int nChrKey;
		int nChrMask;
		// Resets the shared flags to null when the class loads, so the flag-gated branches in
		// serialize run until some caller sets flags.
		setFlags(null);

		// Each pass takes a chunk of chStrLen chars and XORs each char with nChrKey ^ mask, where
		// the mask cycles through seven values by position. The pass then interns the result. The
		// char right after a chunk gives the next chunk's length, and the loop stops once the
		// pointer reaches the end of the encoded text.
		while (true) {
			nChrKey = 0x16;
			nEncPtr++;
			chArr = strEncoded.substring(nEncPtr, nEncPtr + chStrLen).toCharArray();
			nChrIdx = 0;
			do {
				switch (nChrIdx % 7) {
				case 0:
					nChrMask = 123;
					break;
				case 1:
					nChrMask = 8;
					break;
				case 2:
					nChrMask = 101;
					break;
				case 3:
					nChrMask = 114;
					break;
				case 4:
					nChrMask = 31;
					break;
				case 5:
					nChrMask = 95;
					break;
				default:
					nChrMask = 62;
					break;
				}
				chArr[nChrIdx] = (char) (chArr[nChrIdx] ^ (nChrKey ^ nChrMask));
				nChrIdx++;
			} while (nChrIdx < chArr.length);
			aStrings[nStrIdx++] = new String(chArr).intern();
			nEncPtr += chStrLen;
			if (nEncPtr >= nStrEncodedLen)
				break;
			chStrLen = strEncoded.charAt(nEncPtr);
		} // while
		strings = aStrings;
	}

	
  public CanonicalizationMethod getOptions() {
    return options;
  }

  public void setOptions(CanonicalizationMethod options) {
    this.options = options;
  }

	public Property getHrefWriter() {
		return hrefWriter;
	}

	public void setHrefWriter(Property nodeWriter) {
		this.hrefWriter = nodeWriter;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public Group getSectionWriter() {
		return sectionWriter;
	}
	
	public void setSectionWriter(Group sectionWriter) {
		this.sectionWriter = sectionWriter;
	}
	
	public byte[] serialize(String indent, String key, String indent2, String encoding) {
		XmlWriter writer = new XmlWriter(indent2, encoding);
		writer.writeIndented(indent + key);
		String str0 = strings[0];
		// The three separate null checks on getFlags() gate the url attribute, the href writer and
		// the options independently.
		if(getFlags() == null) {
			if(url != null)
				writer.writeAttribute(strings[1], url);
			// The blank line is written whenever flags are null, even when url is null and no
			// attribute was added.
			writer.writeBlankLine(true);
		}
		if(getFlags() == null) {
			if(hrefWriter != null)
				writer.writeRawBytes(hrefWriter.serialize(indent, indent2 + "", encoding));
		}
		if(getFlags() == null) {
			if(options != null)
				writer.writeRawBytes(options.render(indent, indent2 + "", encoding));
		}
		if(element != null)
			writer.writeRawBytes(element.render(indent, indent2 + "", encoding));
		// The section bytes are written when there is no element, or when flags are set even
		// though an element exists. In either case sectionWriter must be non-null.
		if(element == null || getFlags() != null)
			writer.writeRawBytes(sectionWriter.serialize(indent2 + "", encoding));
		writer.writeOpenTag(indent + key);
		return writer.getOutput();
				
	}

	/**
	 * Static, so one array is shared by all EntryWriter instances and subclasses.
	 */
	private static int[] flags;
  
  public static void setFlags(int[] flags) {
    EntryWriter.flags = flags;
  }
  
  public static int[] getFlags() {
    return flags;
  }
  

}
