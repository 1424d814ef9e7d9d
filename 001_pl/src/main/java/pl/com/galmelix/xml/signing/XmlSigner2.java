package pl.com.galmelix.xml.signing;

import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.LocalizedNames;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.dialog.KeyEntry;
import pl.com.galmelix.crypto.provider.pkcs11.TokenProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Annotation;
import pl.com.galmelix.xml.element4.Certificate;
import pl.com.galmelix.xml.element4.ExtraProperty;
import pl.com.galmelix.xml.element4.Footer3;
import pl.com.galmelix.xml.element4.Header;
import pl.com.galmelix.xml.element4.Hyperlink;
import pl.com.galmelix.xml.element4.Layout;
import pl.com.galmelix.xml.element4.Ornament;
import pl.com.galmelix.xml.element4.Page;
import pl.com.galmelix.xml.element4.Payload;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.Widget;
import pl.com.galmelix.xml.signature.Credentials;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.signature.GroupElement;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Resource;
import pl.com.galmelix.xml.signature.SignatureElement;
import pl.com.galmelix.xml.signature.SignatureMethod;
import pl.com.galmelix.xml.signature.SignatureMethod2;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlElementSealer;
import pl.com.galmelix.xml.signature.XmlItem;

public class XmlSigner2 extends AbstractXadesSigner {

	private KeyEntry provider;

	public XmlSigner2(KeyEntry provider) {
		super();
		this.provider = provider;
	}

	private Signature2 createQualifyingProperties(URI uri, URI resourceUri, String fileName, byte[] hash, SupportedDigestAlgorithm hashAlg) throws Exception
	{
		Signature2 result = new Signature2();
		Footer3 sequence = new Footer3();

		if (uri != null)
			sequence.setValue(LocalizedNames.lookupName(uri));
		else
			sequence.setValue(strings2[1]);

		Hyperlink hyperlink = new Hyperlink();
		Ornament ornament = new Ornament();
		ornament.setValue(strings2[4]);
		Annotation annotation = new Annotation();
		annotation.setValue(strings2[3]);

		hyperlink.setLocation(resourceUri);
		hyperlink.setSequence(sequence);
		hyperlink.setAnnotation(annotation);
		hyperlink.setOrnament(ornament);

		Layout section = new Layout();
		section.setHeader(hyperlink);

		if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET)
		{
			Certificate anotherCertificate = new Certificate();
			anotherCertificate.setIdentifier(signingProperties.getCommitmentType().getURI());
			Header anotherHeader = new Header();
			anotherHeader.setCertificate(anotherCertificate);
			Payload anotherPayload = new Payload();
			anotherPayload.setHeader(anotherHeader);
			anotherPayload.setSummary(new ExtraProperty());
			section = new Layout();
			List<Payload> buttons = new ArrayList<Payload>();
			buttons.add(anotherPayload);
			section.setButtons(buttons);
		}

		Page qualifyingProperties = buildSignedProperties();
		Widget info = new Widget();
		info.setName(XmlUtils.generateId());
		info.setSection(section);
		info.setBody(qualifyingProperties);
		result.setKeyInfo(info);
		result.setNamespace(XmlUtils.generateId());
		result.setId("" + fileName);

