/*
 * Holds a RevokedEntry plus an optional list of Extension items and writes them as a DER SEQUENCE,
 * and ContentSetTemplate builds instances when decoding. encode writes the entry first, then the
 * items under an explicit [0] tag only when the list is non-empty, which matches the optional
 * element ContentSetTemplate reads. The item helpers and encode read the shared static
 * DecodeState.mode, and the behaviour described here is for mode 0.
 */
package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Extension;

public class Attribute implements ASN1Value {
	static final Tag TAG = SEQUENCE.TAG;
	private RevokedEntry info;
	/**
	 * The constructor starts this as an empty SEQUENCE and setItems rejects null, so the size()
	 * calls below need no null check.
	 */
	private SEQUENCE items;
	private static final ContentSetTemplate TEMPLATE = new ContentSetTemplate();

	public Attribute(RevokedEntry info) {
		super();
		this.info = info;
		this.items = new SEQUENCE();
	}

	public void setInfo(RevokedEntry info) {
		this.info = info;
	}

	public RevokedEntry getInfo() {
		return this.info;
	}

	/**
	 * With mode 0 the size collapses to 1 or 0, so 3 items give 1 and the result is true, while an
	 * empty list gives false.
	 */
	public boolean hasItems() {
		int size;
		int mode = DecodeState.mode;
		size = this.items.size();
		if (mode == 0) {
			size = (size > 0 ? 1 : 0);
		}
		return ((size & 1) != 0);
	}

	public SEQUENCE getItems() {
		return this.items;
	}

	public boolean containsType(OBJECT_IDENTIFIER type) {
		return (findItem(type) != null);
	}

	/**
	 * Linear scan that returns the first Extension whose extnId equals type, or null when nothing
	 * matches or the list is empty. Every element is cast to Extension.
	 */
	public Extension findItem(OBJECT_IDENTIFIER type) {
		int mode = DecodeState.mode;
		int i;
		int size = this.items.size();
		for (i = 0; i < size; i++) {
			Extension item = (Extension) this.items.elementAt(i);
			if (mode == 0) {
				if (type.equals(item.getExtnId())) {
					return item;
				}
			}
			if (mode != 0)
				break;
		}
		return null;
	}

	public void setItems(SEQUENCE items) {
		requireNonNull(items);
		this.items = items;
	}

	private void requireNonNull(Object items2) {
		if (items2 == null) {
			throw new NullPointerException();
		}
	}

	public void addItem(Extension item) {
		this.items.addElement(item);
	}

	public static ContentSetTemplate getTemplate() {
		return TEMPLATE;
	}

	public void encode(OutputStream ostream) throws IOException {
		encode(TAG, ostream);
	}

	public void encode(Tag tag, OutputStream ostream) throws IOException {
		int mode = DecodeState.mode;
		SEQUENCE seq = new SEQUENCE();
		seq.addElement(this.info);

		SEQUENCE v = this.items;
		// An empty list is left out, so the output matches a decoded value that had no [0]
		// element.
		if (mode == 0) {
			if (v.size() > 0) {
				seq.addElement(new EXPLICIT(new Tag(0L), this.items));
			}
			v = seq;
		}

		v.encode(tag, ostream);
	}

	public Tag getTag() {
		return TAG;
	}

}
