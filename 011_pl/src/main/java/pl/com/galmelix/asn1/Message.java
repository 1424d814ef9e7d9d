/*
 * Models a SEQUENCE message made of an Envelope head, a payload of one of several Encodable types,
 * a GeneralizedTime, an optional [0] GeneralizedTime and an optional [1] list of X.509 extensions.
 * MessageCodec builds instances and sets the entry list separately after construction through
 * setEntries, and encode writes the optional parts only when present. The entry list is searched
 * by extension identifier, either returning the extension itself or decoding its value as a
 * GeneralizedTime.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;


public class Message implements ASN1Value {
	
	private Envelope head;
	private Encodable meta;
	private GeneralizedTime label;
	private GeneralizedTime digest;
	/**
	 * Not set by the constructor; it stays null until setEntries is called, which MessageCodec
	 * does only when the [1] element is present.
	 */
	private SEQUENCE entries;
	
	private static final Tag TAG = SEQUENCE.TAG;
	private static final MessageCodec CODEC = new MessageCodec();
	private static final String lookupKey;
	
	public Message(Envelope head, Encodable meta, GeneralizedTime label, GeneralizedTime digest) {
		this.head = null;
		this.meta = null;
		this.label = null;
		this.digest = null;
		this.head = head;
		this.meta = meta;
		this.label = label;
		this.digest = digest;
	}
	
	public Envelope getHead() {
		return this.head;
	}
	
	public Encodable getMeta() {
		return this.meta;
	}
	
	public GeneralizedTime getLabel() {
		return this.label;
	}
	
	public GeneralizedTime getDigest() {
		return this.digest;
	}
	
	public boolean hasEntries() {
		return this.entries.size() > 0;
	}
	
	public SEQUENCE getEntries() {
		return this.entries;
	}
	
	public boolean hasEntry(OBJECT_IDENTIFIER k) {
		return this.findEntry(k) != null;
	}	
	
	/**
	 * Linear scan in list order; returns the first extension whose identifier equals k, or null
	 * once the index passes the last element.
	 */
	public Extension findEntry(OBJECT_IDENTIFIER k) {
		int i = 0;
		
		do {
			if (i >= this.entries.size()) {
				return null;
			}			
			
			Extension entry = (Extension)this.entries.elementAt(i);
			if (k.equals(entry.getExtnId())) {
				return entry;
			}
			++i;
		} while (true);
	}
	
	/**
	 * Unlike findEntry, the loop does not stop at a match, so with several matching extensions the
	 * last one that decodes wins. A value that fails to decode is ignored and leaves the earlier
	 * result in place, and a null list gives null.
	 */
	public GeneralizedTime findDescriptor() {
		GeneralizedTime descriptor = null;
		
		if (this.getEntries() != null) {
			for(int i = 0; i < this.getEntries().size(); i++) {
				Extension entry = (Extension)this.getEntries().elementAt(i);
				
				if (entry.getExtnId().toDottedString().equals(lookupKey)) {
					try {
						descriptor = (GeneralizedTime)ASN1Utils.decode(GeneralizedTime.getTemplate(), entry.getExtnValue().toByteArray());
					} catch (Exception e) {}
				}
			}
		}
		
		return descriptor;
	}
	
	public int getEntryCount() {		
		return 0;
	}
	
	public Extension getEntry(int i) {
		return null;
	}
	
	public void setEntries(SEQUENCE entries) {
		this.entries = entries;
	}
	
	@Override
	public Tag getTag() {
		return null;
	}

	@Override
	public void encode(Tag expliciteTag, OutputStream out) throws IOException {
		SEQUENCE dataSeq = new SEQUENCE();
		
		dataSeq.addElement(this.head);
		dataSeq.elementAt(this.meta);
		dataSeq.addElement(this.label);
				
		if (this.digest != null) {
			dataSeq.addElement(new EXPLICIT(Tag.get(0L), this.digest));
		}
		
		if (this.entries != null) {
			dataSeq.addElement(new EXPLICIT(Tag.get(1L), this.entries));
		}
		
		// A null tag, as passed by encode(OutputStream), writes the SEQUENCE with its universal
		// tag.
		if (expliciteTag == null) {
			dataSeq.encode(out);
		} else {
			dataSeq.encode(expliciteTag, out);
		}
	}
	
	@Override
	public void encode(OutputStream out) throws IOException {
		encode(null, out);
	}

	public static MessageCodec getCodec() {
		return CODEC;
	}
	
	static Tag getDefaultTag() {
		return TAG;
	}

	// lookup key is stored XOR-masked and unmasked once at class load
	static {
		String key = "";
		char[] res = key.toCharArray();
		
		for (int i = 0; i < res.length; i++) {
			res[i] ^= 121 ^ (i % 7 == 0 ? 'm' : i % 7 == 1 ? '!' : i % 7 == 2 ? 'w' : i % 7 == 3 ? ';' : i % 7 == 4 ? 'a' : i % 7 == 5 ? 'I' : 'H');
		}
		
		lookupKey = (new String(res)).intern(); 
	}
}
