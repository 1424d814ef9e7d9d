/*
 * Builds an XML signature over data read from a TransportResource, or a XAdES signature when the
 * signature type is not XMLDSIG, and signs it with the key of a hardware provider. sign drives the
 * flow. It stores the signing properties in the inherited field that the helpers read, and digests
 * the canonicalized data object. It then optionally builds and digests the qualifying properties,
 * assembles SignedInfo in createSignedInfo, and hashes and signs that in signSignedInfo. Each
 * digest is taken from a document that is serialized and re-parsed at that stage, so nodes are
 * found there by their generated Ids. The result goes to OutputData, wrapped in a GroupElement
 * unless the e-Deklaracja flag is set.
 */
package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Document;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.LocalizedNames;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.crypto.provider.toolkit.TokenDescription;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.Transform;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.ObjectContent;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.DataDescription;
import pl.com.galmelix.xml.xades.DataEncoding;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.DataObjectProperties;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.StringElement;

public class XmlSigner2 extends AbstractXadesSigner {

	private TokenDescription provider;

	public XmlSigner2(TokenDescription provider) {
		super();
		this.provider = provider;
	}

	/**
	 * Builds the qualifying properties for one data object. The description is the localized name
	 * of uri, or strings2[1] when uri is null. The format points at resourceUri, with encoding
	 * strings2[3] and MIME type strings2[4].
	 */
	private SignatureElement createQualifyingProperties(URI uri, URI resourceUri, String fileName, byte[] hash, SupportedDigestAlgorithm hashAlg) throws Exception
	{
		SignatureElement result = new SignatureElement();
		DataDescription sequence = new DataDescription();

		if (uri != null)
			sequence.setValue(LocalizedNames.lookupName(uri));
		else
			sequence.setValue(strings2[1]);

		DataObjectFormat hyperlink = new DataObjectFormat();
		StringElement ornament = new StringElement();
		ornament.setText(strings2[4]);
		DataEncoding annotation = new DataEncoding();
		annotation.setValue(strings2[3]);

		hyperlink.setObjectReference(resourceUri);
		hyperlink.setDescription(sequence);
		hyperlink.setEncoding(annotation);
		hyperlink.setMimeType(ornament);

		DataObjectProperties section = new DataObjectProperties();
		section.setDataObjectFormat(hyperlink);

		// With a commitment type set, the properties carry a commitment indication that applies to
		// all signed data objects, in place of the format built above.
		if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET)
		{
			Identifier anotherCertificate = new Identifier();
			anotherCertificate.setValue(signingProperties.getCommitmentType().getURI());
			CommitmentTypeId anotherHeader = new CommitmentTypeId();
			anotherHeader.setIdentifier(anotherCertificate);
			CommitmentTypeIndication anotherPayload = new CommitmentTypeIndication();
			anotherPayload.setCommitmentTypeId(anotherHeader);
			anotherPayload.setAllSignedDataObjects(new AllSignedDataObjects());
			section = new DataObjectProperties();
			ArrayList<CommitmentTypeIndication> buttons = new ArrayList<CommitmentTypeIndication>();
			buttons.add(anotherPayload);
			section.setCommitmentTypeIndications(buttons);
		}

		// The inherited signed signature properties and the data object properties share one
		// ObjectContent. sign later looks up its generated Id and digests that node.
		SignedSignatureProperties qualifyingProperties = buildSignedProperties();
		ObjectContent info = new ObjectContent();
		info.setId(XmlUtils.generateId());
		info.setContent(section);
		info.setSignedSignatureProperties(qualifyingProperties);
		result.setSignedProperties(info);
		// the qualifying properties' own Id, and the signature they qualify as their Target
		result.setId(XmlUtils.generateId());
		result.setTarget("" + fileName);

