package pl.com.galmelix.xml.cert;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class CertificateInfo2 extends NodeHolder {
	public static String rootName;

	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	public void setBase64Binary(Base64Binary base64Binary) {
		this.base64Binary = base64Binary;
	}

	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	public Serial getSerial() {
		return serial;
	}

	public void setSerial(Serial serial) {
		this.serial = serial;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public ValidFrom getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(ValidFrom validFrom) {
		this.validFrom = validFrom;
	}

	public ValidTo getValidTo() {
		return validTo;
	}

	public void setValidTo(ValidTo validTo) {
		this.validTo = validTo;
	}

	private Subject subject = null;

	private Issuer issuer = null;

	private Serial serial = null;

	private Base64Binary base64Binary = null;

	private ValidFrom validFrom = null;

	private ValidTo validTo = null;

	public byte[] encodeXML(String prefix, String def) {
		XmlWriter writer = new XmlWriter(prefix, def);
		int flag = SignedProperties.getFlag();
		writer.writePrefixed(rootName, modified);
		writer.writeRawBytes(subject.encodeXML(prefix + "", def));
		writer.writeRawBytes(issuer.encodeXML(prefix + "", def));
		writer.writeRawBytes(serial.encodeXML(prefix + "", def));
		if (flag != 0) {
			if (validFrom != null)
				writer.writeRawBytes(validFrom.encodeXML(prefix, def));
		}
		if (flag != 0) {
			if (validTo != null)
				writer.writeRawBytes(validTo.encodeXML(prefix, def));
		}
		if (base64Binary != null)
			writer.writeRawBytes(base64Binary.encodeXML(prefix + "", def));
		writer.writeOpenTag(rootName);
		return writer.getOutput();
	}

	public static CertificateInfo2 decode(Node node) throws XmlException {
		int flag = SignedProperties.getFlag();
		try {
			CertificateInfo2 out = new CertificateInfo2();
			out.setNode(node);
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				String ln = list.item(i).getLocalName();
				if (flag == 0) {
					// only the first child is examined on this path
					if (ln.equals(strings[7]))
						out.setBase64Binary(Base64Binary.decode(list.item(i)));
					break;
				}
				if (ln == null)
					continue;
				if (ln.equals(strings[7])) {
					Subject subject = Subject.decode(list.item(i));
					out.setSubject(subject);
				} else if (list.item(i).getLocalName().equals(strings[5]))
					out.setIssuer(Issuer.decode(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[8]))
					out.setSerial(Serial.decode(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[1]))
					out.setValidFrom(ValidFrom.decode(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[4]))
					out.setValidTo(ValidTo.decode(list.item(i)));
				else if (list.item(i).getLocalName().equals(strings[6]))
					out.setBase64Binary(Base64Binary.decode(list.item(i)));
			}
			return out;
		} catch (Exception e) {
			throw new XmlException(strings[0] + rootName + strings[3]);
		}
	}

	private static final String[] strings;

	static {
		// decodes the obfuscated string table, stored as two encoded runs with different seeds
		String[] ret = new String[9];
		int rC = 0;
		String strbld = "";
		int strlen = strbld.length();
		char key = '\u0018';
		int seed = 94;
		boolean lastRun = false;
		int stridx = -1;
		while (true) {
			stridx++;
			char[] strbuf = strbld.substring(stridx, stridx + key).toCharArray();
			int ptr = 0;
			do {
				char crypt;
				switch (ptr % 7) {
				case 0:
					crypt = 38;
					break;
				case 1:
					crypt = 43;
					break;
				case 2:
					crypt = 116;
					break;
				case 3:
					crypt = 7;
					break;
				case 4:
					crypt = 21;
					break;
				case 5:
					crypt = 97;
					break;
				default:
					crypt = 53;
				}
				strbuf[ptr] = (char) (strbuf[ptr] ^ (seed ^ crypt));
				ptr++;
			} while (ptr < strbuf.length);
			ret[rC++] = new String(strbuf).intern();
			if ((stridx += key) < strlen) {
				key = strbld.charAt(stridx);
				continue;
			}
			if (lastRun)
				break;
			strbld = "";
			strlen = strbld.length();
			key = '\u0007';
			stridx = -1;
			seed = 63;
			lastRun = true;
		}
		strings = ret;
		rootName = strings[2];
	}
}