		return result;
	}

	private XadesSignature createSignedInfo(URI uri, String digestValue, URI uri2, String digestValue2, String signatureUri) throws Exception
	{
		XadesSignature result = new XadesSignature();
		result.setUri(signatureUri);

		DigestSigner canonicalizationMethod = new DigestSigner();
		canonicalizationMethod.setAlgorithm(canonicalizationAlgorithm.toString());

		Resource reference1 = new Resource();
		reference1.setName(XmlUtils.generateId());
		reference1.setUri(uri);
		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getXMLDSIGConstant());
		XmlElementSealer digestValue1 = new XmlElementSealer();
		digestValue1.setValue(digestValue);

		reference1.setBody(digestMethod);
		reference1.setParams(digestValue1);

		if (uri.getFragment() != null)
			if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
			{
				ItemGroup anotherCanonicalizationMethod = new ItemGroup();
				anotherCanonicalizationMethod.setTransform(canonicalizationMethod);
				reference1.setHeader(anotherCanonicalizationMethod);
			}

		SignatureMethod2 signatureMethod = new SignatureMethod2();

		if (signingProperties.getKeyCertInfo().getCertDecoded().getContent().getPublicKey().getAlgorithm().equalsIgnoreCase(strings2[5]))
			signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
		else if (signingProperties.getKeyCertInfo().getCertDecoded().getContent().getPublicKey().getAlgorithm().equalsIgnoreCase(strings2[2]))
			signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
		else
			signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));

		SignatureElement signedInfo = new SignatureElement();
		signedInfo.setId(XmlUtils.generateId());
		signedInfo.getReferences().add(reference1);

		if (digestValue2 != null)
		{
			Resource reference2 = new Resource();
			reference2.setName(XmlUtils.generateId());
			reference2.setUri(uri2);
			reference2.setBody(digestMethod);
			reference2.setType(strings2[0]);
			XmlElementSealer digestValue3 = new XmlElementSealer();
			digestValue3.setValue(digestValue2);
			reference2.setBody(digestMethod);
			reference2.setParams(digestValue3);

			if (canonicalizationAlgorithm != CanonicalizationMethods.C14N_OMMIT_COMMENTS)
			{
				ItemGroup anotherCanonicalizationMethod = new ItemGroup();
				anotherCanonicalizationMethod.setTransform(canonicalizationMethod);
				reference2.setHeader(anotherCanonicalizationMethod);
			}
			signedInfo.getReferences().add(reference2);
		}
		SignatureMethod signatureMethod2 = new SignatureMethod();
		signatureMethod2.setAlgorithm(canonicalizationAlgorithm.toString());
		signedInfo.setCanonicalizationMethod(signatureMethod2);
		signedInfo.setSignatureMethod(signatureMethod);
		result.setSignatureValue(signedInfo);
		return result;
	}

	private XadesSignature signSignedInfo(XadesSignature xmlSignature, byte[] signedInfoBytes, SupportedDigestAlgorithm hashAlg) throws PasswordException, Exception
	{
		signedInfoBytes = ASN1Utils.encodeDigestInfo(signedInfoBytes, hashAlg);
		byte[] signature = ((TokenProvider) signingProperties.getKeyCertInfo().getPrivateProvider()).sign(signedInfoBytes, provider, signingProperties.getKeyCertInfo());
		Credentials signatureValue = new Credentials();
		signatureValue.setValue(signingProperties.getPublicProvider().binToB64(signature));
		signatureValue.setValue4(XmlUtils.generateId());
		xmlSignature.setSignedProperties(signatureValue);
		xmlSignature.setKeyInfo(SignatureUtils.createKeyInfo(signingProperties.getPublicProvider(), signingProperties.getKeyCertInfo()));
		return xmlSignature;
	}

	@Override
	public void sign(TransportResource dataStream, UriDataSource outputData, SigningProperties signingProperties2) throws PasswordException, Exception
	{
		this.signingProperties = signingProperties2;

		String fileName = XmlUtils.generateId();
		XmlItem signedData = createDataObject(dataStream);
		Signature2 xadesObject = null;
		ArrayList<XmlItem> objects;
		XadesSignature xmlSignature = new XadesSignature();
		objects = new ArrayList<XmlItem>();
		objects.add(signedData);
		xmlSignature.setObjects(objects);

		Document document = XmlUtils.parseDocumentQuietly(xmlSignature.sign("", signingProperties2.getEncoding()));

		URI uri = new URI(signedData.getLabel() + "");

		byte[] dataBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeInDocument(signedData.getLabel(), document));
		byte[] digestValue = signingProperties2.getPublicProvider().hashMessage(dataBytes, signingProperties2.getDigestAlgorithm());
		String digestValueStr = signingProperties2.getPublicProvider().binToB64(digestValue);

		if (!signingProperties2.getSignatureType().isBasic())
		{
			xadesObject = createQualifyingProperties(dataStream.getUri(), new URI(signedData.getLabel() + ""), fileName, digestValue, signingProperties2.getDigestAlgorithm());
			XmlItem packet = new XmlItem();
			packet.setChild(xadesObject);
			objects.add(packet);
		}
		document = XmlUtils.parseDocumentQuietly(xmlSignature.sign("", signingProperties2.getEncoding()));

		String digestValue2 = null;
		URI uri2 = null;

		if (!signingProperties2.getSignatureType().isBasic())
		{

			byte[] bytes = XmlUtils.canonicalize(canonicalizationAlgorithm, XmlUtils.findNodeInDocument(xadesObject.getKeyInfo().getName(), document));
			digestValue2 = signingProperties2.getPublicProvider().binToB64(signingProperties2.getPublicProvider().hashMessage(bytes, signingProperties2.getDigestAlgorithm()));
			uri2 = new URI(xadesObject.getKeyInfo().getName() + "");
		}

		XadesSignature signature = createSignedInfo(uri, digestValueStr, uri2, digestValue2, fileName);
		document = XmlUtils.parseDocumentQuietly(signature.sign("", signingProperties2.getEncoding()));
		dataBytes = XmlUtils.canonicalize(canonicalizationAlgorithm, document.getFirstChild().getChildNodes().item(1));
		digestValue = signingProperties2.getPublicProvider().hashMessage(dataBytes, signingProperties2.getDigestAlgorithm());
		signature = signSignedInfo(signature, digestValue, signingProperties2.getDigestAlgorithm());
		signature.setObjects(objects);
		signature.setUri(fileName);

		if (!signingProperties2.getSignatureType().isBasic())
			if (signingResult != null)
				this.signingResult.setAttributes(SignatureUtils.createAttributes(xadesObject.getKeyInfo(), signingProperties2.getDigestAlgorithm(), null));

		GroupElement anotherObject = new GroupElement();
		anotherObject.setText(XmlUtils.generateId());
		anotherObject.getChildren().add(signature);

		OutputStream outputStream = outputData.openOutput();

		if (signingProperties2.isEDeklaracja())
		{
			byte[] signedXml = signature.sign("", signingProperties2.getEncoding());
			outputStream.write(signedXml);
		}
		else
		{
			byte[] signedXml = anotherObject.serialize("", signingProperties2.getEncoding());
			outputStream.write(signedXml);
		}

		outputStream.flush();
		outputStream.close();
		if (outputData.isSupportedScheme())
		{
			DataWriter.writeData(outputData.getUri(), outputData.getBytes());
		}
	}

	private static final String[] strings2;

	// Decodes the class's string table once when the class is loaded
	static
	{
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
			char[] chars = source.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			do
			{
				int mask;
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
		strings2 = decoded;
	}

}
