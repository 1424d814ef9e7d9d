/*
 * Holds the fields of a ten-part DER SEQUENCE and writes them in a fixed order that
 * TaggedBlockTemplate reads back by position. The constructor sets the four required middle
 * fields, version defaults to INTEGER 1, and setters fill the optional ones. encode adds each
 * optional part only when it is present, wrapping payload under explicit [0] and items under
 * implicit [1]. Version, flag and items reject null through checkNotNull, while the extra, index
 * and payload setters accept null, which leaves that part out of the encoding.
 */
package pl.com.galmelix.codec;

import pl.com.galmelix.asn1.KeyValuePair;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ANY;

public class TaggedBlock implements org.mozilla.jss.asn1.ASN1Value {

	static final org.mozilla.jss.asn1.Tag TAG =
			org.mozilla.jss.asn1.SEQUENCE.TAG;
	/**
	 * Shared default for the decoder's flag component, so every decoded block without an encoded
	 * flag holds this same instance.
	 */
	private static final org.mozilla.jss.asn1.BOOLEAN FALSE_FLAG = new org.mozilla.jss.asn1.BOOLEAN(false);

	private org.mozilla.jss.asn1.INTEGER version = new org.mozilla.jss.asn1.INTEGER(1L);
	private org.mozilla.jss.asn1.OBJECT_IDENTIFIER name;
	private KeyValuePair kind;
	private org.mozilla.jss.asn1.INTEGER count;
	private org.mozilla.jss.asn1.GeneralizedTime flags;
	
	/**
	 * The unqualified Extension resolves to this package's own class, not the pkix.cert Extension
	 * type held in items.
	 */
	private Extension extra;
	private org.mozilla.jss.asn1.BOOLEAN flag;
	private org.mozilla.jss.asn1.INTEGER index;
	
	private ANY payload;
	/**
	 * Starts null; hasItems, findItem and addItem dereference it, so setItems must run before any
	 * of them.
	 */
	private org.mozilla.jss.asn1.SEQUENCE items;
	
	private static final TaggedBlockTemplate TEMPLATE = new TaggedBlockTemplate();
	
	public TaggedBlock(org.mozilla.jss.asn1.OBJECT_IDENTIFIER name, KeyValuePair kind,
			org.mozilla.jss.asn1.INTEGER count,
			org.mozilla.jss.asn1.GeneralizedTime flags) {
		this.name = name;
		this.kind = kind;
		this.count = count;
		this.flags = flags;
	}
	
	public org.mozilla.jss.asn1.INTEGER getVersion() {
		return version;
	}

	public void setVersion(org.mozilla.jss.asn1.INTEGER version) {
		checkNotNull(version);
		this.version = version;
	}

	public void setName(org.mozilla.jss.asn1.OBJECT_IDENTIFIER name) {
		this.name = name;
	}

	public org.mozilla.jss.asn1.OBJECT_IDENTIFIER getName() {
		return name;
	}

	public KeyValuePair getKind() {
		return kind;
	}

	public void setKind(KeyValuePair kind) {
		this.kind = kind;
	}

	public org.mozilla.jss.asn1.INTEGER getCount() {
		return count;
	}

	public void setCount(org.mozilla.jss.asn1.INTEGER count) {
		this.count = count;
	}

	public org.mozilla.jss.asn1.GeneralizedTime getFlags() {
		return flags;
	}

	public void setFlags(org.mozilla.jss.asn1.GeneralizedTime flags) {
		this.flags = flags;
	}
	
	public Extension getExtra() {
		return extra;
	}

	public void setExtra(Extension extra) {
		this.extra = extra;
	}

	public org.mozilla.jss.asn1.BOOLEAN getFlag() {
		return flag;
	}

	public void setFlag(org.mozilla.jss.asn1.BOOLEAN flag) {
		checkNotNull(flag);
		this.flag = flag;
	}

	public org.mozilla.jss.asn1.INTEGER getIndex() {
		return index;
	}

	public void setIndex(org.mozilla.jss.asn1.INTEGER index) {
		this.index = index;
	}
	
	public boolean hasIndex() {
		return index != null;
	}
	
	public boolean hasPayload() {
		return payload != null;
	}
	
	public void setPayload(ANY payload) {
		this.payload = payload;
	}

	public ANY getPayload() {
		return payload;
	}
	
	public boolean hasItems() {
		return items.size() > 0;
	}
	
	public org.mozilla.jss.asn1.SEQUENCE getItems() {
		return items;
	}

	public boolean hasItem(org.mozilla.jss.asn1.OBJECT_IDENTIFIER key) {
		return findItem(key) != null;
	}

	/**
	 * Linear scan returning the first element whose extension ID equals key, or null when none
	 * match; every element must be a pkix Extension or the cast fails, and key must be non-null
	 * because equals is called on it.
	 */
	public org.mozilla.jss.pkix.cert.Extension findItem(org.mozilla.jss.asn1.OBJECT_IDENTIFIER key) {
		for (int i = 0, len = items.size(); i < len; i++) {
			org.mozilla.jss.pkix.cert.Extension curr =
					(org.mozilla.jss.pkix.cert.Extension) items.elementAt(i);
			if (key.equals(curr.getExtnId()))
				return curr;
		}
		return null;
	}
	
	public void setItems(org.mozilla.jss.asn1.SEQUENCE items) {
		checkNotNull(items);
		this.items = items;
	}

	public void addItem(org.mozilla.jss.pkix.cert.Extension item) {
		items.addElement(item);
	}
	
	@Override
	public void encode(OutputStream out) throws IOException {
		encode(TAG, out);
	}
	
	@Override
	public void encode(org.mozilla.jss.asn1.Tag impTag, OutputStream out) throws IOException {
		// Components go in the order the template expects at positions 0 to 9; name, kind, count
		// and flags are added with no null check.
		org.mozilla.jss.asn1.SEQUENCE envelope = new org.mozilla.jss.asn1.SEQUENCE();
		
		envelope.addElement(version);
		
		envelope.addElement(name);
		envelope.addElement(kind);
		envelope.addElement(count);
		envelope.addElement(flags);

		if (extra != null)
			envelope.addElement(extra);

		// the flag defaults to false, so it is written only when set
		if (flag != null && flag.toBoolean())
			envelope.addElement(new org.mozilla.jss.asn1.BOOLEAN(true));

		if (index != null)
			envelope.addElement(index);

		// The explicit [0] wrapper keeps the payload's own tag inside the context tag; the decoder
		// unwraps it again with getContent.
		if (payload != null)
			envelope.addElement(new org.mozilla.jss.asn1.EXPLICIT(new org.mozilla.jss.asn1.Tag(0L), payload));
		
		// Implicit [1] replaces the SEQUENCE tag; an empty list is left out, so decoding the
		// result gives a block whose items stay null rather than empty.
		if (items != null && this.items.size() > 0)
			envelope.addElement(new org.mozilla.jss.asn1.Tag(1L), this.items);

		envelope.encode(impTag, out);
	}

	@Override
	public org.mozilla.jss.asn1.Tag getTag() {
		return TAG;
	}

	/**
	 * Makes a null argument fail at the setter instead of later, when encode writes the field.
	 */
	private void checkNotNull(Object field) {
		if (field == null) throw new NullPointerException();
	}
	
	public static TaggedBlockTemplate getTemplate() {
		return TEMPLATE;
	}

	/**
	 * Package-private so the template can register it as the default value of the flag component.
	 */
	static org.mozilla.jss.asn1.BOOLEAN getFalseFlag() {
		return FALSE_FLAG;
	}

}
