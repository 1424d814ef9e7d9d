/*
 * Holds the parts of one signing task and converts them to and from XML. encodeXML writes a start
 * tag carrying the id attribute, appends each child part's own encoded bytes in a fixed order and
 * closes the element. decode builds an instance from a DOM node by matching each child element's
 * local name and storing the decoded part through the setters. Every element and attribute name
 * comes from the strings table, which the static initializer fills before any method can run and
 * which also sets rootElementName.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.values.Helpers;

/**
 * A single signing task item.
 * 
 */
public class SigningTaskItem extends AbstractSigningItem
{
    private static final long serialVersionUID = -8665411621654089573L;

    /**
     * Has no initializer here; the static block assigns it from strings[13], the same entry
     * encodeXML passes to writeElement at the end.
     */
    public static final String rootElementName;

    /**
     * Written by encodeXML as the attribute named strings[8], read by decode from the attribute
     * named strings[15]; stays null when decode finds no such attribute.
     */
    private String id = null;

    /**
     * Every part below is optional and skipped by encodeXML while null, except signatureToCreate.
     */
    private DataToSign dataToSign = null;

    /**
     * encodeXML dereferences this without a null check, so it must be set before encoding.
     */
    private SignatureToCreate signatureToCreate = null;

    private DataTimeStampToAttach dataTimeStampToAttach = null;

    /**
     * Decoded from the child named strings[6] and encoded after the inherited uri.
     */
    private Helpers pdfDescription = null;

    private CommitmentTypeIndication commitmentTypeIndication = null;
    
    private Attachments attachments = null;

    private XMLDSigTransforms xmldsigTransforms = null;

    private SigningReason signingReason = null;

    private XAdESClaimedRole xAdESClaimedRole = null;

    private PadesStamp padesStamp = null;

    /**
     * Leaves every part null; decode relies on this and fills only the parts whose child elements
     * it finds.
     */
    public SigningTaskItem()
    {
    }

    /**
     * Getter methods
     */

    public XMLDSigTransforms getXmldsigTransforms()
    {
        return this.xmldsigTransforms;
    }

    public DataTimeStampToAttach getDataTimeStampToAttach()
    {
        return this.dataTimeStampToAttach;
    }

    public DataToSign getDataToSign()
    {
        return this.dataToSign;
    }

    public String getId()
    {
        return this.id;
    }

    public SignatureToCreate getSignatureToCreate()
    {
        return this.signatureToCreate;
    }

    public Helpers getPDFDescription()
    {
        return this.pdfDescription;
    }

    public CommitmentTypeIndication getCommitmentTypeIndication()
    {
        return this.commitmentTypeIndication;
    }

    public Attachments getAttachments()
    {
        return attachments;
    }

    public SigningReason getSigningReason()
    {
        return this.signingReason;
    }

    public XAdESClaimedRole getXAdESClaimedRole()
    {
        return this.xAdESClaimedRole;
    }

    public PadesStamp getPadesStamp()
    {
        return this.padesStamp;
    }

    /**
     * Setter methods
     */

    public void setXmldsigTransforms(final XMLDSigTransforms xmldsigTransforms)
    {
        this.xmldsigTransforms = xmldsigTransforms;
    }

    public void setDataTimeStampToAttach(
            final DataTimeStampToAttach dataTimeStampToAttach)
    {
        this.dataTimeStampToAttach = dataTimeStampToAttach;
    }

