package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Handler buffering the text of a target element
 * 
 * Character data of the target element is collected in memory.
 * Once more than 15M characters have been buffered, a spill location
 * is created and (with autoFlush set) the data is written to its file
 * instead of being held in memory. At the end of the element either
 * the buffered characters or the spill location are passed on.
 */
class XmlSpillHandler extends BaseXmlFilter
{
	private ArrayList  buffers      = new ArrayList();
	private int        bufferedSize = 0;

	private FileLocation         spill  = null;
	private OutputStreamWriter   writer = null;
	final XmlStreamProcessor context;

	private boolean     inTarget = false;
	private boolean     spilled  = false;
	private boolean     autoFlush = true;
	
	// encoded strings
	private static final String strings[];
	
	public boolean isSpilled() {
		return spilled;
	}

	public XmlSpillHandler(XmlStreamProcessor context, XMLReader r, boolean autoFlush) {
		super(context, r);
		this.context = context;
		this.autoFlush = autoFlush;
	}
	
	// StartElement callback
	@Override
	public void startElement(String uri, String name, String key, Attributes atts) throws SAXException {
		String lang=atts.getValue(strings[2]);
		if (strings[3].equals(key)&&lang!=null&&strings[0].equals(lang)) inTarget = true;
		
		buffers.clear();
		super.startElement(uri, name, key, atts);
	}
	
	// Characters callback
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {

		// to get data from event callback into app we have two paths
		// if data is little buffer it
		if (inTarget) {
			if (spill==null) {
			    // buffer data
				char[] buf = new char[length];
				for(int i=0; i<length; i++) buf[i] = ch[start+i];              // store data
				buffers.add(buf);                                              // buffer characters
				bufferedSize += length;
			
				int bufSiz = bufferedSize;
				if (bufSiz>15*1024*1024) {
					spilled = true;
					spill = new FileLocation(1);
					if (autoFlush) {
						if (writer==null) writer = new OutputStreamWriter(new FileOutputStream(spill.getFile()));
						for(Iterator i = buffers.iterator(); i.hasNext(); ) {
							writer.write((char[]) i.next());                   // write it down
						}
					}
					buffers.clear();
					bufferedSize = 0;
				}
			}
			else if (autoFlush) {
				// already spilled: write straight to the file
				writer.write(ch, start, length);
			}
			return;
		}
		super.characters(ch, start, length);

		} catch (Exception e) {
		   throw new SAXException(e);
		}
	}

	@Override
	public void endElement(String uri, String name, String key) throws SAXException {
		try {

		if (inTarget && strings[1].equals(key)) {
			inTarget = false;
            // pass on the spill location or the buffered characters
			
			if (spill!=null) {
				if (autoFlush) {
					writer.flush();
					writer.close();
					writer = null;
				}
				char[] data = spill.toString().toCharArray();
				super.characters(data, 0, data.length);
				spill = null;
			} else {
				for(Iterator i = buffers.iterator(); i.hasNext(); ) {
					char[] buf = (char[]) i.next();
					super.characters(buf, 0, buf.length);
				}
			}
		}
		super.endElement(uri, name, key);

		} catch (Exception e) {
		   throw new SAXException(e);
		}
	}
	
	static {
		// decode strings
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 61;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 9;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 113;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 33;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			// each following chunk is prefixed with its length
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			// switch to the second block
			data = "";
			dataLength = data.length();
			chunkLength = '\b';
			pos = -1;
			key = 54;
			lastBlock = true;
		}
		// end of decoding
		strings = decoded;
	}
}
