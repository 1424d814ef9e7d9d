/*
 * Builds time-stamp requests, posts them to the configured host, decodes the replies and checks
 * time-stamp tokens against the data they cover. A request starts as a digest of the caller's data
 * paired with its digest algorithm, an optional policy and a non-negative integer derived by
 * hashing a newly generated id. When authorisation is on, the request is further wrapped in PKCS#7
 * SignedData signed with the configured key. The four request methods share one path:
 * buildRequestWithAlgorithm, DataReader.postData, decoding into Container, then describeStatus,
 * whose non-empty text becomes an EngineStateException. The four verify methods accept a full
 * response or a bare ContentInfo and all end in verifyResponse. Message keys and OID texts come
 * from the strings table filled once in the static initializer, and the password container is
 * static, shared by every instance.
 */
package pl.com.galmelix.engineutil;

import pl.com.galmelix.encoding.NameStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cert.Bundle;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.cert.Container;
import pl.com.galmelix.cert.ExtensionType;
import pl.com.galmelix.cert.NamedValue;
import pl.com.galmelix.cert.TbsCertList;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.CodedException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.TimeStampCounter;

public class TimeStampClient 
{
	/**
	 * Supplies the provider, digest algorithm, policy, host URL, authorisation flag and signing
	 * key used to build and send requests; the one-argument constructor leaves it null, so set it
	 * before calling any request method.
	 */
	private TimeStampingProperties timeStampingProperties;

	/**
	 * Static, so every constructor call overwrites it and the most recently built instance's
	 * container is the one used when any instance signs an authorised request.
	 */
	private static PasswordContainer passwordContainer = null;

	/**
	 * Decoded text table; its entries are used by index as MessageManager keys, as OID texts and
	 * once as a file name in main.
	 */
	private static final String[] strings;

	/*
	 * the message keys are stored XOR-encoded and decoded once when the class is loaded
	 */
	static
	{
		// Entries are filled in order across both sources through count, up to 43 slots.
		String[] decoded = new String[43];
		int count = 0;
		String source = "";
		int length = source.length();
		// The first part of each source has this fixed length; each later part takes its length
		// from the single character just before it.
		int partLength = 26;
		int key = 84;
		boolean secondSource = false;
		// Starts at -1 because every pass first advances one position, which on later passes steps
		// over the length character.
		int position = -1;
		while (true)
		{
			position++;
			decoded[count++] = decodePart(source.substring(position, position + partLength), key);
			position += partLength;
			if (position < length)
			{
				// The character's value becomes the next part's length, and the increment at the
				// top of the loop then steps past it.
				partLength = source.charAt(position);
			}
			else if (!secondSource)
			{
				// Switches once to a second source with its own key, resetting length and position
				// as at the start; running out of the second source ends the loop.
				secondSource = true;
				source = "";
				length = source.length();
				partLength = 26;
				position = -1;
				key = 76;
			}
			else
			{
				break;
			}
		}
		strings = decoded;
	}

