package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;
import pl.com.galmelix.encoding.CertificateUtils;

public class Message implements j {
	
	private Envelope head;
	private Encodable meta;
	private an label;
	private an digest;
	private ad entries;
	
	private static final ai TAG = ad.e;
	private static final MessageCodec CODEC = new MessageCodec();
	private static final String lookupKey;
	
	public Message(Envelope head, Encodable meta, an label, an digest) {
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
	
	public an getLabel() {
		return this.label;
	}
	
	public an getDigest() {
		return this.digest;
	}
	
	public boolean hasEntries() {
		return this.entries.a_4() > 0;
	}
	
	public ad getEntries() {
		return this.entries;
	}
	
	public boolean hasEntry(T k) {
		return this.findEntry(k) != null;
	}	
	
	public f findEntry(T k) {
		int i = 0;
		
		do {
			if (i >= this.entries.a_4()) {
				return null;
			}			
			
			f entry = (f)this.entries.a(i);
			if (k.equals(entry.a_4())) {
				return entry;
			}
			++i;
		} while (true);
	}
	
	public an findDescriptor() {
		an descriptor = null;
		
		if (this.getEntries() != null) {
			for(int i = 0; i < this.getEntries().a_4(); i++) {
				f entry = (f)this.getEntries().a(i);
				
				if (entry.a_4().b().equals(lookupKey)) {
					try {
						descriptor = (an)CertificateUtils.decode(an.a_5(), entry.c().a_4());
					} catch (Exception e) {}
				}
			}
		}
		
		return descriptor;
	}
	
	public int getEntryCount() {		
		return 0;
	}
	
	public f getEntry(int i) {
		return null;
	}
	
	public void setEntries(ad entries) {
		this.entries = entries;
	}
	
	@Override
	public ai a_3() {
		return null;
	}

	@Override
	public void a(ai expliciteTag, OutputStream out) throws IOException {
		ad dataSeq = new ad();
		
		dataSeq.a(this.head);
		dataSeq.a(this.meta);
		dataSeq.a(this.label);
				
		if (this.digest != null) {
			dataSeq.a(new K(ai.a(0L), this.digest));
		}
		
		if (this.entries != null) {
			dataSeq.a(new K(ai.a(1L), this.entries));
		}
		
		if (expliciteTag == null) {
			dataSeq.a(out);
		} else {
			dataSeq.a(expliciteTag, out);
		}
	}
	
	@Override
	public void a(OutputStream out) throws IOException {
		a(null, out);
	}

	public static MessageCodec getCodec() {
		return CODEC;
	}
	
	static ai getTag() {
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
