package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateList extends NodeHolder {

	public static final String listTag;

	private List<Certificate> certificates = new ArrayList<Certificate>();

	private static final String[] strings;
	static {
		// decodes the string table from two encoded blocks
		String[] strs = new String[6];
		int stringIndex = 0;
		String rawString = "";
		int len = "".length();
		char chunkLength = ',';
		int offset = -1;
		int salt = 80;
		boolean lastBlock = false;
		while (true) {
			offset++;
			char[] chars = rawString.substring(offset, offset + chunkLength)
					.toCharArray();
			int count = 0;
			do {
				int mask;
				switch (count % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 30;
					break;
				}
				chars[count] = (char) (chars[count] ^ (salt ^ mask));
				count++;
			} while (count < chars.length);
			strs[stringIndex++] = new String(chars).intern();
			if ((offset += chunkLength) < len) {
				chunkLength = rawString.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			rawString = "";
			len = "".length();
			chunkLength = '\u000b';
			offset = -1;
			salt = 85;
			lastBlock = true;
		}
		strings = strs;
		listTag = strings[5];
	}

	public CertificateList() {
	}

	public List<Certificate> getCertificateList() {
		return certificates;
	}

	public void setCertificateList(List<Certificate> value) {
		certificates.clear();
		certificates.addAll(value);
	}

	public byte[] encodeXML(String rootPrefix, String defaultNs) {
		XmlWriter writer = new XmlWriter(rootPrefix, defaultNs);
		String writerKey = StringUtil.replace(strings[1], strings[2], defaultNs);
		boolean enabled = DataObject.isEnabled();
		writer.writeText(writerKey, true);
		writer.writePrefixed(strings[3], this.modified);

		for (int i = 0; i < certificates.size(); i++) {
			Certificate cert = certificates.get(i);
			writer.writeRawBytes(cert.encodeXML(rootPrefix, defaultNs));
			if (!enabled) {
				// with the flag off only the first entry is written, without the tag
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(strings[5]);
		return writer.getOutput();
	}

	public static CertificateList decode(Node node) throws XmlException {
		CertificateList output = new CertificateList();
		output.setNode(node);
		NodeList children = node.getChildNodes();
		List<Certificate> certificates = new ArrayList<Certificate>();
		boolean skipEntries = DataObject.isDisabled();
		if (!skipEntries) {
			for (int i = 0; i < children.getLength(); i++) {
				String localName = children.item(i).getLocalName();
				if (localName != null && localName.equals(strings[4])) {
					certificates.add(Certificate.decode(children.item(i)));
				}
			}
			output.setCertificateList(certificates);
			if (children.getLength() == 0) {
				throw new XmlException(strings[0]);
			}
		}
		return output;
	}
}