		return result;
	}

	/**
	 * uri2 and digestValue2 are both null for plain XMLDSIG. Only a non-null digestValue2 adds the
	 * second reference, which has type strings2[0] and points at the signed properties.
	 */
	private XadesSignature createSignedInfo(URI uri, String digestValue, URI uri2, String digestValue2, String signatureUri) throws Exception
	{
		XadesSignature result = new XadesSignature();
		result.setUri(signatureUri);

		Transform canonicalizationMethod = new Transform();
		canonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());

		Property reference1 = new Property();
		reference1.setId(XmlUtils.generateId());
		reference1.setUri(uri);
		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setValue(signingProperties.getDigestAlgorithm().getXMLDSIGConstant());
		TextElement digestValue1 = new TextElement();
		digestValue1.setText(digestValue);

		reference1.setDigestMethod(digestMethod);
		reference1.setDigestValue(digestValue1);

		// Transforms are attached only for a fragment URI and only when canonicalization is not
		// C14N_OMMIT_COMMENTS. For example, "#abc" has fragment "abc" and gets the transform,
		// while a URI with no '#' gets none.
		if (uri.getFragment() != null)
			if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
			{
				Batch anotherCanonicalizationMethod = new Batch();
				anotherCanonicalizationMethod.add(canonicalizationMethod);
				reference1.setTransforms(anotherCanonicalizationMethod);
			}

		SignatureMethod signatureMethod = new SignatureMethod();

		// The signature method follows the certificate's public key algorithm, compared
		// case-insensitively. strings2[5] selects the DSA constant and strings2[2] the ECDSA one.
		// Any other name falls back to RSA, and each is paired with the configured digest
		// algorithm.
		if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(strings2[5]))
			signatureMethod.setValue(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
		else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase(strings2[2]))
			signatureMethod.setValue(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
		else
			signatureMethod.setValue(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));

		Document2 signedInfo = new Document2();
		signedInfo.setName(XmlUtils.generateId());
		signedInfo.getEntries().add(reference1);

		if (digestValue2 != null)
		{
			Property reference2 = new Property();
			reference2.setId(XmlUtils.generateId());
			reference2.setUri(uri2);
			reference2.setDigestMethod(digestMethod);
			reference2.setType(strings2[0]);
			TextElement digestValue3 = new TextElement();
			digestValue3.setText(digestValue2);
			reference2.setDigestMethod(digestMethod);
			reference2.setDigestValue(digestValue3);

			// Unlike the first reference, this one gets the transform whatever form its URI takes.
			if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
			{
				Batch anotherCanonicalizationMethod = new Batch();
				anotherCanonicalizationMethod.add(canonicalizationMethod);
				reference2.setTransforms(anotherCanonicalizationMethod);
			}
			signedInfo.getEntries().add(reference2);
		}
		// SignedInfo declares the same canonicalization algorithm that sign uses to canonicalize
		// it before hashing.
		CanonicalizationMethod signatureMethod2 = new CanonicalizationMethod();
		signatureMethod2.setValue(canonicalizationAlgorithm.toString());
		signedInfo.setOptions(signatureMethod2);
		signedInfo.setLayout(signatureMethod);
		result.setKeyInfo(signedInfo);
		return result;
	}

	/**
	 * signedInfoBytes arrives as the hash of the canonical SignedInfo, not the raw bytes; it is
	 * wrapped with hashAlg before the token signs it. The cast throws ClassCastException if the
	 * key's private provider is not a HardwareProvider.
	 */
	private XadesSignature signSignedInfo(XadesSignature xmlSignature, byte[] signedInfoBytes, SupportedDigestAlgorithm hashAlg) throws PasswordException, Exception
	{
		signedInfoBytes = CertificateUtils.encodeDigestInfo(signedInfoBytes, hashAlg);
		// the token's key signs through the PKCS#11 module of the key's provider
		byte[] signature = ((HardwareProvider) signingProperties.getKeyCertInfo().getPrivateProvider()).sign(signedInfoBytes, signingProperties.getKeyCertInfo());
		SignatureValue signatureValue = new SignatureValue();
		signatureValue.setValue(signingProperties.getPublicProvider().binToB64(signature));
		signatureValue.setId(XmlUtils.generateId());
		xmlSignature.setObjectInfo(signatureValue);
		// Key info built from the signing certificate is stored on the signature through
		// setSignedProperties.
		xmlSignature.setSignedProperties(KeyInfoBuilder.build(signingProperties.getKeyCertInfo()));
		return xmlSignature;
	}

	/**
	 * Overwrites the inherited signingProperties field that every helper reads, so calls on one
	 * instance must not overlap.
	 */
	public void sign(TransportResource dataStream, OutputData outputData, SigningProperties signingProperties2) throws PasswordException, Exception
	{
		this.signingProperties = signingProperties2;

		// fileName becomes both the signature's Uri and the Target of the qualifying properties.
		String fileName = XmlUtils.generateId();
		Part signedData = createDataObject(dataStream);
		SignatureElement xadesObject = null;
		ArrayList<Part> objects;
		XadesSignature xmlSignature = new XadesSignature();
		objects = new ArrayList<Part>();
		objects.add(signedData);
		xmlSignature.setReferences(objects);

		// The signature is serialized with only the data object, then parsed. This lets the Part's
		// node be found by its sender value and canonicalized before the digest.
		Document document = XmlUtils.parseDocumentQuietly(xmlSignature.generateSignature("", signingProperties2.getEncoding()));

		// The first reference's URI is built from the same sender value, so it points at the node
		// just digested.
		URI uri = new URI(signedData.getSender() + "");

		byte[] dataBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeInDocument(signedData.getSender(), document));
		byte[] digestValue = signingProperties2.getPublicProvider().hashMessage(dataBytes, signingProperties2.getDigestAlgorithm());
		String digestValueStr = signingProperties2.getPublicProvider().binToB64(digestValue);

		if (!signingProperties2.getSignatureType().isXMLDSIG())
		{
			xadesObject = createQualifyingProperties(dataStream.getUri(), new URI(signedData.getSender() + ""), fileName, digestValue, signingProperties2.getDigestAlgorithm());
			Part packet = new Part();
			packet.setSignature(xadesObject);
			objects.add(packet);
		}
		// Serializing again after the properties Part is added puts the signed properties into the
		// document, so their ObjectContent Id can be found and digested.
		document = XmlUtils.parseDocumentQuietly(xmlSignature.generateSignature("", signingProperties2.getEncoding()));

		String digestValue2 = null;
		URI uri2 = null;

		if (!signingProperties2.getSignatureType().isXMLDSIG())
		{

			byte[] bytes = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeInDocument(xadesObject.getSignedProperties().getId(), document));
			digestValue2 = signingProperties2.getPublicProvider().binToB64(signingProperties2.getPublicProvider().hashMessage(bytes, signingProperties2.getDigestAlgorithm()));
			// uri2 is the bare ObjectContent Id, which makes the second reference point at the
			// node digested above.
			uri2 = new URI(xadesObject.getSignedProperties().getId() + "");
		}

		// SignedInfo is built from the data digest, the properties digest when present, and
		// fileName as the signature Uri.
		XadesSignature signature = createSignedInfo(uri, digestValueStr, uri2, digestValue2, fileName);
		document = XmlUtils.parseDocumentQuietly(signature.generateSignature("", signingProperties2.getEncoding()));
		// Index 1 of the root's child nodes, counting any text nodes, is taken as the element
		// built by createSignedInfo. Any change to the serialized layout would shift which node is
		// canonicalized.
		dataBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, document.getFirstChild().getChildNodes().item(1));
		digestValue = signingProperties2.getPublicProvider().hashMessage(dataBytes, signingProperties2.getDigestAlgorithm());
		// Only the digest is passed on; signSignedInfo wraps it and has it signed.
		signature = signSignedInfo(signature, digestValue, signingProperties2.getDigestAlgorithm());
		// The SignedInfo object becomes the final signature. The same data and properties Parts
		// that were digested, and fileName, are set on it after signing.
		signature.setReferences(objects);
		signature.setUri(fileName);

		// Signature details are recorded only for XAdES output and only when a signingResult
		// exists.
		if (!signingProperties2.getSignatureType().isXMLDSIG())
			if (signingResult != null)
				this.signingResult.setAttributes(SignatureBuilder.buildSignatureDetails(xadesObject.getSignedProperties()));

		GroupElement anotherObject = new GroupElement();
		anotherObject.setText(XmlUtils.generateId());
		anotherObject.getChildren().add(signature);

		OutputStream outputStream = outputData.toStream();

		// With e-Deklaracja set, the signature is written alone. Otherwise it is the single child
		// of a GroupElement whose text is a fresh generated Id.
		if (signingProperties2.isEDeklaracja())
		{
			byte[] signedXml = signature.generateSignature("", signingProperties2.getEncoding());
			outputStream.write(signedXml);
		}
		else
		{
			byte[] signedXml = anotherObject.serialize("", signingProperties2.getEncoding());
			outputStream.write(signedXml);
		}

		outputStream.flush();
		outputData.closeStream();
		// outputData.toBytes() is read for server storage only after the stream has been flushed
		// and closed.
		if (outputData.isServerStorage())
		{
			DataWriter.writeData(outputData.getURI(), outputData.toBytes());
		}
	}

	/**
	 * The methods above index entries directly. Index 0 is the reference type, 1 the default
	 * description, 2 and 5 key algorithm names, 3 the encoding and 4 the MIME type.
	 */
	private static final String[] strings2;

	// Decodes the class's string table once when the class is loaded
	static
	{
		// Six slots, filled in order by count as segments are read.
		String[] decoded = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '*';
		int position = -1;
		int key = 68;
		boolean secondPart = false;

		while (true)
		{
			position++;
			// Each segment's length is partLength. It starts from its initial char value and is
			// then read from the char that follows each segment in source.
			char[] chars = source.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do
			{
				int mask;
				// Each char is XORed with key ^ mask, where mask cycles through seven values by
				// index modulo 7. The same char therefore maps differently at different positions.
				switch (charIndex % 7)
				{
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 58;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}
			while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();

			// Reading past sourceLength ends the current pass. The first pass switches to a second
			// source with key 123 and a reset position, and the end of the second pass leaves the
			// loop.
			if ((position += partLength) < sourceLength)
			{
				partLength = source.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			source = "";
			sourceLength = "".length();
			partLength = '\n';
			position = -1;
			key = 123;
			secondPart = true;
		}
		// Assigned only after both passes fill the array.
		strings2 = decoded;
	}

}
