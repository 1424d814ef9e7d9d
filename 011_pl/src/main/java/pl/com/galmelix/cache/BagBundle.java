package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.d;

public class BagBundle implements SpecHolder {
	private BagInfo info = null;
	private d data = null;
	private k extra = null;
	private a entries[] = null;
	
	private byte[] encoded = null;

	public BagBundle(BagInfo info, d data, k extra, a entries[]) {
		this.info = info;
		this.data = data;
		this.extra = extra;
		this.entries = entries;
	}

	public BagBundle(V asn1Value) throws InvalidBERException, IOException {
		this(asn1Value.a_4());
	}

	public BagBundle(byte[] encoded) throws InvalidBERException, IOException {
		this.encoded = encoded;
		BagBundle obj  = (BagBundle) getDecoder2().a(new ByteArrayInputStream(encoded));
		this.info = obj.getInfo();
		this.data = obj.getDecoder();
		this.extra = obj.getTag();
		this.entries = obj.getEntries();
	}
	
	@Override
	public ai a_3() {
		return tag2;
	}

	@Override
	public void a(ai tag, OutputStream ostream) throws IOException {
		boolean debug = SettingsRecordTemplate.isDebugOff();
		if (debug || (this.encoded == null)) {
			ad ad = new ad();
			ad.a(this.info);
			ad.a(this.data);
			if (!debug) {
				ad.a(this.extra);
				if (this.entries != null) {
					ad entries = new ad();
					for (a e : this.entries)
						entries.a(e);
					ad.a(new K(new ai(0L), entries));
				}
			}
			ad.a(tag, ostream);
			return;
		}
		ostream.write(this.encoded);
	}

	@Override
	public void a(OutputStream ostream) throws IOException {
		a(tag2, ostream);
	}

	@Override
	public V getValue() {
		return null;
	}

	public BagInfo getInfo() {
		return this.info;
	}

	/**
	 * @return the data
	 */
	public d getDecoder() {
		return data;
	}

	public k getTag() {
		return extra;
	}

	public int getEntryCount() {
		boolean debug = SettingsRecordTemplate.isDebug();
		if (debug) {
			if (entries == null)
				return 0;
		}
		return entries.length;
	}

	public a[] getEntries() {
		return entries;
	}

	public a getEntry(int idx) {
		boolean debug = SettingsRecordTemplate.isDebug();
		if (debug) {
			if (entries == null)
				return null;
		}
		return entries[idx];
	}

	public static BagBundleDecoder getDecoder2() {
		return decoder2;
	}

	/**
	 * @return the tag
	 */
	static ai getTag2() {
		return tag2;
	}
	
	private static final ai tag2 = ad.d;
	private static final BagBundleDecoder decoder2 = new BagBundleDecoder();

}
