/*
 * Builds a serialized XML summary of the signatures found in signed data, given either as a URI or
 * as bytes. An encode method sets embedData, asks SignatureHelper for the signature tree and walks
 * it with addSignatures. That walk turns each wrapper into an XmlSignature holding its format,
 * signing time, time stamps and signing certificate details. Signatures over the same data share
 * one XmlReference, found or created by getReferenceId. The signatures and references lists kept
 * in fields are then handed together to an XmlSignatureDocument for serialization.
 */
package pl.com.galmelix.crypto.library.helper;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.xml.signatureinfo.XmlSignature;
import pl.com.galmelix.xml.signatureinfo.XmlSignatureDocument;
import pl.com.galmelix.xml.signatureinfo.XmlReference;
import pl.com.galmelix.xml.tasks.TimeStamp;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.ArchiveTimeStamp;
import pl.com.galmelix.xml.signatureinfo.XmlDataObject;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.tasks.SigningCertificate;

public class SignatureInfoHelper
{
	/**
	 * Namespace passed to serialize for the output document, produced by decode below.
	 */
	private static final String namespace = decode("".toCharArray());

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] chars)
	{
		// Each character is XORed in place with a value picked by its index modulo 5, and the
		// result is interned.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 91;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 15;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Raw lists filled by addSignatures: XmlSignature entries go into signatures and XmlReference
	 * entries into references.
	 */
	ArrayList signatures = new ArrayList();
	ArrayList references = new ArrayList();
	/**
	 * Set by the encode methods before the tree is walked. It decides whether new references carry
	 * the signed data and whether data bytes are compared when matching.
	 */
	boolean embedData = false;

	/**
	 * Returns the first stored reference whose URI equals the wrapper's data file name, or null.
	 * Without embedding, a name match is enough. With embedding, a reference without data, or a
	 * wrapper without inside data, still matches by name alone. Otherwise the stored bytes must
	 * equal the wrapper's data, so two embedded documents under one name get separate references.
	 */
	private XmlReference findReference(SignatureWrapper wrapper) throws Exception
	{
		XmlReference signReference = null;
		
		if (0 == references.size())
			{
				return null;
			}
		for (int i = 0; i < references.size(); i++)
		{
			XmlReference currentReference = (XmlReference) references.get(i);
			if (currentReference.getUri().getValue().equals(wrapper.getDataFileName()) == false)
			{
				continue;
			}
			if (embedData == false)
			{
				signReference = currentReference;
				break;
			}
			if ((currentReference.getData() == null) || (wrapper.isDataInside() == false))
			{
				signReference = currentReference;
				break;
			}
			if (ByteUtils.areEqual(currentReference.getData().getBinValue(), SignatureHelper.getSignatureBytes(wrapper, null)) == true)
			{
				signReference = currentReference;
				break;
			}
		}
		return signReference;
	}
	
	/**
	 * Gives the id of the matching reference. When none matches, it creates and stores a new one
	 * with a generated id, attaching data only when embedding is on and the wrapper holds its
	 * data.
	 */
	private String getReferenceId(SignatureWrapper wrapper) throws Exception
	{
		XmlReference signReference = findReference(wrapper);
		
		if (signReference == null)
		{
			signReference = new XmlReference();
			signReference.setId(XmlUtils.generateId());
			if (embedData)
			{
				if (wrapper.isDataInside())
				{
					signReference.setData(new Base64Binary(SignatureHelper.getSignatureBytes(wrapper, null)));
				}
			}
			URI signUri = new URI();
			// A missing file name becomes an empty URI value.
			if (wrapper.getDataFileName() == null)
			{
				signUri.setValue("");
			}
			else
			{
				signUri.setValue(wrapper.getDataFileName());
			}
			signReference.setUri(signUri);
			references.add(signReference);
		}
		return signReference.getId();
	}
	
	/**
	 * Recurses into children before handling the wrapper itself, so for a wrapper A with one child
	 * B the list gets B's entry before A's.
	 */
	public void addSignatures(SignatureWrapper[] wrapperTable) throws Exception
	{
		for (int i = 0; i < wrapperTable.length; i++)
		{
			SignatureWrapper wrapper = wrapperTable[i];
			if (wrapper.getChilds().length > 0)
			{
				addSignatures(wrapper.getChilds());
			}
			XmlSignature xmlSignature = new XmlSignature();
			String refId = getReferenceId(wrapper);
			XmlDataObject dataObject = new XmlDataObject();
			dataObject.setReferenceId(refId);
			xmlSignature.setDataObject(dataObject);
			xmlSignature.setFormat(wrapper.getSignatureType().toString());
			
			// The signing time element is added in every case, but with a value only when the
			// wrapper has a time.
			SigningTime signingTime = new SigningTime();
			if (wrapper.getSigningTime() != null)
			{
				signingTime.setValue(DateUtils.formatDate(wrapper.getSigningTime()));
			}
			xmlSignature.setSigningTime(signingTime);
			
			TimeStampList tstampGroup = new TimeStampList();
			// A time stamp entry, with the stamping certificate's encoded bytes, issuer, subject,
			// serial and validity dates, is written only when the wrapper has a time stamp id.
			if (wrapperTable[i].getTimeStampId() != null)
			{
				TimeStamp tstamp = new TimeStamp();
				GMTTime time = new GMTTime();
				time.setValue(DateUtils.formatDate(wrapperTable[i].getTimeStampTime()));
				tstamp.setGMTTime(time);
				
				TimeStampingCertificate certInfo = new TimeStampingCertificate();
				certInfo.setBase64Binary(new Base64Binary(wrapperTable[i].getTimeStampingCertificate().getCert()));
				certInfo.setIssuer(new Issuer(
						wrapperTable[i].getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
				certInfo.setSubject(new Subject(
						wrapperTable[i].getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
				certInfo.setSerial(new Serial(wrapperTable[i].getTimeStampingCertificate().getSerial()));
				certInfo.setValidFrom(new ValidFrom(
						DateUtils.formatDate(wrapperTable[i].getTimeStampingCertificate().getValidityNotBefore())));
				certInfo.setValidTo(new ValidTo(
						DateUtils.formatDate(wrapperTable[i].getTimeStampingCertificate().getValidityNotAfter())));
				tstamp.setTimeStampingCertificate(certInfo);
				tstampGroup.add(tstamp);
			}
			// Each archive time stamp adds an entry built the same way as the time stamp above,
			// into the same group.
			for (int x = 0; x < wrapperTable[i].getArchiveTimeStampList().size(); x++)
			{
				TimeStampWrapper ats = wrapperTable[i].getArchiveTimeStampList().get(x);
				ArchiveTimeStamp atstamp = new ArchiveTimeStamp();
				GMTTime time = new GMTTime();
				time.setValue(DateUtils.formatDate(ats.getTimeStampTime()));
				atstamp.setGMTTime(time);
				
				TimeStampingCertificate certInfo = new TimeStampingCertificate();
				certInfo.setBase64Binary(new Base64Binary(ats.getTimeStampingCertificate().getCert()));
				certInfo.setIssuer(new Issuer(ats.getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
				certInfo.setSubject(new Subject(ats.getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
				certInfo.setSerial(new Serial(ats.getTimeStampingCertificate().getSerial()));
				certInfo.setValidFrom(new ValidFrom(DateUtils.formatDate(ats.getTimeStampingCertificate().getValidityNotBefore())));
				certInfo.setValidTo(new ValidTo(DateUtils.formatDate(ats.getTimeStampingCertificate().getValidityNotAfter())));
				atstamp.setTimeStampingCertificate(certInfo);
				tstampGroup.addArchiveTimeStamp(atstamp);
			}
			xmlSignature.setTimeStamps(tstampGroup);
			
			// The signing certificate is read without a null check, so each wrapper in the tree
			// must have one.
			SigningCertificate signCert = new SigningCertificate();
			signCert.setBase64Binary(new Base64Binary(wrapperTable[i].getSigningCertificate().getCert()));
			signCert.setIssuer(new Issuer(wrapperTable[i].getSigningCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
			signCert.setSubject(new Subject(
					wrapperTable[i].getSigningCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
			signCert.setSerial(new Serial(wrapperTable[i].getSigningCertificate().getSerial()));
			signCert.setValidFrom(new ValidFrom(DateUtils.formatDate(wrapperTable[i].getSigningCertificate().getValidityNotBefore())));
			signCert.setValidTo(new ValidTo(DateUtils.formatDate(wrapperTable[i].getSigningCertificate().getValidityNotAfter())));
			xmlSignature.setSigningCertificate(signCert);
			signatures.add(xmlSignature);
		}
	}

	public byte[] encodeFromUri(java.net.URI fileUri, boolean isEmbedded) throws Exception
	{
		// Must be set before addSignatures, which reads it while matching and creating references.
		embedData = isEmbedded;
		addSignatures(SignatureHelper.getSignatureTree(fileUri));
		XmlSignatureDocument signDoc = new XmlSignatureDocument();
		signDoc.setSignatures(signatures);
		signDoc.setReferences(references);
		return signDoc.serialize("", namespace);
	}

	public byte[] encodeFromBytes(final byte[] dataBytes, boolean isEmbedded) throws Exception
	{
		embedData = isEmbedded;
		addSignatures(SignatureHelper.getSignatureTree(dataBytes));
		XmlSignatureDocument signDoc = new XmlSignatureDocument();
		signDoc.setSignatures(signatures);
		signDoc.setReferences(references);
		return signDoc.serialize("", namespace);
	}

}
