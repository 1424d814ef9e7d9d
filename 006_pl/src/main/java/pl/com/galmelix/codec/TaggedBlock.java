package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.e;

public class TaggedBlock implements org.mozilla.jss.asn1.j {

	static final org.mozilla.jss.asn1.ai TAG =
			org.mozilla.jss.asn1.ad.d;
	private static final org.mozilla.jss.asn1.o FALSE_FLAG = new org.mozilla.jss.asn1.o(false);

	private org.mozilla.jss.asn1.ay version = new org.mozilla.jss.asn1.ay(1L);
	private org.mozilla.jss.asn1.T name;
	private BlockKind kind;
	private org.mozilla.jss.asn1.ay count;
	private org.mozilla.jss.asn1.an flags;
	
	private Extension extra;
	private org.mozilla.jss.asn1.o flag;
	private org.mozilla.jss.asn1.ay index;
	
	private e payload;
	private org.mozilla.jss.asn1.ad items;
	
	private static final TaggedBlockTemplate TEMPLATE = new TaggedBlockTemplate();
	
	public TaggedBlock(org.mozilla.jss.asn1.T name, BlockKind kind,
			org.mozilla.jss.asn1.ay count,
			org.mozilla.jss.asn1.an flags) {
		this.name = name;
		this.kind = kind;
		this.count = count;
		this.flags = flags;
	}
	
	public org.mozilla.jss.asn1.ay getVersion() {
		return version;
	}

	public void setVersion(org.mozilla.jss.asn1.ay version) {
		checkNotNull(version);
		this.version = version;
	}

	public void setName(org.mozilla.jss.asn1.T name) {
		this.name = name;
	}

	public org.mozilla.jss.asn1.T getName() {
		return name;
	}

	public BlockKind getKind() {
		return kind;
	}

	public void setKind(BlockKind kind) {
		this.kind = kind;
	}

	public org.mozilla.jss.asn1.ay getCount() {
		return count;
	}

	public void setCount(org.mozilla.jss.asn1.ay count) {
		this.count = count;
	}

	public org.mozilla.jss.asn1.an getFlags() {
		return flags;
	}

	public void setFlags(org.mozilla.jss.asn1.an flags) {
		this.flags = flags;
	}
	
	public Extension getExtra() {
		return extra;
	}

	public void setExtra(Extension extra) {
		this.extra = extra;
	}

	public org.mozilla.jss.asn1.o getFlag() {
		return flag;
	}

	public void setFlag(org.mozilla.jss.asn1.o flag) {
		checkNotNull(flag);
		this.flag = flag;
	}

	public org.mozilla.jss.asn1.ay getIndex() {
		return index;
	}

	public void setIndex(org.mozilla.jss.asn1.ay index) {
		this.index = index;
	}
	
	public boolean hasIndex() {
		return index != null;
	}
	
	public boolean hasPayload() {
		return payload != null;
	}
	
	public void setPayload(e payload) {
		this.payload = payload;
	}

	public e getPayload() {
		return payload;
	}
	
	public boolean hasItems() {
		return items.a_4() > 0;
	}
	
	public org.mozilla.jss.asn1.ad getItems() {
		return items;
	}

	public boolean hasItem(org.mozilla.jss.asn1.T key) {
		return findItem(key) != null;
	}

	public org.mozilla.jss.d.a.f findItem(org.mozilla.jss.asn1.T key) {
		for (int i = 0, len = items.a_4(); i < len; i++) {
			org.mozilla.jss.d.a.f curr =
					(org.mozilla.jss.d.a.f) items.a(i);
			if (key.equals(curr.a_4()))
				return curr;
		}
		return null;
	}
	
	public void setItems(org.mozilla.jss.asn1.ad items) {
		checkNotNull(items);
		this.items = items;
	}

	public void addItem(org.mozilla.jss.d.a.f item) {
		items.a(item);
	}
	
	@Override
	public void a(OutputStream out) throws IOException {
		a(TAG, out);
	}
	
	@Override
	public void a(org.mozilla.jss.asn1.ai impTag, OutputStream out) throws IOException {
		org.mozilla.jss.asn1.ad envelope = new org.mozilla.jss.asn1.ad();
		
		envelope.a(version);
		
		envelope.a(name);
		envelope.a(kind);
		envelope.a(count);
		envelope.a(flags);

		if (extra != null)
			envelope.a(extra);

		// the flag defaults to false, so it is written only when set
		if (flag != null && flag.a_4())
			envelope.a(new org.mozilla.jss.asn1.o(true));

		if (index != null)
			envelope.a(index);

		if (payload != null)
			envelope.a(new org.mozilla.jss.asn1.K(new org.mozilla.jss.asn1.ai(0L), payload));
		
		if (items != null && this.items.a_4() > 0)
			envelope.a(new org.mozilla.jss.asn1.ai(1L), this.items);

		envelope.a(impTag, out);
	}

	@Override
	public org.mozilla.jss.asn1.ai a_3() {
		return TAG;
	}

	private void checkNotNull(Object field) {
		if (field == null) throw new NullPointerException();
	}
	
	public static TaggedBlockTemplate getTemplate() {
		return TEMPLATE;
	}

	static org.mozilla.jss.asn1.o getFalseFlag() {
		return FALSE_FLAG;
	}

}
