/*
 * Holds the parts of one signing task item and converts it to and from XML. encodeXML opens an
 * element, writes the id attribute, then appends the raw bytes each part produces from its own
 * encoder in a fixed order, skipping null parts except signatureToCreate, and closes the element.
 * decode builds a fresh item from a DOM node, reading the id attribute and routing each named
 * child element to the matching part's decode or parse method. Element and attribute names come
 * from the lookupStrings table, which the static initializer fills when the class loads, and
 * DataObject.isEnabled() gates most of the work in both methods.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.dataobject.Request;

public class SigningTaskItem extends AbstractSigningItem {
	
	private static final long serialVersionUID = -8665411621654089573L;
	
	/**
	 * Filled by the static initializer; encodeXML and decode pick element and attribute names from
	 * it by fixed index.
	 */
	private static final String lookupStrings[];
	
	public XMLDSigTransforms getXmldsigTransforms() {
		return xmldsigTransforms;
	}

	public void setXmldsigTransforms(XMLDSigTransforms xmldsigTransforms) {
		this.xmldsigTransforms = xmldsigTransforms;
	}

	public DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}

	public void setDataTimeStampToAttach(
			DataTimeStampToAttach dataTimeStampToAttach) {
		this.dataTimeStampToAttach = dataTimeStampToAttach;
	}

	public DataToSign getDataToSign() {
		return dataToSign;
	}

	public void setDataToSign(DataToSign dataToSign) {
		this.dataToSign = dataToSign;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}
	
	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}
	
	public Request getPDFDescription() {
		return pdfDescription;
	}

	public void setPDFDescription(Request pdfDescription) {
		this.pdfDescription = pdfDescription;
	}
	
	public CommitmentTypeIndication getCommitmentTypeIndication() {
		return commitmentTypeIndication;
	}

	public void setCommitmentTypeIndication(
			CommitmentTypeIndication commitmentTypeIndication) {
		this.commitmentTypeIndication = commitmentTypeIndication;
	}

	public Attachments getAttachments() {
		return attachments;
	}

	public void setAttachments(Attachments attachments) {
		this.attachments = attachments;
	}

	public SigningReason getSigningReason() {
		return signingReason;
	}

	public void setSigningReason(SigningReason signingReason) {
		this.signingReason = signingReason;
	}

	public XAdESClaimedRole getXAdESClaimedRole() {
		return xAdESClaimedRole;
	}

	public void setXAdESClaimedRole(XAdESClaimedRole adESClaimedRole) {
		xAdESClaimedRole = adESClaimedRole;
	}

	public PadesStamp getPadesStamp() {
		return padesStamp;
	}

	public void setPadesStamp(PadesStamp padesStamp) {
		this.padesStamp = padesStamp;
	}

	/**
	 * decode uses this constructor and then fills the item through its setters.
	 */
	public SigningTaskItem() {
	}
	
	/**
	 * Each child encodes itself into its own byte array with the same indent and encoding, and
	 * those bytes are spliced in raw, so the child output order here is the document order.
	 */
	public byte[] encodeXML(String indent,String encoding)	{
		XmlWriter writer = new XmlWriter(indent,encoding);
		writer.writeIndented(lookupStrings[1]);
		writer.writeAttribute(lookupStrings[8],id);
		// When isEnabled() returns false, only the opening, the id attribute, the blank-line call,
		// padesStamp and the closing entry are written.
		boolean bypassIfs=DataObject.isEnabled();
		writer.writeBlankLine(modified);
		{
			
			if(bypassIfs)if(null != this.dataToSign )
			{
				writer.writeRawBytes(this.dataToSign.encodeXML(indent+"",encoding));
			}
			if(bypassIfs)if(null != this.attachments )
			{
				writer.writeRawBytes(this.attachments.encodeXML(indent+"",encoding));
			}
			if(bypassIfs)if(null != this.commitmentTypeIndication )
			{
				writer.writeRawBytes(this.commitmentTypeIndication.encodeXML(indent+"",encoding));
			}
			if(bypassIfs) if(null!=this.xmldsigTransforms)
			{
				writer.writeRawBytes(this.xmldsigTransforms.encodeXML(indent+"",encoding));
			}
			if(bypassIfs) if( null != this.dataTimeStampToAttach)
			{
				writer.writeRawBytes(this.dataTimeStampToAttach.encodeXML(indent+"",encoding));
			}
			// signatureToCreate is encoded with no null check, so it must be set whenever
			// isEnabled() returns true.
			if(bypassIfs) writer.writeRawBytes(this.signatureToCreate.encodeXML(indent+"",encoding));
			if(bypassIfs) if( null != this.signingResult)
			{
				writer.writeRawBytes(this.signingResult.encodeXML(indent+"",encoding));
			}
			if(bypassIfs)
			{
				if(null != this.pdfDescription )
				{
					writer.writeRawBytes(this.pdfDescription.build(indent+"",encoding));
				}
				if(bypassIfs)
				{
					if(null != this.signingReason )
					{
						writer.writeRawBytes(this.signingReason.encodeXML(indent+"",encoding));
					}
					if(bypassIfs)
					{
						if(null != this.xAdESClaimedRole )
						{
							writer.writeRawBytes(this.xAdESClaimedRole.encodeXML(indent+"",encoding));
						}
					}
				}
			}
			// padesStamp sits outside the isEnabled() gate and is written whenever it is non-null.
			if(null != this.padesStamp )
			{
				writer.writeRawBytes(this.padesStamp.encodeXML(indent+"",encoding));
			}
			
		}
		// Writes entry 11, the same string that rootElementName holds.
		writer.writeOpenTag(lookupStrings[11]);
		return writer.getOutput();
	}
	
	/**
	 * Decodes a signing task item XML node to java object
	 * @param node object as XML node
	 * @return New Java object
	 * @throws XmlException
	 */
	public static SigningTaskItem decode(Node node) throws XmlException	{
		boolean bypassIfs=DataObject.isEnabled();
		SigningTaskItem signingTaskItem = new SigningTaskItem();
		// The source node is kept on the item through the inherited setter.
		signingTaskItem.setNode(node);
		NamedNodeMap map = node.getAttributes();
		// A missing attribute gives null here, and the item's id then stays null.
		Node id=map.getNamedItem(lookupStrings[0]);
		if(bypassIfs)
		{
			if(id!=null)
			{
				signingTaskItem.setId(map.getNamedItem(lookupStrings[0]).getNodeValue());
			}
			// From here id refers to the element itself, so its children are the ones examined
			// below.
			id=node;
		}
		NodeList list = id.getChildNodes();
		// Because bypassIfs is part of the loop condition, the ternaries below always take their
		// name comparison branch inside the loop.
		for(int i=0;bypassIfs && i < list.getLength();i++) {
			String name = list.item(i).getLocalName();
			// children without a local name are skipped
			if(name==null)
			{
				continue;
			}
			name = list.item(i).getLocalName();
			// The first matching branch wins and unmatched names are ignored. A repeated child
			// element calls the setter again, so its last occurrence is kept.
			if(bypassIfs?name.equals(lookupStrings[2]):true)
			{
				signingTaskItem.setDataToSign(DataToSign.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[15]):true) {
				signingTaskItem.setAttachments(Attachments.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[14]):true) {
				signingTaskItem.setCommitmentTypeIndication(CommitmentTypeIndication.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[12]):true) {
				signingTaskItem.setXmldsigTransforms(XMLDSigTransforms.decode(list.item(i)));
			}else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[13]):true) {
				signingTaskItem.setDataTimeStampToAttach(DataTimeStampToAttach.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[9]):true) {
				signingTaskItem.setSignatureToCreate(SignatureToCreate.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[4]):true) {
				signingTaskItem.setSigningResult(SigningResult.decode(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[7]):true) {
				// The PDF description is read with Request.parse, which mirrors the build call
				// used by encodeXML.
				signingTaskItem.setPDFDescription(Request.parse(list.item(i)));
			} else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[3]):true) {
				signingTaskItem.setSigningReason(SigningReason.decode(list.item(i)));
			}else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[10]):true) {
				signingTaskItem.setXAdESClaimedRole(XAdESClaimedRole.decode(list.item(i)));
			}else if(bypassIfs?list.item(i).getLocalName().equals(lookupStrings[6]):true) {
				signingTaskItem.setPadesStamp(PadesStamp.decode(list.item(i)));
			}
		}
		// Any child node counts here, including text nodes, so an element holding only
		// unrecognised children still returns an item with just its id set.
		if(list.getLength() ==0)
		{
			throw new XmlException(lookupStrings[5]);
		}
		return signingTaskItem;
	}
	
	private  String id                           = null;
	/*
	 OPTIONAL!!
	 Uniquely identifies a set of data to be signed in the request
	 */
	private  DataToSign dataToSign               = null;
	/*
	 OPTIONAL!!
	 Unchanged signing mode only - a set of Data to be signed
	 */
	private  SignatureToCreate signatureToCreate = null;
	/*
	 Identifies the local id of the signature
	 */
	private  DataTimeStampToAttach dataTimeStampToAttach    = null;
	/*
	 OPTIONAL!!
	 if a signature timestamp  should be also created
	 */
	private  Request pdfDescription                                 = null;
	/*
	 OPTIONAL!!
	 Rendering bahaviour for PDF objects
	 */
	private  CommitmentTypeIndication commitmentTypeIndication           = null;
	/*
	 Specification of commitment type indication.
	 */
	private  Attachments attachments             = null;
	/*
	 OPTIONAL!!
	 List of objects to be attached, optional.
	 */
	private SigningReason signingReason          = null;
	/*
	 OPTIONAL!!
	 User-computer-readable information about the reason for signing
	 */
	private XMLDSigTransforms xmldsigTransforms = null;
	
	/*
	 OPTIONAL!!
	 
	 */
	
	private XAdESClaimedRole xAdESClaimedRole = null;
	/*
	 OPTIONAL!!
	 User-computer-readable information about the claimed role for signing
	 */
	
	private PadesStamp padesStamp                = null;
	/*
	 OPTIONAL!!
	 Rendering behaviour for the tyoe Pades signing jobs
	 */
	
	// Unpacks the encoded lookup strings: two packed groups of length-prefixed segments,
	// each segment XOR-decoded with its group key and a 7-step mask.
	static{
		// Sixteen slots match the highest index used above, 15.
		String[] strings = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first segment in the first group; later lengths are read from the packed
		// text itself.
		int segmentLength = 2;
		// Starts at -1 because the loop increments it before reading, so the first segment starts
		// at index 0.
		int position = -1;
		int key = 25;
		boolean lastGroup = false;
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period seven over character positions, so index 7 reuses
				// the mask of index 0.
				switch (index % 7)
				{
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 124;
					break;
				}
				// Each character is XORed with key ^ mask. With key 25, index 0 uses 25 ^ 59 = 34,
				// and index 8 uses mask 48, giving 25 ^ 48 = 41.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interning lets equal names share one String instance.
			strings[count++] = new String(chars).intern();
			// After skipping the segment, position points at a character whose code gives the
			// length of the next segment.
			position += segmentLength;
			if (position < packedLength)
			{
				// When the group has more characters, the next pass first steps past this length
				// character.
				segmentLength = packed.charAt(position);
				continue;
			}
			if (lastGroup)
			{
				break;
			}
			// The first group is exhausted, so the second group is loaded with key 40 and a first
			// segment of 24 characters; lastGroup ends the loop when this group runs out too.
			packed = "";
			packedLength = "".length();
			segmentLength = 24;
			position = -1;
			key = 40;
			lastGroup = true;
		}
		lookupStrings=strings;
		// Set here rather than at its declaration because the table only exists once the loop
		// above has run.
		rootElementName=lookupStrings[11];
	}
	public static final String rootElementName;

}