    public void setDataToSign(final DataToSign dataToSign)
    {
        this.dataToSign = dataToSign;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public void setSignatureToCreate(final SignatureToCreate signatureToCreate)
    {
        this.signatureToCreate = signatureToCreate;
    }

    public void setPDFDescription(final Helpers pdfDescription)
    {
        this.pdfDescription = pdfDescription;
    }

    public void setCommitmentTypeIndication(
            final CommitmentTypeIndication commitmentTypeIndication)
    {
        this.commitmentTypeIndication = commitmentTypeIndication;
    }

    public void setAttachments(Attachments attachments)
    {
        this.attachments = attachments;
    }

    public void setSigningReason(final SigningReason signingReason)
    {
        this.signingReason = signingReason;
    }

    public void setXAdESClaimedRole(final XAdESClaimedRole xAdESClaimedRole)
    {
        this.xAdESClaimedRole = xAdESClaimedRole;
    }

    public void setPadesStamp(final PadesStamp padesStamp)
    {
        this.padesStamp = padesStamp;
    }

	/**
     * Encodes this object to a byte array.
     * 
     * @return this object encoded into a sequence of bytes in an XML format.
     */
    public byte[] encodeXML(final String prefix,
            final String encoding)
    {
        // A new writer per call, so encoding has no shared state and child parts are written with
        // the same prefix and encoding.
        final XmlWriter xmlWriter = new XmlWriter(prefix, encoding);

        // Opens the start tag and adds the id attribute; the raw startTagEnd bytes then close the
        // start tag so the children become its content.
        xmlWriter.writePrefixed(strings[7]);
        xmlWriter.writeAttribute(strings[8], this.id);
        xmlWriter.writeRawBytes(startTagEnd);

        // Children are appended in a fixed order: data to sign, attachments, commitment type,
        // transforms, timestamp, signature, uri, PDF description, reason, claimed role, PAdES
        // stamp. Each child returns complete bytes that are copied in without change.
        if (this.dataToSign != null)
        {
            xmlWriter.writeRawBytes(this.dataToSign.encodeXML(prefix + "",
                    encoding));
        }

    	if (this.attachments != null)
        {
            xmlWriter.writeRawBytes(this.attachments.encodeXML(prefix + "",
                    encoding));
        }

        if (this.commitmentTypeIndication != null)
        {
            xmlWriter.writeRawBytes(this.commitmentTypeIndication.encodeXML(
                    prefix + "", encoding));
        }

        if (this.xmldsigTransforms != null)
        {
            xmlWriter.writeRawBytes(this.xmldsigTransforms.encodeXML(prefix
                    + "", encoding));
        }

        if (this.dataTimeStampToAttach != null)
        {
            xmlWriter.writeRawBytes(this.dataTimeStampToAttach.encodeXML(
                    prefix + "", encoding));
        }

        xmlWriter.writeRawBytes(this.signatureToCreate.encodeXML(prefix + "",
                    encoding));

        // uri is not declared here, so it comes from the superclass; decode never sets it
        // directly.
        if (this.uri != null)
        {
            xmlWriter.writeRawBytes(this.uri.encodeXML(prefix + "",
                    encoding));
        }

        if (this.pdfDescription != null)
        {
            xmlWriter.writeRawBytes(this.pdfDescription.encodeXML(prefix
                    + "", encoding));
        }

        if (this.signingReason != null)
        {
            xmlWriter.writeRawBytes(this.signingReason.encodeXML(prefix
                    + "", encoding));
        }

        if (this.xAdESClaimedRole != null)
        {
            xmlWriter.writeRawBytes(this.xAdESClaimedRole.encodeXML(prefix
                    + "", encoding));
        }

        if (this.padesStamp != null)
        {
            xmlWriter.writeRawBytes(this.padesStamp.encodeXML(
                    prefix + "", encoding));
        }

        // Closes the element with the name in strings[13].
        xmlWriter.writeElement(strings[13]);

        return xmlWriter.toByteArray();
    }

    /**
     * Records the source node on the item, reads the optional id and then walks only the direct
     * children of the node.
     */
    public static SigningTaskItem decode(Node node) throws XmlException
    {
        SigningTaskItem task = new SigningTaskItem();
        task.setNode(node);

        NamedNodeMap nodeMap = node.getAttributes();
        Node nodeItem = nodeMap.getNamedItem(strings[15]);

        if (nodeItem != null)
        {
            task.setId(nodeMap.getNamedItem(strings[15]).getNodeValue());
        }

        // Both branches of the conditional give the same child list, so children are read whether
        // or not the id attribute exists.
        NodeList nodes = nodeItem == null ? node.getChildNodes() : node
                .getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++)
        {
            // DOM returns a null local name for text, comment and similar nodes, so the null
            // checks below skip them.
            String nodeName = nodes.item(i).getLocalName();

            // Names that match no branch are ignored; if a name appears twice, the later child
            // replaces the earlier one.
            if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[0]))
            {
                DataToSign dataToSign = DataToSign.decode(nodes.item(i));
                task.setDataToSign(dataToSign);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[11]))
            {
                Attachments attachments = Attachments.decode(nodes.item(i));
                task.setAttachments(attachments);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[1]))
            {
                CommitmentTypeIndication commitmentTypeIndication = CommitmentTypeIndication
                        .decode(nodes.item(i));
                task.setCommitmentTypeIndication(commitmentTypeIndication);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[9]))
            {
                XMLDSigTransforms xmldsigTransforms = XMLDSigTransforms
                        .decode(nodes.item(i));
                task.setXmldsigTransforms(xmldsigTransforms);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[4]))
            {
                DataTimeStampToAttach dataTimeStampToAttach = DataTimeStampToAttach
                        .decode(nodes.item(i));
                task.setDataTimeStampToAttach(dataTimeStampToAttach);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[3]))
            {
                SignatureToCreate signatureToCreate = SignatureToCreate
                        .decode(nodes.item(i));
                task.setSignatureToCreate(signatureToCreate);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[2]))
            {
                // A child named strings[2] is decoded into the inherited signing result; encodeXML
                // writes no such element.
                Node nodeObj = nodes.item(i);
                task.setSigningResult(SigningResult.decode(nodeObj));
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[6]))
            {
                Helpers pdfDescription = Helpers
                        .decode(nodes.item(i));
                task.setPDFDescription(pdfDescription);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[10]))
            {
                SigningReason signingReason = SigningReason.decode(nodes
                        .item(i));
                task.setSigningReason(signingReason);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[5]))
            {
                XAdESClaimedRole xAdESClaimedRole = XAdESClaimedRole
                        .decode(nodes.item(i));
                task.setXAdESClaimedRole(xAdESClaimedRole);
            }
            else if (nodeName != null
                    && nodes.item(i).getLocalName().equals(strings[14]))
            {
                task.setPadesStamp(PadesStamp.decode(nodes.item(i)));
            }
        }

        // Runs after the loop, so an element holding only a whitespace text node has one child and
        // passes, yielding an item with every part null.
        if (nodes.getLength() == 0)
        {
            throw new XmlException(strings[12]);
        }

        return task;
    }

	/**
	 * Sixteen entries, filled only by the static block; the indices used above point into this
	 * table.
	 */
	private static final String[] strings;

	static
	{
		final String[] decoded = new String[16];
		int count = 0;
		// The block's character data is read as chunks, each preceded by one character whose code
		// gives the chunk's length.
		String data = "";
		int length = data.length();
		int chunkLength = 10;
		// Starts at -1 so the increment at the top of the loop makes the first read start at 0;
		// later increments skip the length character.
		int position = -1;
		int key = 15;
		boolean lastBlock = false;

		// each chunk is preceded by its length; the first chunk of a block has length 10
		while (true)
		{
			position++;
			final char[] chars = data.substring(position, position + chunkLength)
					.toCharArray();
			int index = 0;

			do
			{
				int mask;

				// The mask repeats every seven characters of a chunk and is combined with the
				// block key before use.
				switch (index % 7)
				{
					case 0:
						mask = 20;
						break;

					case 1:
						mask = 5;
						break;

					case 2:
						mask = 106;
						break;

					case 3:
						mask = 5;
						break;

					case 4:
						mask = 5;
						break;

					case 5:
						mask = 127;
						break;

					default:
						mask = 57;
						break;
				}

				// The value applied is key XOR mask; for example, with key 15, index 0 uses 15 ^
				// 20 = 27 and index 1 uses 15 ^ 5 = 10.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);

			// Entries are stored in the order their chunks appear; interning lets equal names
			// share one instance.
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk so that position now points at the next chunk's length
			// character.
			position += chunkLength;

			// While data remains, the next length is that character's code; once the data runs
			// out, the first block switches to the second and the second block ends the loop.
			if (position < length)
			{
				chunkLength = data.charAt(position);
			}
			else if (lastBlock)
			{
				break;
			}
			else
			{
				// the remaining strings come from a second block with another key
				data = "";
				length = "".length();
				chunkLength = 10;
				position = -1;
				// Changing the key gives each mask position a different value in this block; for
				// example, index 0 now uses 92 ^ 20 = 72.
				key = 92;
				lastBlock = true;
			}
		}

		// Assigned only after every chunk is decoded, and rootElementName is set afterwards so it
		// reads the finished table.
		strings = decoded;
		rootElementName = strings[13];
	}

}
