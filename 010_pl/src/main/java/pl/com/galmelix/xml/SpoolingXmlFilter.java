/*
 * Sits in a SAX filter chain and holds back the text of one element kind so it can be passed on
 * later as a whole. A start tag named by the first tag entry, whose attribute matches the second
 * entry, switches capture on. While capture is on and XmlNodeHolder yields a value, text is copied
 * into pending instead of being forwarded. Past a size limit, the held text moves to a spool file
 * and later text goes straight there. The end tag named by the fourth entry makes the filter
 * forward either the held chunks or the spool's string, followed by the end tag itself.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class SpoolingXmlFilter extends BaseXmlFilter {
	/**
	 * Copies of the captured text chunks in arrival order, and pendingSize is their total length
	 * in chars.
	 */
	private ArrayList pending = new ArrayList();
	private int pendingSize = 0;
	/**
	 * Set from the moment text spills until the capturing element ends, and while it is set, new
	 * text bypasses pending.
	 */
	private FileLocation spool = null;
	private OutputStreamWriter spoolWriter = null;
	private boolean inMatchedElement = false;
	/**
	 * Stays true once any capture has spilled, because no code here resets it.
	 */
	private boolean spilled = false;
	/**
	 * Taken from the constructor's ExceptionContext flag. When it is false, no spool file is
	 * written and text after the spill is not forwarded, but the spool's string is still sent at
	 * the end.
	 */
	private boolean closeOnEnd = true;

	final XmlStreamProcessor context;

	private static final String[] tags;

	// decodes the packed tag and attribute names
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\t';
		int pos = -1;
		int seed = 72;
		boolean lastPart = false;
		while (true) {
			pos++;
			// The packed string holds segments, each preceded by a char giving its length. The
			// first length comes from segmentLength's starting value, and pos++ steps over each
			// length char.
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 86;
					break;
				case 4:
					key = 24;
					break;
				case 5:
					key = 92;
					break;
				default:
					key = 17;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// When the first packed string is used up, the loop runs once more over a second
			// string with its own first length and seed, and then stops.
			packed = "";
			packedLength = packed.length();
			segmentLength = '\b';
			pos = -1;
			seed = 103;
			lastPart = true;
		}
		tags = decoded;
	}

	public SpoolingXmlFilter(XmlStreamProcessor context, XMLReader reader, boolean ExceptionContext) {
		super(context, reader);
		this.context = context;
		this.closeOnEnd = ExceptionContext;
	}

	public boolean isSpilled() {
		return this.spilled;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String[] FRAUD_SYS = XmlNodeHolder.get();
		String code_t = attributes.getValue(tags[2]);
		// When there is no holder value, the start event is not forwarded to the parent.
		if (FRAUD_SYS == null) {
			return;
		}
		if (tags[0].equals(qName)) {
			if (code_t != null && tags[1].equals(code_t))
				inMatchedElement = true;
		}
		// endElement replays pending without clearing it, so leftover chunks are dropped here.
		pending.clear();
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String[] FRAUD_SYS = XmlNodeHolder.get();
		try {
			if (FRAUD_SYS != null && inMatchedElement) {
				if (spool == null) {
					// The parser may reuse ch after this call returns, so the chunk is copied
					// before it is kept.
					char[] tmp = new char[length];
					for (int t = 0; t < length; t++) {
						tmp[t] = ch[start + t];
					}

					pending.add(tmp);
					pendingSize += length;

					// once the buffered text exceeds 15 MB it is moved to a spool file
					if (pendingSize > 15 * 1024 * 1024) {
						spilled = true;
						spool = new FileLocation(1);
						if (closeOnEnd) {
							if (spoolWriter == null) {
								spoolWriter = new OutputStreamWriter(new FileOutputStream(spool.getFile()));
							}
							Iterator iter = pending.iterator();
							while (iter.hasNext()) {
								spoolWriter.write((char[]) iter.next());
							}
						}
						pending.clear();
						pendingSize = 0;
					}
					return;
				}

				if (closeOnEnd) {
					spoolWriter.write(ch, start, length);
				}
				return;
			}
			super.characters(ch, start, length);
			return;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		char[] ill;
		String[] FRAUD_SYS = XmlNodeHolder.get();
		try {
			if (FRAUD_SYS != null && inMatchedElement) {
				if (tags[3].equals(qName)) {
					inMatchedElement = false;
					// A spilled capture is replaced downstream by the spool location's string
					// rather than by its text.
					if (spool != null) {
						if (closeOnEnd) {
							spoolWriter.flush();
							spoolWriter.close();
							spoolWriter = null;
						}
						ill = spool.toString().toCharArray();
						super.characters(ill, 0, ill.length);
						spool = null;
					} else {
						Iterator vozns = pending.iterator();
						while (vozns.hasNext()) {
							char[] ch = (char[]) vozns.next();
							super.characters(ch, 0, ch.length);
						}
					}
				}
			}
			super.endElement(uri, localName, qName);
			return;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
}
