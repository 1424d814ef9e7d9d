package pl.com.galmelix.asn1.seq;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.d.c.l;

/**
 * Positional SEQUENCE of source, ident and an optional trailing extra.
 */
public class RecordSeq implements ASN1Value {
	private ad value;
	private l source;
	private ao ident;
	private ay extra;
	
	public RecordSeq(l source,ao ident,ay extra) {
		this.source=source;
		this.ident=ident;
		this.extra=extra;
		this.value = new ad();
		// Order is fixed: source then ident, and the optional extra is only ever last, so a
		// decoder can tell it apart by position.
		this.value.addElement(source);
		this.value.addElement(ident);
		if (extra!=null)
			this.value.addElement(extra);
	}

	public ao getIdent() {
		return ident;
	}

	public l getSource() {
		return source;
	}

	public ay getExtra() {
		return extra;
	}

	
	static Tag TAG = ad.TAG;
	
	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream os) throws IOException {
		encode(TAG, os);
	}

	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		// Encoding uses the given tag in place of the SEQUENCE tag, allowing implicit tagging by a
		// parent.
		value.encode(tag, os);
	}

	public static RecordSeqFactory getFactory() {
		return instance;
	}

	private static RecordSeqFactory instance = new RecordSeqFactory();
	
}
