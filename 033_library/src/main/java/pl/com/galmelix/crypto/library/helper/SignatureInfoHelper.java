package pl.com.galmelix.crypto.library.helper;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.ArchiveTimeStamp;
import pl.com.galmelix.xml.signatureinfo.XmlSignature;
import pl.com.galmelix.xml.signatureinfo.XmlSignatureDocument;
import pl.com.galmelix.xml.signatureinfo.XmlReference;
import pl.com.galmelix.xml.signatureinfo.XmlTimeStamp;
import pl.com.galmelix.xml.signatureinfo.XmlCertInfo;
import pl.com.galmelix.xml.signatureinfo.XmlTimeStampGroup;
import pl.com.galmelix.xml.signatureinfo.XmlArchiveTimeStamp;
import pl.com.galmelix.xml.signatureinfo.XmlDataObject;
import pl.com.galmelix.xml.elements.XmlTimeValue;
import pl.com.galmelix.xml.elements.XmlIssuerName;
import pl.com.galmelix.xml.elements.XmlSerialNumber;
import pl.com.galmelix.xml.elements.XmlSigningTimeValue;
import pl.com.galmelix.xml.elements.XmlSubjectName;
import pl.com.galmelix.xml.elements.UriValue;
import pl.com.galmelix.xml.elements.XmlNotBefore;
import pl.com.galmelix.xml.elements.XmlNotAfter;
import pl.com.galmelix.xml.elements.XmlBinaryData;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.elements.XmlSigningCertificate;

public class SignatureInfoHelper
{
	private static final String namespace = decode("".toCharArray());

	// XOR-decodes an obfuscated string literal
	private static String decode(char[] chars)
	{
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
	
	ArrayList signatures = new ArrayList();
	ArrayList references = new ArrayList();
	boolean embedData = false;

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
			if (ByteUtils.areEqual(currentReference.getData().getBytes(), SignatureHelper.getSignedData(wrapper)) == true)
			{
				signReference = currentReference;
				break;
			}
		}
		return signReference;
	}
	
	private String getReferenceId(SignatureWrapper wrapper) throws Exception
	{
		XmlReference signReference = findReference(wrapper);
		
		if (signReference == null)
		{
			signReference = new XmlReference();
			signReference.setId(XmlDefaults.newId());
			if (embedData)
			{
				if (wrapper.isDataInside())
				{
					signReference.setData(new XmlBinaryData(SignatureHelper.getSignedData(wrapper)));
				}
			}
			UriValue signUri = new UriValue();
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
			xmlSignature.setFormat(wrapper.getSignatureType().getSignatureFormat());
			
			XmlSigningTimeValue signingTime = new XmlSigningTimeValue();
			if (wrapper.getSigningTime() != null)
			{
				signingTime.setValue(DateUtils.formatDate(wrapper.getSigningTime()));
			}
			xmlSignature.setSigningTime(signingTime);
			
			XmlTimeStampGroup tstampGroup = new XmlTimeStampGroup();
			if (wrapperTable[i].getTimeStampId() != null)
			{
				XmlTimeStamp tstamp = new XmlTimeStamp();
				XmlTimeValue time = new XmlTimeValue();
				time.setValue(DateUtils.formatDate(wrapperTable[i].getTimeStampTime()));
				tstamp.setTime(time);
				
				XmlCertInfo certInfo = new XmlCertInfo();
				certInfo.setCertificate(new XmlBinaryData(wrapperTable[i].getTimeStampingCertificate().getCert()));
				certInfo.setIssuerName(new XmlIssuerName(
						wrapperTable[i].getTimeStampingCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
				certInfo.setSubjectName(new XmlSubjectName(
						wrapperTable[i].getTimeStampingCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
				certInfo.setSerialNumber(new XmlSerialNumber(wrapperTable[i].getTimeStampingCertificate().getSerial()));
				certInfo.setNotBefore(new XmlNotBefore(
						DateUtils.formatDate(wrapperTable[i].getTimeStampingCertificate().getValidityNotBefore())));
				certInfo.setNotAfter(new XmlNotAfter(
						DateUtils.formatDate(wrapperTable[i].getTimeStampingCertificate().getValidityNotAfter())));
				tstamp.setCertInfo(certInfo);
				tstampGroup.addTimeStamp(tstamp);
			}
			for (int x = 0; x < wrapperTable[i].getArchiveTimeStampList().size(); x++)
			{
				ArchiveTimeStamp ats = (ArchiveTimeStamp) wrapperTable[i].getArchiveTimeStampList().get(x);
				XmlArchiveTimeStamp atstamp = new XmlArchiveTimeStamp();
				XmlTimeValue time = new XmlTimeValue();
				time.setValue(DateUtils.formatDate(ats.getTime()));
				atstamp.setTime(time);
				atstamp.setUri(new URI(ats.getUri()));
				
				XmlCertInfo certInfo = new XmlCertInfo();
				certInfo.setCertificate(new XmlBinaryData(ats.getCertificate().getCert()));
				certInfo.setIssuerName(new XmlIssuerName(ats.getCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
				certInfo.setSubjectName(new XmlSubjectName(ats.getCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
				certInfo.setSerialNumber(new XmlSerialNumber(ats.getCertificate().getSerial()));
				certInfo.setNotBefore(new XmlNotBefore(DateUtils.formatDate(ats.getCertificate().getValidityNotBefore())));
				certInfo.setNotAfter(new XmlNotAfter(DateUtils.formatDate(ats.getCertificate().getValidityNotAfter())));
				atstamp.setCertInfo(certInfo);
				tstampGroup.addArchiveTimeStamp(atstamp);
			}
			xmlSignature.setTimeStamps(tstampGroup);
			
			XmlSigningCertificate signCert = new XmlSigningCertificate();
			signCert.setCertificate(new XmlBinaryData(wrapperTable[i].getSigningCertificate().getCert()));
			signCert.setIssuerName(new XmlIssuerName(wrapperTable[i].getSigningCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
			signCert.setSubjectName(new XmlSubjectName(
					wrapperTable[i].getSigningCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
			signCert.setSerialNumber(new XmlSerialNumber(wrapperTable[i].getSigningCertificate().getSerial()));
			signCert.setNotBefore(new XmlNotBefore(DateUtils.formatDate(wrapperTable[i].getSigningCertificate().getValidityNotBefore())));
			signCert.setNotAfter(new XmlNotAfter(DateUtils.formatDate(wrapperTable[i].getSigningCertificate().getValidityNotAfter())));
			xmlSignature.setSigningCertificate(signCert);
			signatures.add(xmlSignature);
		}
	}

	public byte[] encodeFromUri(URI fileUri, boolean isEmbedded) throws Exception
	{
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
