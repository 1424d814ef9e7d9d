package pl.com.galmelix.timestamp;

import java.text.MessageFormat;
import java.util.Properties;

import org.mozilla.jss.a.a;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.cc;
import org.mozilla.jss.asn1.dc;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.k;
import org.mozilla.jss.asn1.nc;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.asn1.vb;
import org.mozilla.jss.asn1.yc;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.w;
import org.mozilla.jss.d.c.l;
import org.mozilla.jss.d.c.v;

import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.cert.SlotEntry;

public class CmsHelper {
	
	private final static String[] strings;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	// Removes the XOR mask from a stored string.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 5) {
			case 0:
				mask = 26;
				break;
			case 1:
				mask = 10;
				break;
			case 2:
				mask = 80;
				break;
			case 3:
				mask = 31;
				break;
			default:
				mask = 53;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		return new String(chars).intern();
	}

	public static dc buildContentInfo(a content, byte[] signature) {
		k implicitSignature = new k(signature,
							0);
		dc sd =
			new dc();
		sd.a(content);
		sd.a(new org.mozilla.jss.d.c.b(new tb(strings[7]), null));
		sd.a(implicitSignature);
		return sd;
	}
	

	public static a createSignerInfo(v signerCert, l keyAlg){
		a signer = null;
		try {
	    		PublicProvider sm = new PublicProvider();
			yc version = new yc(0L);

			dc signerId =
                	new dc();
			cc set = new cc();
			set.a(signerId);

			dc attribute = new dc();
			attribute.a(new tb(new long[] {}));
			attribute.a(set);
			new dc().a(attribute);

			signer =
				new a(version, keyAlg,
				             signerCert, new dc());	
		}
		catch (Exception ex) {
		}
		return signer;
	}

	

	public static Properties extractSignerProperties(w signedData) throws Exception {
		
		cc attrs = signedData.g();
		Properties p = new Properties();
		for (int index = 0; index < attrs.a_4(); index++) {
			org.mozilla.jss.c.a attr = (org.mozilla.jss.c.a) attrs.a(index);
			j content = attr.b().a(0);
			
			boolean commonName = attr.a_4().equals(new tb(strings[3]));
			if (commonName) 
			{
				vb v = (vb) i.a(vb.d(), i.a(content));
				p.setProperty(MessageManager.getMessage(strings[5]), FileUtils
						.toDisplayString(v.a_4()));
				continue;
			}

			boolean organization = attr.a_4().equals(new tb(strings[1]));
			if (organization) {
				nc v = (nc) i.a(nc.a_5(), i
						.a(content));
				p.setProperty(MessageManager.getMessage(strings[0]), FileUtils.toDisplayString(v.a_4()));
				continue;
			}

			boolean certificateIdentifier = attr.a_4().equals(new tb(strings[2]));
			if (certificateIdentifier) {
				o v = (o) i.a(o.c(), i.a(content));
				Object[] arguments = new Object[] {v.a_4().c(),v.b().toString() };
				String pattern = MessageManager.getMessage(strings[4]);
				String entryValue = MessageFormat.format(pattern, arguments);
				p.setProperty(MessageManager.getMessage(strings[6]), entryValue);
				continue;
			}
			
			p.setProperty(attr.a_4().b(), FileUtils.toDisplayString(i.a(content)));
		}
		return p;

	}
	/**
	 * Searches the entries for a key entry whose certificate matches the given identifier.
	 */
	public static org.mozilla.jss.d.a.a findCertificate(cc attrs,
			o i) throws ErrorCodeException {
		
		try {
			for (int j = 0; j < attrs.a_4(); j++) {
				SlotEntry slotEntry = (SlotEntry)attrs.a(j);
				if (slotEntry.getType()!=0) continue;
				org.mozilla.jss.d.a.a cert = slotEntry.getCertificate();
				
			
				if (cert.d().d().c()
						.equals(i.a_4().c()))
					if (FileUtils.arraysEqual(
							cert.d().b().toByteArray(), i.b()
									.toByteArray()))
						return cert;
			}
		} catch (InvalidBERException ex) {
			throw new ErrorCodeException(MessageManager.getMessage(strings[9]), 1031);	
		}
	
		throw new ErrorCodeException(MessageManager.getMessage(strings[8]), 1032);
	}
}
