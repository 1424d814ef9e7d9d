package pl.com.galmelix.xml.tasks;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Signature extends NodeHolder {
	private static final long serialVersionUID = -3115565775712450887L;

	private String id = null;

	private java.net.URI uri = null;

	private Format format = null;

	private GMTTime signingTime = null;

	private SignedData signedData = null;

	private TimeStampList timeStampList = null;

	private VerificationProperties verificationProperties = null;

	private SignatureToCreate signatureToCreate = null;

	private VerificationResult verificationResult = null;

	private SignedDataExport signedDataExport = null;

	private Attachments attachments = null;

	private AttachmentMap attachmentMap = null;

	public static final String ELEMENT_NAME;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// the signature's mode flag the task-list window reads (its URI is an index or an element id);
	// no element of the task list carries it, so it stays false
	private boolean qualified = false;

	public boolean isQualified() {
		return qualified;
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public GMTTime getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(GMTTime signingTime) {
		this.signingTime = signingTime;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format p_format) {
		this.format = p_format;
	}

	public SignedData getSignedData() {
		return signedData;
	}

	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}

	public SignedDataExport getSignedDataExport() {
		return signedDataExport;
	}

	public void setSignedDataExport(SignedDataExport signedDataExport) {
		this.signedDataExport = signedDataExport;
	}

	public TimeStampList getTimeStampList() {
		return timeStampList;
	}

	public void setTimeStampList(TimeStampList timeStampList) {
		this.timeStampList = timeStampList;
	}

	public VerificationProperties getVerificationProperties() {
		return verificationProperties;
	}

	public void setVerificationProperties(
			VerificationProperties verificationProperties) {
		this.verificationProperties = verificationProperties;
	}

	public AbstractResultType getVerificationResult() {
		return verificationResult;
	}

	public void setVerificationResult(
			VerificationResult verificationResult) {
		this.verificationResult = verificationResult;
	}

	public Attachments getAttachments() {
		return attachments;
	}

	public void setAttachments(Attachments attachments) {
		this.attachments = attachments;
	}

	public List<ReferenceWrapper> getReferenceWrappers(){
		ArrayList<ReferenceWrapper> result = new ArrayList<ReferenceWrapper>();
		if(attachmentMap == null && attachments!=null){
			for(int i = 0;i<attachments.getAttachments().size();i++){
    			URI attachmentUri = attachments.getAttachments().get(i);
    			String attachmentName = "";
    			try {					
    				attachmentName = ByteUtils.toUriString(attachmentUri);
    				new java.net.URI(ByteUtils.toUriString(attachmentUri));
    			} catch (URISyntaxException e) {
    				e.printStackTrace();
    			}
    			ReferenceWrapper rw = new ReferenceWrapper(attachmentUri);
    			rw.setId(attachmentName);
    			result.add(rw);
    		}
			for(int i = 0;i<attachments.getAttachmentsBuffers().size();i++){
				Base64Binary attachment = attachments.getAttachmentsBuffers().get(i);
				String attachmentName = ByteUtils.toUriString(attachment.getURI());
				ReferenceWrapper rw = new ReferenceWrapper(attachment.getBinValue());
				rw.setId(attachmentName);
				result.add(rw);
			}
		}else if(attachmentMap != null){
			Map<URI, URI> attMap = attachmentMap.getAttachments();
			Set<URI> keys = attMap.keySet();
			for(URI key:keys){
				URI value = attMap.get(key);
				ReferenceWrapper rw = new ReferenceWrapper(value);
				rw.setId(key.toASCIIString());
				result.add(rw);
			}
		}
		return result;
	}
	
	public void setAttachmentMap(AttachmentMap attachmentMap) {
		this.attachmentMap = attachmentMap;
	}

	public byte[] encodeXML(String p_prefix_basic, String p_encoding) {
		XmlWriter xmlWriter = new XmlWriter(p_prefix_basic, p_encoding);
		xmlWriter.writeIndented(strings[12]);

		xmlWriter
				.writeAttribute(strings[7], getId());

		xmlWriter.writeAttribute(strings[14], uri.toString());

		xmlWriter.writeBlankLine(modified);

		xmlWriter.writeRawBytes(this.format.encodeXML(p_prefix_basic + "", p_encoding));
		if(attachmentMap != null && attachmentMap.getAttachments() != null){
			xmlWriter.writeRawBytes(this.attachmentMap.encodeXML(p_prefix_basic + "", p_encoding));
		}
		if (attachments != null) {
			xmlWriter.writeRawBytes(this.attachments.encodeXML(p_prefix_basic + "", p_encoding));
		}

		if (signedData != null) {
			xmlWriter.writeRawBytes(this.signedData.encodeXML(p_prefix_basic + "", p_encoding));
		}
		if (timeStampList != null) {
			xmlWriter.writeRawBytes(this.timeStampList.encodeXML(p_prefix_basic + "", p_encoding));
		}
		xmlWriter.writeRawBytes(this.verificationProperties.encodeXML(p_prefix_basic + "", p_encoding));
		if (signatureToCreate != null) {
			xmlWriter.writeRawBytes(this.signatureToCreate.encodeXML(p_prefix_basic + "", p_encoding));
		}
		if (verificationResult != null) {
			xmlWriter.writeRawBytes(this.verificationResult.encodeXML(p_prefix_basic + "", p_encoding));
		}
		if (this.signedDataExport != null) {
			xmlWriter.writeRawBytes(this.signedDataExport.encodeXML(p_prefix_basic + "", p_encoding));
		}

		xmlWriter.writeOpenTag(strings[3]);

		byte[] bOutput = xmlWriter.getOutput();

		return bOutput;
	}

	public static Signature decode(Node p_node) throws XmlException {
		Signature signature = new Signature();

		signature
				.setNode(p_node);

		NamedNodeMap layoutAttributes = p_node.getAttributes();

		Node nodeAttrib;

		if ((nodeAttrib = layoutAttributes
				.getNamedItem(strings[2])) != null) {
			try {
				signature
						.setURI(new URI(layoutAttributes.getNamedItem(strings[14])
								.getNodeValue()));
			} catch (URISyntaxException e) {
				throw new XmlException(e.getMessage(), e);
			}
		}

		if ((nodeAttrib = layoutAttributes
				.getNamedItem(strings[1])) != null) {
			signature
					.setId(layoutAttributes.getNamedItem(strings[7]).getNodeValue());
		}

		NodeList childList = p_node.getChildNodes();

		for (int eIndex = 0; eIndex < childList.getLength(); eIndex++) {
			if (childList.item(eIndex).getLocalName() == null) {
				continue;
			}

			if (childList.item(eIndex).getLocalName().equals(strings[11])) {
				Format format = Format
						.decode(childList.item(eIndex));
				signature.setFormat(format);
			}
			if (childList.item(eIndex)
					.getLocalName().equals(strings[5])) {
				SignedData signedData = SignedData
						.decode(childList.item(eIndex));
				signature.setSignedData(signedData);
			}
			
			if (childList.item(eIndex)
					.getLocalName().equals(strings[0])) {
				signature.setAttachmentMap(AttachmentMap.decode(childList.item(eIndex)));
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[9])) {
				Attachments attachments = Attachments.decode(childList.item(eIndex));
				signature.setAttachments(attachments);
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[10])) {
				TimeStampList stampList = TimeStampList.decode(childList
						.item(eIndex));
				signature.setTimeStampList(stampList);
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[15])) {
				VerificationProperties vProperties = VerificationProperties
						.decode(childList.item(eIndex));
				signature.setVerificationProperties(vProperties);
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[4])) {
				VerificationResult vResult = VerificationResult
						.decode(childList.item(eIndex));
				signature.setVerificationResult(vResult);
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[8])) {
				SignedDataExport signedDataExport = SignedDataExport
						.decode(childList.item(eIndex));
				signature.setSignedDataExport(signedDataExport);
			}

			if (childList.item(eIndex)
					.getLocalName().equals(strings[6])) {
				SignatureToCreate signatureToCreate = SignatureToCreate
						.decode(childList.item(eIndex));
				signature.setSignatureToCreate(signatureToCreate);
			}
		}
		
		if(childList.getLength()==0) {
			throw new XmlException(strings[13]);
		}
		
		return signature;
	}

	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}

	private static final String[] strings;
	static {
		String[] decoded = new String[16];
		int count = 0;

		// first table: length-prefixed parts, XOR key 88
		String encoded = "";
		int length = encoded.length();
		char partLength = '\r';
		int pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decodePart(encoded.substring(pos, pos + partLength), 88);
			if ((pos += partLength) < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}

		// second table: length-prefixed parts, XOR key 20
		encoded = "";
		length = encoded.length();
		partLength = '\u0003';
		pos = -1;
		while (true) {
			pos++;
			decoded[count++] = decodePart(encoded.substring(pos, pos + partLength), 20);
			if ((pos += partLength) < length) {
				partLength = encoded.charAt(pos);
				continue;
			}
			break;
		}

		strings = decoded;
		ELEMENT_NAME = strings[3];
	}

	// XORs each character with the key and a 7-step rolling mask
	private static String decodePart(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 17;
				break;
			case 1:
				mask = 4;
				break;
			case 2:
				mask = 117;
				break;
			case 3:
				mask = 74;
				break;
			case 4:
				mask = 32;
				break;
			case 5:
				mask = 97;
				break;
			default:
				mask = 68;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
