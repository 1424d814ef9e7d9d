package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPSingleResponse extends XmlBase{
	
	public static final String tagName;
	
	private OCSPCertStatus ocspCertStatus;
	
	private OCSPUpdateTime ocspUpdateTime;
	
	private ArrayList<OCSPSingleExtension> ocspSingleExtensions = new ArrayList<OCSPSingleExtension>();

	private static final String[] labels;

	static {
		String[] unpacked = new String[6];
		int index = unpackLabels("", '\u0012', 15, unpacked, 0);
		unpackLabels("", '\u000e', 77, unpacked, index);
		labels = unpacked;
		tagName = labels[0];
	}
	
	public byte[] encodeXML(String prefix, String namespace) {
		int flag = DataObject.getFlag();
		XmlWriter writer = new XmlWriter(prefix,namespace);
		writer.writeValue(labels[5], dirty);
		if (flag == 0 && ocspCertStatus != null) writer.writeRawBytes(ocspCertStatus.encodeXML(prefix,namespace));
		if (flag == 0 && ocspUpdateTime != null) writer.writeRawBytes(ocspUpdateTime.encodeXML(prefix,namespace));
		if (flag == 0 && (ocspSingleExtensions == null || ocspSingleExtensions.isEmpty())) {
			writer.writeElement(tagName);
			return writer.toByteArray();
		}
		for(OCSPSingleExtension extension : ocspSingleExtensions) {
			writer.writeRawBytes(extension.encodeXML(prefix, namespace));
			if(flag != 0) return writer.toByteArray();
		}
		writer.writeElement(tagName);
		return writer.toByteArray();
	}
	
	public static OCSPSingleResponse decode(Node node) throws XmlException {
		int flag = DataObject.getFlag();
		
		OCSPSingleResponse result = new OCSPSingleResponse();
		NodeList nodeList = node.getChildNodes();
		int start = nodeList.getLength();
		if (flag == 0) {
			if (start == 0) throw new XmlException(labels[3]);
			result.setNode(node);
			start = 0;
		}

		for(int i = start; i < nodeList.getLength(); i++) {
		    if (nodeList.item(i).getLocalName() == null) continue;

			if (nodeList.item(i).getLocalName().equals(labels[4])) {
				OCSPCertStatus ocspCertStatus = OCSPCertStatus.decode(nodeList.item(i));
				result.setOcspCertStatus(ocspCertStatus);
				continue;
			}

			if (nodeList.item(i).getLocalName().equals(labels[1])) {
				OCSPUpdateTime ocspUpdateTime = OCSPUpdateTime.decode(nodeList.item(i));
				result.setOcspUpdateTime(ocspUpdateTime);
				continue;
			}
			
			if (nodeList.item(i).getLocalName().equals(labels[2])) {
				OCSPSingleExtension ocspExtension = OCSPSingleExtension.decode(nodeList.item(i));
				result.addOcspSingleExtensions(ocspExtension);
			}
		}
		return result;
	}
	
	public OCSPCertStatus getOcspCertStatus() {
		return ocspCertStatus;
	}

	public void setOcspCertStatus(OCSPCertStatus ocspCertStatus) {
		this.ocspCertStatus = ocspCertStatus;
	}

	public OCSPUpdateTime getOcspUpdateTime() {
		return ocspUpdateTime;
	}

	public void setOcspUpdateTime(OCSPUpdateTime ocspUpdateTime) {
		this.ocspUpdateTime = ocspUpdateTime;
	}

	public ArrayList<OCSPSingleExtension> getOcspSingleExtensions() {
		return ocspSingleExtensions;
	}

	public void setOcspSingleExtensions(
			ArrayList<OCSPSingleExtension> ocspSingleExtensions) {
		this.ocspSingleExtensions = ocspSingleExtensions;
	}

	public void addOcspSingleExtensions(OCSPSingleExtension ocspSingleExtension) {
		this.ocspSingleExtensions.add(ocspSingleExtension);
	}

	// Unpacks length-prefixed encrypted chunks into out starting at index; returns the next free index
	private static int unpackLabels(String packed, int length, int key, String[] out, int index) {
		int[] mask = { 70, 39, 11, 43, 74, 106, 85 };
		int offset = 0;
		while (true) {
			char[] chars = packed.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
				pos++;
			} while (pos < chars.length);
			out[index++] = new String(chars).intern();
			offset += length;
			if (offset >= packed.length()) {
				return index;
			}
			length = packed.charAt(offset);
			offset++;
		}
	}

}
