/*
 * Passes SAX events through to the next handler, except the character data of one target element,
 * which startElement matches by tag name and attribute value. That text is buffered and replayed
 * at the end tag. Once it passes 1048576 characters it moves to a temporary file, and that file's
 * FileLocator text is sent in its place. inTarget, spill and pending carry this state across the
 * three callbacks, and isOverflowed reports afterwards whether the limit was reached.
 */
package pl.com.galmelix.xml;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

class BufferingXmlFilter extends XMLFilterImpl {
	
	/** kolejka fragmentów tekstu trzymanych w pamięci do przekroczenia limitu */
	private ArrayList pending = new ArrayList();
	private int pendingLength = 0;
	
	final XmlTransformer owner;

	/**
	 * Non-null from the overflow until the target's end tag; while it is set, characters skips the
	 * buffer and goes straight to the writer.
	 */
	private FileLocator spill = null;
	private OutputStreamWriter writer = null;
	private boolean inTarget = false;
	private boolean overflowed = false;
	/**
	 * When false, overflow is still flagged, but no writer is opened and text past the limit is
	 * dropped.
	 */
	private boolean keepCopy = true;

	public boolean isOverflowed(){
		return this.overflowed;
	}
	
	
	@Override
	public void startElement(String nsURI, String strippedName, String tagName,
			Attributes attributes) throws SAXException {
		
		
		String id = attributes.getValue(strings[1]);
		// Entering the target needs both a matching tag name and a matching attribute value; only
		// endElement clears inTarget.
		if(strings[0].equals(tagName) && strings[2].equals(id)){
			inTarget = true;
		}
		
		pending.clear();
		super.startElement(nsURI, strippedName, tagName, attributes);
			
	}

	@Override
	public void characters(char[]chars, int start, int length) throws SAXException {
		try{
			if(inTarget){
				if(spill == null){
					// Copied because a SAX parser may reuse the chars array after this call
					// returns.
					final char[] buf = new char[length];
					for(int i=0;i<length;i++){
						buf[i] = chars[start+i];
					}
					pending.add(buf);
					
					pendingLength += length;
					
					// po przekroczeniu 1048576 znaków treść trafia do pliku tymczasowego
					if(pendingLength > 1048576){
						// Example: chunks of 600000 then 500000 characters total 1100000, above
						// 1048576, so both are written to the file and the buffer resets.
						overflowed = true;
						spill = new FileLocator(FileLocator.TYPE_REMOTE);
						
						if(keepCopy){
							if(writer == null){
								writer = new OutputStreamWriter(new FileOutputStream(spill.getFile()));
							}
							
							Iterator it = pending.iterator();
							while(it.hasNext()){
								writer.write((char[])it.next());
							}
						}
						pending.clear();
						
						pendingLength = 0;
					}
					return;
				}
				if(keepCopy){
					writer.write(chars, start, length);
				}
				return;
			}
			super.characters(chars, start, length);
		}catch(Exception ex){
			throw new SAXException(ex);
		}
	}
	
	
	
	@Override
	public void endElement(String nsURI, String strippedName, String tagName)
			throws SAXException {
		try{
			if(inTarget){
				if(strings[0].equals(tagName)){
					inTarget = false;
					if(spill != null){

						if(keepCopy){
							writer.flush();
							writer.close();
							writer = null;
						}

						// zamiast treści przekazywany jest opis pliku tymczasowego
						final char[] buf = spill.toString().toCharArray(); 
						
						// The consumer gets one characters call holding the locator text instead
						// of the element's content.
						super.characters(buf, 0, buf.length);
						
						spill = null;
					}else{
						// Under the limit, chunks are replayed in arrival order before the end tag
						// is forwarded, so they stay inside the element.
						Iterator it = pending.iterator();
						while(it.hasNext()){
							char[] buf = (char[])it.next();
							super.characters(buf, 0, buf.length);
						}
					}
				}
			}
			super.endElement(nsURI, strippedName, tagName);
		}catch(Exception ex){
			throw new SAXException(ex);
		}
	}
	
	public BufferingXmlFilter(XmlTransformer owner, XMLReader parent, boolean keepCopy){
		super(parent);
		
		this.owner = owner;
		this.keepCopy = keepCopy;
	}
	
	private static final String[] strings;

	// odszyfrowanie napisów
	static {
		String[] encoded = {"", "", ""};
		String[] sa = new String[encoded.length];
		for(int i=0;i<encoded.length;i++){
			char[] ca = encoded[i].toCharArray();
			for(int j=0;j<ca.length;j++){
				ca[j] = (char)(ca[j]^(j%5==0?42:(j%5==1?127:(j%5==2?38:(j%5==3?70:108)))));
			}
			sa[i] = new String(ca).intern();
		}
		strings = sa;
	}
}