	/**
	 * Decodes one part by XOR-ing each character with key ^ mask, where the mask repeats every 7
	 * positions; with key 84 the first character is XOR-ed with 84 ^ 25 = 77, and the eighth uses
	 * 77 again. The result is interned.
	 */
	private static String decodePart(String part, int key)
	{
		char[] chars = part.toCharArray();
		int index = 0;
		do
		{
			int mask;
			switch (index % 7)
			{
				case 0: mask = 25; break;
				case 1: mask = 30; break;
				case 2: mask = 30; break;
				case 3: mask = 2; break;
				case 4: mask = 95; break;
				case 5: mask = 69; break;
				default: mask = 21; break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Leaves timeStampingProperties null; only the static methods and describeStatus can be used
	 * until setTimeStampingProperties is called.
	 */
	public TimeStampClient(PasswordContainer c)
	{
		passwordContainer = c;
	}
	
	public TimeStampClient(TimeStampingProperties timeStampingProperties, PasswordContainer c)
	{
		this.timeStampingProperties = timeStampingProperties;
		passwordContainer = c;
	}

	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}

	public void setTimeStampingProperties(
			TimeStampingProperties timeStampingProperties) {
		this.timeStampingProperties = timeStampingProperties;
	}

	/**
	 * Hashes the raw data with the configured digest algorithm and builds the request around that
	 * digest, so only the digest travels to the host.
	 */
	public byte[] buildRequest(byte[] data) throws PasswordException, Exception
	{
		byte[] hash = timeStampingProperties.getPublicProvider().hashMessage(data, timeStampingProperties.getDigestAlgorithm());
		return buildRequestWithAlgorithm(hash, timeStampingProperties.getDigestAlgorithm());

	}

	/**
	 * data must already be a digest made with algorithm; it is stored as an OCTET_STRING next to
	 * the algorithm OID. Returns either the DER request itself or, with authorisation on, a
	 * ContentInfo carrying the request inside SignedData.
	 */
	public byte[] buildRequestWithAlgorithm(byte[] data, SupportedDigestAlgorithm algorithm) throws PasswordException, ProviderException, CodedException
	{
		NamedValue algorithmIdentifier = new NamedValue(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(algorithm.getOid()), new OCTET_STRING(data));

		Bundle timeStampRequest = new Bundle(algorithmIdentifier);

		// A null or empty policy leaves the policy field out of the request.
		if (timeStampingProperties.getPolicy() != null && timeStampingProperties.getPolicy().length() > 0)
		{
			timeStampRequest.setPolicy(new OBJECT_IDENTIFIER(timeStampingProperties.getPolicy()));
		}
		
		// data is reused to hold a digest of a freshly generated id; it has nothing to do with the
		// caller's digest and is encoded as an INTEGER below.
		data = timeStampingProperties.getPublicProvider().hashMessage(XmlUtils.generateId().getBytes(), timeStampingProperties.getDigestAlgorithm());

		// keeps the nonce a positive integer
		if (data[0] < 0)
		{
			// Example: a first byte of 0x9A would make the two's-complement INTEGER negative;
			// writing 0x10 instead keeps the same length and a positive value.
			data[0] = 0x10;
		}
		
		timeStampRequest.setAlgorithm(new INTEGER(data));
		timeStampRequest.setExtra(new BOOLEAN(true));			
		// DER encoding of the assembled request; this is what gets posted when authorisation is
		// off.
		data = org.mozilla.jss.asn1.ASN1Util.encode(timeStampRequest);
		
		// With authorisation, the encoded request becomes the content of a SignedData signed with
		// the configured key certificate.
		if (timeStampingProperties.isAuthorisation())
		{
			org.mozilla.jss.pkcs7.ContentInfo c = new org.mozilla.jss.pkcs7.ContentInfo(data);
			SET certificates = new SET();
			// The signer's certificate is embedded so the receiver can check the signature without
			// a lookup.
			certificates.addElement(timeStampingProperties.getKeyCertInfo().getCertDecoded());
			// Digest algorithm with explicit NULL parameters; the same object is placed in the
			// signer info below, so both places always agree.
			org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgorithm = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(timeStampingProperties.getDigestAlgorithm().getOid(), new NULL());
			
			SET certificateSet = new SET();
			certificateSet.addElement(digestAlgorithm);
			// Digest of the encoded request; it goes into a signed attribute rather than directly
			// under the signature.
			data = timeStampingProperties.getPublicProvider().hashMessage(data, timeStampingProperties.getDigestAlgorithm());
			
			// Signed attributes: one of type strings[36] holding the OID strings[33], and one of
			// type strings[8] holding the request digest.
			SET m = new SET();

			SET c2 = new SET();
			c2.addElement(new OBJECT_IDENTIFIER(strings[33]));
			Attribute a2 = new Attribute(new OBJECT_IDENTIFIER(strings[36]), c2);
			m.addElement(a2);

			SET digestValues = new SET();
			digestValues.addElement(new OCTET_STRING(data));
			Attribute attribute2 = new Attribute(new OBJECT_IDENTIFIER(strings[8]), digestValues);
			m.addElement(attribute2);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			try
			{
				// The bytes of this encoded set are what get hashed and signed below.
				m.encode(byteStream);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			
			// The attribute set's encoding is hashed, and signData receives that hash with the key
			// certificate and the shared password container.
			byte[] hashM = timeStampingProperties.getPublicProvider().hashMessage(byteStream.toByteArray(), timeStampingProperties.getDigestAlgorithm());                    

			data = timeStampingProperties.getKeyCertInfo().getPrivateProvider().signData(hashM, timeStampingProperties.getDigestAlgorithm(), timeStampingProperties.getKeyCertInfo(), passwordContainer);
			
			org.mozilla.jss.pkix.cert.Certificate cert = timeStampingProperties.getKeyCertInfo().getCertDecoded();

			// Signer info fields in order: version 1, issuer and serial of the signing
			// certificate, digest algorithm, the attributes under tag [0], signature algorithm
			// strings[37] with NULL parameters, then the signature value.
			SEQUENCE sis = new SEQUENCE();
			sis.addElement(new INTEGER(1L));

			org.mozilla.jss.pkcs7.IssuerAndSerialNumber m2 = new org.mozilla.jss.pkcs7.IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber());

			sis.addElement(m2);
			sis.addElement(digestAlgorithm);
			sis.addElement(new Tag(0L), m);

			sis.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(strings[37]), new NULL()));

			sis.addElement(new OCTET_STRING(data));

			c2 = new SET();
			c2.addElement(sis);

			// No CRLs are passed; c2 now holds the single signer info, replacing the
			// attribute-value set it held earlier.
			SignedData signedData = new SignedData(certificateSet, c, certificates, null, c2);
			c = new org.mozilla.jss.pkcs7.ContentInfo(signedData);
			ByteArrayOutputStream byteStream2 = new ByteArrayOutputStream();
			try
			{
				c.encode(byteStream2);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			// Returns the encoded ContentInfo around the SignedData instead of the bare request.
			return byteStream2.toByteArray();
		}
		return data;
	}

	/**
	 * Status values 0 and 1 give an empty string, which every caller treats as success; higher
	 * values get text from the first fail-info bit followed by the status strings.
	 */
	public String describeStatus(ExtensionType stat)
	{
		String descriptionn = "";
		
		if (stat.getStatus().intValue() <= 1) 
		{
			return descriptionn;
		}
		
        if (stat.getFailInfo() != null) 
        {
        	// Only the lowest set bit is described; bits other than 0, 2, 5, 14, 15, 16, 17 and 25
        	// add nothing, and an empty bit set yields -1, which matches no case.
        	switch (stat.getFailInfo().toBitSet().nextSetBit(0)) 
        	{
    			case 0: descriptionn += MessageManager.getMessage(strings[29]); break;
    			case 2: descriptionn += MessageManager.getMessage(strings[14]);	break;
    			case 5: descriptionn += MessageManager.getMessage(strings[23]);	break;
    			case 14: descriptionn += MessageManager.getMessage(strings[9]);	break;
    			case 15: descriptionn += MessageManager.getMessage(strings[18]);break;
    			case 16: descriptionn += MessageManager.getMessage(strings[15]); break;
    			case 17: descriptionn += MessageManager.getMessage(strings[11]); break;
    			case 25: descriptionn += MessageManager.getMessage(strings[40]); break; 			
        	}
        } 

		String text2 = "";

		// Joins the status strings with newlines; an empty string adds no text but still gets its
		// separator, so ["a", "", "b"] gives "a\n\nb".
		for (int i = 0; i < stat.getStatusStrings().size(); i++) 
		{
			UTF8String item = (UTF8String)stat.getStatusStrings().elementAt(i);
			if (item.toString().length() > 0)
			{
                text2 += item.toString();
			}
			if (i + 1 < stat.getStatusStrings().size()) 
			{
                text2 += "\n";
			}
		}
        if (text2.length() > 0) 
		{
            // The joined text is inserted into the pattern named by strings[31] through
            // MessageFormat and appended after the fail-info text.
            descriptionn = descriptionn + "" + MessageFormat.format(MessageManager.getMessage(strings[31]), text2) + "";
		}
		return descriptionn;

	}

	/**
	 * Builds, posts and decodes one request and returns the token body. Building exceptions are
	 * wrapped with their own code, transport failures become 1025, undecodable replies 1024, and a
	 * failure status 1026.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStamp(byte[] timeStport, SupportedDigestAlgorithm algorithm) throws EngineStateException
	{

		LogDispatcher.log(MessageManager.getMessage(strings[4]));

		/*
		 * creating request
		 */
		byte[] request = null;
		try
		{
			request = buildRequestWithAlgorithm(timeStport, algorithm);
		}
		catch (PasswordException ex)
		{
			throw new EngineStateException(ex.getMessage(), ex.getCode());
		}
		catch (CodedException ex)
		{
			throw new EngineStateException(ex.getMessage(), ex.getCode());
		}
		catch (ProviderException ex)
		{
			throw new EngineStateException(ex.getMessage(), ex.getCode());
		}

		/*
		 * sending request
		 */
		byte[] responsetsa = null;
		try
		{
			// Any exception from creating the URL or posting, including a malformed host, is
			// reported with code 1025.
			responsetsa = DataReader.postData(new URL(timeStampingProperties.getTimeStampHost()), request);
		}
		catch (Exception ex)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[34]) + " " + ex.getMessage(), 1025);
		}

		/*
		 * decoding response
		 */
		Container tsresp;
		try 
		{
			tsresp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), responsetsa);
		} 
		catch (Exception ex1) 
		{
            throw new EngineStateException(MessageManager.getMessage(strings[0]) + " " + ex1.getMessage(), 1024);
		}

		// A non-empty description means a failure status; the description is computed again for
		// the thrown message.
		String status = describeStatus(tsresp.getHeader());
		if (status.length() > 0) 
		{
            throw new EngineStateException(MessageManager.getMessage(strings[16]) + " " + describeStatus(tsresp.getHeader()), 1026);			
		}
		else
			status = MessageManager.getMessage(strings[30]);
		// On the success path the logged text is the message from strings[30].
		LogDispatcher.log(status);
		
		return tsresp.getBody();
	}

	/**
	 * Same exchange as requestTimeStamp, but building exceptions propagate unwrapped. When trw is
	 * not null it is filled from the first signer info: token time, result 0, certificate chain
	 * resolved through localStore and fact, signed attributes and signing certificate.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampInto(byte[] timeStport, SupportedDigestAlgorithm algorithm, TimeStampingResultWrapper trw, LocalStore localStore, CertificateInfoWrapperFactory fact) throws PasswordException, ProviderException, EngineStateException, CodedException
	{			   
		LogDispatcher.log(MessageManager.getMessage(strings[22]));
		
		byte[] request = buildRequestWithAlgorithm(timeStport, algorithm);
		
		byte[] responsetsa = null;
		try
		{
			responsetsa = DataReader.postData(new URL(timeStampingProperties.getTimeStampHost()), request);
		}
		catch (TransportException ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[2]) + " " + ex1.getMessage(), 1025);        			
		}
		catch (MalformedURLException ex1)
		{
			// A malformed host URL gets code 1027, separate from transport errors with 1025.
			throw new EngineStateException(MessageManager.getMessage(strings[41]) + " " + ex1.getMessage(), 1027);			
		}
		catch (IOException ex1)
		{
			ex1.printStackTrace();
		}

		Container tsresp = null;
		try 
		{
			tsresp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), responsetsa);
		} 
		catch (Exception ex1) 
		{
            throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
	    }

		String status = describeStatus(tsresp.getHeader());
		if (status.length() > 0)
		{ 
	        throw new EngineStateException(MessageManager.getMessage(strings[16]) + " " + describeStatus(tsresp.getHeader()), 1026);			
		}

		try
		{
			if (trw != null)
            {
	            SignedData sd = tsresp.getBodyTree();
	            // The encapsulated token info is decoded, and its getIssuer() value is taken as
	            // the time stamp's time.
	            TbsCertList tstInfo = Container.decodeTstInfo(sd);      							
	            trw.setTime(tstInfo.getIssuer().toDate());
	            trw.setResult(0);
	            SignerInfo si = (SignerInfo)sd.getSignerInfos().elementAt(0);
	            trw.setCertPath(CertificateUtils.getChain(CertificateUtils.findSignerCertificate(si), localStore, fact));                
	            trw.setAttributes(CertificateUtils.getAttributes(si.getAuthenticatedAttributes()));
	            trw.setSigningCertificate(CertificateUtils.findSignerCertificate(si));
            }
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
			// Any failure while filling the wrapper is reported with code 1999.
			throw new EngineStateException(ex1.getMessage(), 1999);			
		}
		
		LogDispatcher.log(MessageManager.getMessage(strings[6]));

		return tsresp.getBody();
	}

	/**
	 * Same exchange, but returns the complete raw response bytes, status header included, rather
	 * than the decoded body; localStore is not used.
	 */
	public byte[] requestTimeStampBytes(byte[] timeStport, SupportedDigestAlgorithm algorithm, LocalStore localStore) throws PasswordException, ProviderException, EngineStateException, CodedException
	{			   

		LogDispatcher.log(MessageManager.getMessage(strings[22]));
		
		byte[] request = buildRequestWithAlgorithm(timeStport, algorithm);
		
		byte[] responsetsa = null;
		try
		{
			responsetsa = DataReader.postData(new URL(timeStampingProperties.getTimeStampHost()), request);
		}
		catch (TransportException ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[2]) + " " + ex1.getMessage(), 1025);        			
		}
		catch (MalformedURLException ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[7]) + " " + ex1.getMessage(), 1027);			
		}
		
		Container tsresp = null;
		try 
		{
			tsresp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), responsetsa);
		} 
		catch (Exception ex1) 
		{
            throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
	    }

		String status = describeStatus(tsresp.getHeader());
		if (status.length() > 0)
		{ 
	        throw new EngineStateException(MessageManager.getMessage(strings[16]) + " " + describeStatus(tsresp.getHeader()), 1026);			
		}
		else
			status = MessageManager.getMessage(strings[6]);
		             				
		LogDispatcher.log(status);
		
		return responsetsa;
	}

	/**
	 * Passes the token's formatted time to callback before the status is checked;
	 * PasswordException and ProviderException are wrapped with their own code, while
	 * CodedException propagates as thrown.
	 */
	public org.mozilla.jss.pkcs7.ContentInfo requestTimeStampWithCallback(byte[] timeStport, SupportedDigestAlgorithm algorithm, TimeStampCounter callback) throws EngineStateException, CodedException
	{			   
		byte[] request = null;

		LogDispatcher.log(MessageManager.getMessage(strings[22]));
		
		/*
		 * creating request
		 */
		try
		{
			request = buildRequestWithAlgorithm(timeStport, algorithm);
		}
		catch (PasswordException ex)
		{
			throw new EngineStateException(ex.getMessage(), ex.getCode());
		}
		catch (ProviderException ex)
		{
			throw new EngineStateException(ex.getMessage(), ex.getCode());
		}

		/*
		 * sending request
		 */
		byte[] responsetsa = null;
		try
		{
			responsetsa = DataReader.postData(new URL(timeStampingProperties.getTimeStampHost()), request);
		}
		catch (Exception ex)
		{
			// Transport failures here get code 1026, the code the other request methods use for a
			// failure status.
			throw new EngineStateException(MessageManager.getMessage(strings[16]) + " " + ex.getMessage(), 1026);
		}

		/*
		 * decoding response
		 */
		Container tsresp;
		try 
		{
			tsresp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), responsetsa);
			// Reaches the SignedData's encapsulated content, an OCTET_STRING holding the encoded
			// token info; a body of any other shape ends in the 1024 handler.
			OCTET_STRING sigValue = (OCTET_STRING)((SignedData)tsresp.getBody().getInterpretedContent()).getContentInfo().getInterpretedContent();
			byte[] val = sigValue.toByteArray();
			TbsCertList ts1;
			
			ts1 = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);

			// Because this runs before the status check, the callback can already hold a time when
			// the method then throws 1026.
			callback.setTimeStamp(DateUtils.formatDate(ts1.getIssuer().toDate()));
			
		} 
		catch (Exception ex1) 
		{
            throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
		}

		/*
		 * validation step...
		 */
		String status = describeStatus(tsresp.getHeader());
		if (status.length() > 0)
		{ 
	        throw new EngineStateException(MessageManager.getMessage(strings[16]) + " " + describeStatus(tsresp.getHeader()), 1026);									
		}						
		else
			status = MessageManager.getMessage(strings[6]);

		LogDispatcher.log(status);
		
		return tsresp.getBody();
	}

	/**
	 * Checks one token in order: imprint against the caller's bytes, the content-digest attribute
	 * against the encapsulated content, the signature over the signed attributes, then the signer
	 * certificate at the token time. Failures throw 1030 for undecodable info, 1028 for imprint or
	 * digest, 1029 for the signature; success returns the decoded token info.
	 */
	private TbsCertList verifyResponse(SignedData sd, RevocationChecker verifier, byte[] timeStportInstance, LocalStore localStore, boolean verifyStrictly) throws pl.com.galmelix.timestamp.CodedException, EngineStateException, InvalidBERException, ProviderException
	{
		LogDispatcher.log(MessageManager.getMessage(strings[26]));

		SET ss = sd.getSignerInfos();
		// using only first signer info!
		SignerInfo si = (SignerInfo)ss.elementAt(0);

		// The signer's digest algorithm hashes the encapsulated content below, while the token
		// info's own algorithm (alg) is used for the imprint and signature checks.
		SupportedDigestAlgorithm tsDigestAlgorithm = SupportedDigestAlgorithm.fromOid(si.getDigestAlgorithmIdentifer().getOID());
		SupportedSignatureAlgorithm signatureAlgorithm = SupportedSignatureAlgorithm.fromAlgorithm(si.getDigestEncryptionAlgorithmIdentifier());

		OCTET_STRING sigValue = (OCTET_STRING)sd.getContentInfo().getInterpretedContent();
		byte[] val = sigValue.toByteArray();
		TbsCertList ts1;
		try
		{
			ts1 = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[25]), 1030);
		}
		// The imprint digest carried in the token info, read through
		// getSignatureAlgorithm().getValue().
		byte[] digest = ts1.getSignatureAlgorithm().getValue().toByteArray();
		SupportedDigestAlgorithm alg = SupportedDigestAlgorithm.fromOid(ts1.getSignatureAlgorithm().getName().getOID());

		boolean ok = false;

		// Strict mode expects timeStportInstance to be the digest already and compares bytes
		// directly; otherwise it is hashed with alg first. For data D, non-strict compares the
		// imprint with hash(D), strict with D itself.
		if (verifyStrictly)
        {
            ok = ByteUtils.areEqual(digest, timeStportInstance);
        }
		else
        {
            ok = ByteUtils.areEqual(digest, verifier.getCryptoProvider().hashMessage(timeStportInstance, alg));
        }

		if (ok == false)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[35]), 1028);
		}

		SET signAttributes = si.getAuthenticatedAttributes();
		boolean digestMatched = false;

		if (signAttributes != null)
		{
            int attributesCount = signAttributes.size();
			// Only the first attribute whose type equals the OID strings[27] is checked; the loop
			// stops there.
			OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER(strings[27]);
			for (int i = 0; i < attributesCount; i++)
			{
				Attribute attribute = (Attribute)signAttributes.elementAt(i);
				if (attribute.getType().equals(oid))
				{ 
					OCTET_STRING sdAttVal = null;
				
					try
                    {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The first value of the attribute is re-encoded and decoded as an
						// OCTET_STRING to read the stored digest.
						attribute.getValues().elementAt(0).encode(out);
						out.close();
	
						sdAttVal = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), out.toByteArray());
                    }
				    catch (IOException ex1)
				    {
						ex1.printStackTrace();
				    }
					// Hashes the encapsulated token info bytes with the signer's digest algorithm;
					// the result must equal the stored digest.
					byte []digestMessageValue = verifier.getCryptoProvider().hashMessage(val, tsDigestAlgorithm);
					if (ByteUtils.areEqual(digestMessageValue, sdAttVal.toByteArray()) == false)
                    {
                        throw new EngineStateException(MessageManager.getMessage(strings[21]), 1028);
                    }
					digestMatched = true;
					break;
				}
			}
		}
		// No attributes at all, or none of that type, is treated like a digest mismatch and gets
		// code 1028.
		if (!digestMatched)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[21]), 1028);
		}

		byte []signatureValue = si.getEncryptedDigest();
		// Picks, from the certificates embedded in the SignedData, the one matching the signer's
		// issuer and serial number.
		org.mozilla.jss.pkix.cert.Certificate signerCert = SignatureHelper2.findMatchingCertificate(sd.getCertificates(), si.getIssuerAndSerialNumber());

		// The signature is checked over the DER encoding of the whole attribute set.
		ok = verifier.getCryptoProvider().verifySignature(org.mozilla.jss.asn1.ASN1Util.encode(signAttributes), signatureValue, signatureAlgorithm, signerCert, alg);

		/*
		 * retry with an alternative encoding of the signed attributes
		 */
		if (ok == false && signAttributes != null)
		{
			byte[] attrDERValue = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				// Second attempt uses a BER encoding under the set's own tag; an encoding error is
				// ignored and verification runs on whatever bytes were written.
				signAttributes.BERencode(signAttributes.getTag(), out);
			}
			catch(Exception ex)
			{ 
			}
	        attrDERValue = out.toByteArray();
			ok = verifier.getCryptoProvider().verifySignature(attrDERValue, signatureValue, signatureAlgorithm, signerCert, alg);
		}

		if (ok == false)
        {
            throw new EngineStateException(MessageManager.getMessage(strings[10]), 1029);
        }

		/*
		 * validate the signer certificate at the time stamp's time
		 */
		verifier.setVerificationDate(ts1.getIssuer().toDate());
		// The verification date is set to the token's time first, so the certificate is checked as
		// of that time rather than now.
		verifier.verifyCertificate(signerCert, false, 4, localStore);            			
		
		LogDispatcher.log(MessageManager.getMessage(strings[32]));

		return ts1;
	}			

	/**
	 * Non-strict check: timeStportInstance is the covered data, which verifyResponse hashes with
	 * the token's algorithm; returns the token time.
	 */
	public Date verifyTimeStamp(org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp, byte[] timeStportInstance, RevocationChecker verifier, LocalStore localStore) throws ProviderException, EngineStateException, pl.com.galmelix.timestamp.CodedException, InvalidBERException
	{
		SignedData sd = null;
		try
		{
			LogDispatcher.log(MessageManager.getMessage(strings[3]));
			sd = (SignedData)signatureTimeStamp.getInterpretedContent();
			LogDispatcher.log(MessageManager.getMessage(strings[13]));
			
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
		}
		TbsCertList ts1 = verifyResponse(sd, verifier, timeStportInstance, localStore, false);
		return ts1.getIssuer().toDate();
	}

	/**
	 * Reads the token time without any verification; any decoding problem becomes code 1030.
	 */
	public static Date extractTime(org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp) throws EngineStateException
	{
		try
		{
			SignedData sd;
			sd = (SignedData)signatureTimeStamp.getInterpretedContent();
			OCTET_STRING sigValue = (OCTET_STRING)sd.getContentInfo().getInterpretedContent();
	
			byte[] val = sigValue.toByteArray();
			TbsCertList ts1 = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);
			return ts1.getIssuer().toDate();
		}
		catch (Exception ex)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[5]), 1030);
		}		
	}

	/**
	 * Strict check: timeStportInstance must be the digest itself, compared byte for byte with the
	 * imprint.
	 */
	public Date verifyTimeStampStrict(org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp, byte[] timeStportInstance, RevocationChecker verifier, LocalStore localStore) throws ProviderException, EngineStateException, pl.com.galmelix.timestamp.CodedException, InvalidBERException
	{
		SignedData sd = null;
		try
		{
			LogDispatcher.log(MessageManager.getMessage(strings[38]));
			sd = (SignedData)signatureTimeStamp.getInterpretedContent();
			LogDispatcher.log(MessageManager.getMessage(strings[13]));
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
		}
		TbsCertList ts1 = verifyResponse(sd, verifier, timeStportInstance, localStore, true);
		return ts1.getIssuer().toDate();
	}

	/**
	 * Accepts either a full response or a bare ContentInfo: only an InvalidBERException from the
	 * response decode triggers the second attempt, and any other failure becomes 1024.
	 */
	public Date verifyTimeStampToken(byte[] timestamp, byte[] timeStportInstance, RevocationChecker verifier, LocalStore localStore) throws ProviderException, EngineStateException, pl.com.galmelix.timestamp.CodedException, InvalidBERException
	{
		org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp = null;
		try
		{
			LogDispatcher.log(MessageManager.getMessage(strings[24]));
			Container tsResponse = null;
			try
			{
				tsResponse = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), timestamp);
				signatureTimeStamp = tsResponse.getBody();
			}
			catch (InvalidBERException bex)
			{
				signatureTimeStamp = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timestamp);
			}
			LogDispatcher.log(MessageManager.getMessage(strings[42]));
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);				        			
		}
		
		return verifyTimeStamp(signatureTimeStamp, timeStportInstance, verifier, localStore);        			

	}

	/**
	 * Same two-way decoding as verifyTimeStampToken, followed by the strict check.
	 */
	public Date verifyTimeStampTokenStrict(byte[] timestamp, byte[] timeStportInstance, RevocationChecker verifier, LocalStore localStore) throws ProviderException, EngineStateException, pl.com.galmelix.timestamp.CodedException, InvalidBERException
	{
		org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp = null;
		try
		{
			LogDispatcher.log(MessageManager.getMessage(strings[12]));
			Container tsResponse = null;
			try
			{
				tsResponse = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), timestamp);
				signatureTimeStamp = tsResponse.getBody();
			}
			catch (InvalidBERException bex)
			{
				signatureTimeStamp = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timestamp);
			}
			LogDispatcher.log(MessageManager.getMessage(strings[39]));
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);				        			
		}
		
		return verifyTimeStampStrict(signatureTimeStamp, timeStportInstance, verifier, localStore);        			

	}

	/**
	 * Returns the digest algorithm named in the token info without verifying anything; the 1030
	 * exception thrown inside is caught by the outer handler and rethrown with code 1024.
	 */
	public static SupportedDigestAlgorithm extractDigestAlgorithm(byte[] timestamp) throws EngineStateException
	{
		org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp = null;
		try
		{
			LogDispatcher.log(MessageManager.getMessage(strings[24]));
			Container tsResponse = null;
			try
			{
				tsResponse = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), timestamp);
				signatureTimeStamp = tsResponse.getBody();
			}
			catch (InvalidBERException bex)
			{
				signatureTimeStamp = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), timestamp);
			}

			SignedData sd = (SignedData)signatureTimeStamp.getInterpretedContent();
			OCTET_STRING sigValue = (OCTET_STRING)sd.getContentInfo().getInterpretedContent();

			byte[] val = sigValue.toByteArray();
			TbsCertList ts1;
			try
			{
				ts1 = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);
			}
			catch (Exception ex)
			{
				throw new EngineStateException(MessageManager.getMessage(strings[5]), 1030);
			}
			LogDispatcher.log(MessageManager.getMessage(strings[42]));
			return SupportedDigestAlgorithm.fromOid(ts1.getSignatureAlgorithm().getName().getOID());        			
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);				        			
		}

	}

	/**
	 * Unwraps the response body and delegates; any failure, including a body that is not
	 * SignedData, becomes 1024.
	 */
	public static TimeStampInfoWrapper toTokenWrapper(Container timeStampResponse) throws EngineStateException
	{
		try
		{
			return toTokenWrapper((SignedData)timeStampResponse.getBody().getInterpretedContent());        			
		}
		catch (Exception ex1)
		{
			throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
		}
	}

	/**
	 * Describes the token from its first signer: the matching embedded certificate, its issuer,
	 * subject and serial number as text, and the time from the decoded token info.
	 */
	public static TimeStampInfoWrapper toTokenWrapper(SignedData sd) throws Exception
	{
		SignerInfo info = (SignerInfo)sd.getSignerInfos().elementAt(0);
		org.mozilla.jss.pkix.cert.Certificate signerCert = SignatureHelper2.findMatchingCertificate(sd.getCertificates(), info.getIssuerAndSerialNumber());
		OCTET_STRING sigValue = (OCTET_STRING)sd.getContentInfo().getInterpretedContent();
		byte[] val = sigValue.toByteArray();
		TbsCertList ts1 = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);
		TimeStampInfoWrapper timeStampTokenWrapper = new TimeStampInfoWrapper();
		timeStampTokenWrapper.setCertificate(signerCert);
		timeStampTokenWrapper.setTime(ts1.getIssuer().toDate());
		timeStampTokenWrapper.setIssuer(NameStrings.text(signerCert.getInfo().getIssuer()));
		timeStampTokenWrapper.setSubject(NameStrings.text(signerCert.getInfo().getSubject()));
		timeStampTokenWrapper.setSerialNumber(signerCert.getInfo().getSerialNumber().toString());
		return timeStampTokenWrapper;
	}

	/**
	 * Tries a bare ContentInfo first, then a full response; when both fail only the second error
	 * is reported, with code 1024.
	 */
	public static TimeStampInfoWrapper parseResultWrapper(byte[] bs) throws EngineStateException
	{
		org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp = null;
		try
		{
			signatureTimeStamp = (org.mozilla.jss.pkcs7.ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkcs7.ContentInfo.getTemplate(), bs);
    	
			return toTokenWrapper((SignedData)signatureTimeStamp.getInterpretedContent());
		}
		catch (Exception ex)
		{
			try
			{
				Container tsResponse = null;
				tsResponse = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), bs);
		    	
				return toTokenWrapper(tsResponse);
			}
			catch (Exception ex1)
			{
				throw new EngineStateException(MessageManager.getMessage(strings[20]) + " " + ex1.getMessage(), 1024);
			}
		}
	}

	/**
	 * Reads the whole source, decodes it as a response and returns it only when data equals its
	 * token's imprint digest, so data must already be a digest; decoding errors propagate as
	 * thrown.
	 */
	public static Container readResponse(byte[] data, TransportSource source) throws Exception
	{
		byte[] response = DataReader.readAll(source);
		Container tsp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), response);

		byte[] digest = tsp.decodeBody().getSignatureAlgorithm().getValue().toByteArray();    		    		
		
		try
		{
			if (ByteUtils.areEqual(data, digest) == false)
			{
				throw new Exception(MessageManager.getMessage(strings[17]));
			}
			else
				return tsp;
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}	
	}

	/**
	 * When EngineStateException.getState() is 0 it returns data itself, though the response has
	 * already been read and decoded; otherwise it returns the raw response bytes only if data
	 * equals the imprint digest.
	 */
	public static byte[] readVerifiedData(byte[] data, TransportSource source) throws Exception
	{
		byte[] response = DataReader.readAll(source);
		Container tsp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), response);

		int state = EngineStateException.getState();		
		byte[] digest = tsp.decodeBody().getSignatureAlgorithm().getValue().toByteArray();    		    		
		
		try
		{
			if (state == 0)
            {
				return data;
            }

			if (ByteUtils.areEqual(data, digest))
			{
				return response;
			}
			else
				throw new Exception(MessageManager.getMessage(strings[1]));
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}	
	}

	/**
	 * Reads a response from the file named by strings[28], checks its status and fills a result
	 * wrapper with no certificate path; any error is printed.
	 */
	public static void main(String[] args)
	{
		TimeStampClient tsc = new TimeStampClient(null);        		
		try
		{
			byte[] b = DataReader.readData(new File(strings[28]));
			Container tsp = null;

			tsp = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), b);
			
			Container tsResponse = null;
			tsResponse = (Container)org.mozilla.jss.asn1.ASN1Util.decode(Container.getDecoder(), b);
			org.mozilla.jss.pkcs7.ContentInfo signatureTimeStamp = tsResponse.getBody();
			SignedData signedData = (SignedData)signatureTimeStamp.getInterpretedContent();
			OCTET_STRING sigValue = (OCTET_STRING)signedData.getContentInfo().getInterpretedContent();
			byte[] val = sigValue.toByteArray();
			TbsCertList tstInfo = (TbsCertList)org.mozilla.jss.asn1.ASN1Util.decode(TbsCertList.getDecoder(), val);

			try
			{
				String status = tsc.describeStatus(tsResponse.getHeader());
				if (status.length() > 0)
				{ 
					throw new EngineStateException(MessageManager.getMessage(strings[19]) + " " + tsc.describeStatus(tsResponse.getHeader()), 1026);			
				}
			}
			catch (Exception ex1)
			{
				throw wrapException(ex1);
			}        		

			TimeStampingResultWrapper trw = new TimeStampingResultWrapper();            			
			
			trw.setTime(tstInfo.getIssuer().toDate());
			trw.setResult(0);
			SignerInfo si = (SignerInfo)signedData.getSignerInfos().elementAt(0);
			trw.setCertPath(null);
			trw.setAttributes(CertificateUtils.getAttributes(si.getAuthenticatedAttributes()));
			trw.setSigningCertificate(CertificateUtils.findSignerCertificate(si));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original type and message.
	 */
	private static Exception wrapException(Exception ex) {
		return ex;
	}
}
