package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Pojedyncza odpowiedź OCSP.
 */
public class OCSPSingleResponse extends NodeHolder {

	public static final String tagName;

	private OCSPCertStatus certStatus;

	private OCSPUpdateTime updateTime;

	private ArrayList<OCSPSingleExtension> singleExtensions = new ArrayList<OCSPSingleExtension>();

	public OCSPSingleResponse() {
	}

	public byte[] encodeXML(String encoding, String indent) {
		XmlWriter writer = new XmlWriter(encoding, indent);
		boolean disabled = pl.com.galmelix.xml.tasks.DataObject.isDisabled();
		writer.writePrefixed(strings[3], modified);
		if (!disabled && certStatus != null) {
			writer.writeRawBytes(certStatus.encodeXML(encoding, indent));
		}

		if (!disabled && updateTime != null) {
			writer.writeRawBytes(updateTime.encodeXML(encoding, indent));
		}

		if (!disabled
				&& (singleExtensions == null || singleExtensions.isEmpty())) {
			writer.writeOpenTag(strings[1]);
			return writer.getOutput();
		}

		for (OCSPSingleExtension element : singleExtensions) {
			writer.writeRawBytes(element.encodeXML(encoding, indent));
			if (disabled)
				return writer.getOutput();
		}

		writer.writeOpenTag(strings[1]);
		return writer.getOutput();
	}

	public static OCSPSingleResponse decode(Node aNode) throws XmlException {
		boolean disabled = pl.com.galmelix.xml.tasks.DataObject.isDisabled();
		OCSPSingleResponse singleResponse = new OCSPSingleResponse();
		NodeList nodeList = aNode.getChildNodes();
		int i = nodeList.getLength();
		if (!disabled) {
			if (i == 0) {
				throw new XmlException(strings[0]);
			}
			singleResponse.setNode(aNode);
			i = 0;
		}
		while (i < nodeList.getLength()) {
			String localName = nodeList.item(i).getLocalName();
			if (localName != null) {
				if (localName.equals(strings[5])) {
					OCSPCertStatus certStatus = OCSPCertStatus.decode(nodeList
							.item(i));
					singleResponse.setOcspCertStatus(certStatus);
				} else if (nodeList.item(i).getLocalName().equals(strings[4])) {
					OCSPUpdateTime ocspUpdateTime = OCSPUpdateTime
							.decode(nodeList.item(i));
					singleResponse.setOcspUpdateTime(ocspUpdateTime);
				} else if (nodeList.item(i).getLocalName().equals(strings[2])) {
					OCSPSingleExtension ext = OCSPSingleExtension
							.decode(nodeList.item(i));
					singleResponse.addOcspSingleExtension(ext);
				}
			}
			i++;
		}

		return singleResponse;
	}

	public OCSPCertStatus getOcspCertStatus() {
		return certStatus;
	}

	public void setOcspCertStatus(OCSPCertStatus certStatus) {
		this.certStatus = certStatus;
	}

	public OCSPUpdateTime getOcspUpdateTime() {
		return updateTime;
	}

	public void setOcspUpdateTime(OCSPUpdateTime updateTime) {
		this.updateTime = updateTime;
	}

	public ArrayList<OCSPSingleExtension> getOcspSingleExtensions() {
		return singleExtensions;
	}

	public void setOcspSingleExtensions(
			ArrayList<OCSPSingleExtension> singleExtensions) {
		this.singleExtensions = singleExtensions;
	}

	public void addOcspSingleExtension(OCSPSingleExtension extension) {
		singleExtensions.add(extension);
	}

	private static final String[] strings;

	// decodes the string constants of this class, stored in two parts with different keys
	static {
		String[] decoded = new String[6];
		int count = 0;
		String str = "";
		int strLength = "".length();
		char chunkLength = '/';
		int pos = -1;
		int key = 120;
		boolean secondPart = false;
		for (;;) {
			pos++;
			char[] cs = str.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				char mask;
				switch (index % 7) {
				case 0:
					mask = '5';
					break;
				case 1:
					mask = '\033';
					break;
				case 2:
					mask = '\023';
					break;
				case 3:
					mask = '\030';
					break;
				case 4:
					mask = '?';
					break;
				case 5:
					mask = '!';
					break;
				default:
					mask = 'H';
					break;
				}
				cs[index] = (char) (cs[index] ^ key ^ mask);
				index++;
			} while (index < cs.length);
			decoded[count++] = new String(cs).intern();
			pos += chunkLength;
			if (pos < strLength) {
				chunkLength = str.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			str = "";
			strLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 116;
			secondPart = true;
		}
		strings = decoded;
		tagName = strings[1];
	}
}
