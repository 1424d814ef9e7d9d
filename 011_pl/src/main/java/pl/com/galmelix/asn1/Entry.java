package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.d.a.a;
import org.mozilla.jss.d.c.d;

public class Entry implements j {
	
	private org.mozilla.jss.d.c.d key;
	private k owner;
	private ad items;
	private ad encoder;
	
	private static final ai TAG = ad.e;
	private static final EntryCodec CODEC = new EntryCodec();
	
	public Entry(org.mozilla.jss.d.c.d key, k owner, ad items) {
		this.encoder = new ad();
		
		this.key = key;
		this.encoder.a(key);
		this.owner = owner;
		this.encoder.a(owner);
		this.items = items;
		this.encoder.a(items);
	}
	
	public d getKey() {
		return this.key;
	}
	
	public k getOwner() {
		return this.owner;
	}
	
	public int getItemCount() {
		return this.items == null ? 0 : this.items.a_4();
	}
	
	public a getItem(int index) {
		if (this.items == null) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return (a)this.items.a(index);
	}
	
	@Override
	public ai a_3() {
		return TAG;
	}

	@Override
	public void a(OutputStream out) throws IOException {
		a(TAG, out);
	}

	@Override
	public void a(ai expliciteTag, OutputStream out) throws IOException {
		this.encoder.a(expliciteTag, out);
	}

	public static EntryCodec getCodec() {
		return CODEC;
	}
	
	static ai getTag() {
		return TAG;
	}
}
