package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class CertificateField
{
	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HIGH = 2;
	public static final int LEVEL_CRITICAL = 3;

	private String label;
	private String value;
	private String hexValue;
	private int level = LEVEL_LOW;

	private static final String[] messageKeys;

	public CertificateField(String label, String value, String hexValue) {
		this.label = label;
		this.value = value;
		this.hexValue = hexValue;
		level = LEVEL_LOW;
	}

	public String getHexValue() {
		return hexValue;
	}

	public void setHexValue(String hexValue) {
		this.hexValue = hexValue;
	}

	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}


	public static CertificateField[] parse(byte[] encoded) {
		try {
			List<CertificateField> list = new ArrayList<CertificateField>();

			org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), encoded);

			int version = cert.getInfo().getVersion().getNumber();
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[13]), (version + 1) + "", (version + 1) + ""));

			String serialHex = "";

			byte[] bytes = cert.getInfo().getSerialNumber().toByteArray();
			for(int i = 0; i < bytes.length; i++) {
				int value = bytes[i];
				
				if(value < 0) {
					value += 0x100;
				}
				
				String sType = Integer.toHexString(value);
				
				if(sType.length() < 2) {
					sType = "" + sType;
				}
				
				serialHex += sType + " ";
			}
			
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[3]), serialHex, serialHex));

			String label = cert.getInfo().getSerialNumber().toString();
			CertificateField certSerial =
					new CertificateField(MessageManager.getMessage(messageKeys[20]), label, label);
			list.add(certSerial);


			label = SupportedSignatureAlgorithm.fromAlgorithm(cert.b()).name();
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[6]), label, label));

			label = cert.getInfo().getIssuer().d();
			String value = cert.getInfo().getIssuer().f();
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[18]), label, value));

			label = DateUtils.formatDate(cert.getInfo().getNotBefore());
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[19]), label, label));

			label = DateUtils.formatDate(cert.getInfo().getNotAfter());
			list.add(new CertificateField(MessageManager.getMessage(messageKeys[12]), label, label));

			label = cert.getInfo().getSubject().d();
			value = cert.getInfo().getSubject().f();
			certSerial = new CertificateField(MessageManager.getMessage(messageKeys[0]), label, value);
			list.add(certSerial);

			String sType = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
			
			byte[] encodedKey = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

			if(sType.equalsIgnoreCase(messageKeys[7])) {
				X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(encodedKey);
				KeyFactory keyFact = KeyFactory.getInstance(messageKeys[11]);
				RSAPublicKey rsaPub = (RSAPublicKey)keyFact.generatePublic(pubSpec);
				sType += messageKeys[2] + rsaPub.getModulus().bitLength() + "";
			}
			
			String hexValue = "";
			for(int i = 0; i < encodedKey.length; i++) {
				int byteValue = encodedKey[i];
				
				if(byteValue < 0) {
					byteValue += 0x100;
				}
				
				String sKey = Integer.toHexString(byteValue);
				
				if(sKey.length() < 2) {
					sKey = "" + sKey;
				}

				hexValue += sKey + " ";
			}

			certSerial = new CertificateField(
					MessageManager.getMessage(messageKeys[17]), sType, hexValue);
			list.add(certSerial);

			CertificateField cf =
					ASN1Utils.extractField(cert.getInfo(), messageKeys[4]);
			if(cf != null) list.add(cf);

			cf = ASN1Utils.extractField(cert.getInfo(), messageKeys[16]);
			if(cf != null) list.add(cf);

			cf = ASN1Utils.extractField(cert.getInfo(), messageKeys[15]);
			if(cf != null) list.add(cf);

			cf = ASN1Utils.extractField(cert.getInfo(), messageKeys[10]);
			if(cf != null) list.add(cf);


			String sOutput = SupportedDigestAlgorithm.SHA1.name();
			list.add(
					new CertificateField(
							MessageManager.getMessage(messageKeys[14]), sOutput, sOutput));

			String sFingerPrint = "";

			PublicProvider privider = new PublicProvider();
			byte[] digest = privider.hashMessage(encoded, SupportedDigestAlgorithm.SHA1);
			for(int i = 0; i < digest.length; i++) {
				int byteValue = digest[i];
				
				if(byteValue < 0) {
					byteValue += 0x100;
				}
				
				String sByte = Integer.toHexString(byteValue);
				if(sByte.length() < 2) {
					sByte = "" + sByte;
				}
				
				sFingerPrint += sByte + " ";
			}

			certSerial = new CertificateField(MessageManager.getMessage(messageKeys[5]), sFingerPrint, sFingerPrint);
			certSerial.setLevel(LEVEL_CRITICAL);
			list.add(certSerial);

			return list.toArray(new CertificateField[list.size()]);
			
		} catch(Exception exc) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			exc.printStackTrace(new PrintStream(baos));
			List<CertificateField> list = new ArrayList<CertificateField>();
			try {
				list.add(new CertificateField(MessageManager.getMessage(messageKeys[1]), exc.getMessage(),
						new String(baos.toByteArray(), messageKeys[9])));

			} catch(UnsupportedEncodingException e) {
				list.add(new CertificateField(MessageManager.getMessage(messageKeys[8]), exc.getMessage(),
						new String(baos.toByteArray())));
			}

			return list.toArray(new CertificateField[list.size()]);
		}
	}
	
	// Decodes the packed string table: each chunk is prefixed by its length
	// and XOR-masked with a pass key combined with a 7-entry mask table.
	static {
		String[] keys = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 125;
		boolean lastPart = false;
		while(true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch(i % 7) {
					case 0:
						mask = 42;
					break;

					case 1:
						mask = 74;
					break;

					case 2:
						mask = 89;
					break;

					case 3:
						mask = 20;
					break;

					case 4:
						mask = 62;
					break;

					case 5:
						mask = 66;
					break;

					default:
						mask = 52;
					break;
				}
				
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while(i < chars.length);
			
			keys[count++] = new String(chars).intern();
			
			if((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			
			if(lastPart) {
				break;
			}
			
			lastPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			pos = -1;
			key = 42;
		}
		messageKeys = keys;
	}
}
