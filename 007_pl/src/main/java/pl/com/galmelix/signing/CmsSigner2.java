/*
 * Produces an encoded CMS SignedData structure for a SiteSource document, signed with SHA-1
 * through the key held in the signing properties. signTransport reads the raw input, decodes it as
 * XML into a SiteSource and passes it to sign, which stores the properties and calls
 * buildSignedData. That method hashes the document, gets the attribute set from
 * buildSignedAttributes, hashes that set's encoding and has the private provider sign the result.
 * The signingProperties field is shared state, so sign must set it before buildSignedData reads
 * it. Object identifiers, a charset name and log message keys come from stringTable, which is
 * filled once when the class loads.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.codec.Choice;
import pl.com.galmelix.codec.CommitmentTypeAttribute;
import pl.com.galmelix.codec.EssCertId;
import pl.com.galmelix.asn1.PairSequence;
import pl.com.galmelix.codec.SignedDataAttribute;
import pl.com.galmelix.codec.SiteSource;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner2 extends CmsSigner
{
  	/**
  	 * Read only by index: entries 0, 1, 2, 4, 7, 9, 10, 11, 12 and 15 become object identifiers,
  	 * entry 3 is a charset name, and the rest are log message keys.
  	 */
  	private static final String[] stringTable;
  	
  	static
  	{
  		// The size 17 must equal the total number of segments in both parts, or the store at
  		// count++ overflows the array.
  		String[] table = new String[17];
  		int count = 0;
  		String packed = "";
  		int packedLength = packed.length();
  		int segmentLength = 21;
  		// Starts at -1 because the loop increments before each substring, so the first segment
  		// begins at 0; later increments step over the length character.
  		int position = -1;
  		int key = 61;
  		boolean secondPart = false;
  		
  		// Segments after the first are prefixed by their length; each is XOR-masked
  		// with the key of its part and a repeating 7-value pattern.
  		while (true)
  		{
  			position++;
  			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
  			int index = 0;
  			do
  			{
  				int mask;
  				// The mask cycles with the character index, so index 9 uses the case-2 value and
  				// index 14 the case-0 value.
  				switch (index % 7)
  				{
  					case 0:
  						mask = 66;
  						break;
  					case 1:
  						mask = 48;
  						break;
  					case 2:
  						mask = 24;
  						break;
  					case 3:
  						mask = 127;
  						break;
  					case 4:
  						mask = 70;
  						break;
  					case 5:
  						mask = 51;
  						break;
  					default:
  						mask = 106;
  						break;
  				}
  				chars[index] = (char) (chars[index] ^ (key ^ mask));
  				index++;
  			}
  			while (index < chars.length);
  			// Interning makes every decoded entry share one instance with any equal string
  			// constant.
  			table[count++] = new String(chars).intern();
  			
  			// Example: a 21-character first segment ends at 20, so position becomes 21, the
  			// character there gives the next length, and the next pass starts at 22.
  			position += segmentLength;
  			if (position < packedLength)
  			{
  				segmentLength = packed.charAt(position);
  				continue;
  			}
  			// Reaching the end of the second part stops the loop; the end of the first part
  			// instead resets position and loads the second part's first length and key.
  			if (secondPart)
  				break;
  			packed = "";
  			packedLength = packed.length();
  			segmentLength = 20;
  			position = -1;
  			key = 86;
  			secondPart = true;
  		}
	  stringTable = table;
    
  	}
  	
  	
  	/**
  	 * Returns six attributes in a fixed order, each value wrapped in its own SET because CMS
  	 * attribute values are sets.
  	 */
  	private SET buildSignedAttributes
    (
      byte[] contentHash, org.mozilla.jss.pkix.cert.Certificate certificate, Date date
    )
      throws Exception
    {
  		LogDispatcher.log(MessageManager.getMessage(stringTable[5]));
  		
      SET attributes = new SET();
      SET values = null;
      
      values = new SET();
      values.addElement(new OBJECT_IDENTIFIER(stringTable[7]));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[15]), values));
      
      values = new SET();
      values.addElement(new OCTET_STRING(contentHash));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[2]), values));
      
      values = new SET();
      values.addElement(new IssuerAndSerialNumber
      (
        certificate.getInfo().getIssuer(),
        certificate.getInfo().getSerialNumber()
      ));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[0]), values));
      
      values = new SET();
      // The signing time comes from the clock at the moment of the call.
      values.addElement(new UTCTime(new GregorianCalendar().getTime()));
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[1]), values));
      
      values = new SET();
      // Tag number 4 wraps the issuer the way a directory name is tagged in a GeneralName, as ESS
      // issuer/serial pairs expect.
      Choice issuerName = new Choice(4, certificate.getInfo().getIssuer());
      SEQUENCE sequence = new SEQUENCE();
      sequence.addElement(issuerName);
      PairSequence issuerSerial = new PairSequence(sequence, certificate.getInfo().getSerialNumber());
      PublicProvider provider = new PublicProvider();
      // The certificate hash is SHA-1 over the full encoded certificate, computed with a new
      // PublicProvider rather than the one in the signing properties.
      byte[] certHash = provider.hashMessage(ASN1Util.encode(certificate), SupportedDigestAlgorithm.SHA1);
      EssCertId certId = new EssCertId(new OCTET_STRING(certHash), issuerSerial);
      sequence = new SEQUENCE();
      sequence.addElement(certId);
      SignedDataAttribute signedAttributes = new SignedDataAttribute(sequence);
      values.addElement(signedAttributes);
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[4]), values));
      
      values = new SET();
      OBJECT_IDENTIFIER commitmentOid = new OBJECT_IDENTIFIER(stringTable[9]);
      CommitmentTypeAttribute ctAttr = new CommitmentTypeAttribute(commitmentOid);
      values.addElement(ctAttr);
      attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(stringTable[12]), values));
      
      LogDispatcher.log(MessageManager.getMessage(stringTable[13]));
      return attributes;
    }
  	
    
   public byte[] buildSignedData(SiteSource doc_)
    throws PasswordException,Exception {
  	 org.mozilla.jss.pkix.cert.Certificate certificate = signingProperties.getKeyCertInfo().getCertDecoded();
     org.mozilla.jss.pkcs7.ContentInfo iSiteSource = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(stringTable[11]), doc_);
     // This identifier goes both into the digestAlgorithms set and into the signer info, so the
     // two stay in agreement.
     org.mozilla.jss.pkix.primitive.AlgorithmIdentifier alDI = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOid(), new NULL());
     
     SET mdalg1 = new SET();
     mdalg1.addElement(alDI);
  
     SET attributes =
       buildSignedAttributes
       (
         signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(doc_), SupportedDigestAlgorithm.SHA1), certificate,
         doc_.getHeader().getDate()
       );
     ByteArrayOutputStream bos = new ByteArrayOutputStream();
     attributes.encode(bos);
     byte[] hashValue =
       signingProperties.getPublicProvider().hashMessage(bos.toByteArray(), SupportedDigestAlgorithm.SHA1);
     
      SEQUENCE signedData=new SEQUENCE();
      // Version 1 fits the IssuerAndSerialNumber signer identifier added next; together with the
      // later elements the sequence follows the SignerInfo field order.
      signedData.addElement(new INTEGER(1));
      signedData.addElement
      (new IssuerAndSerialNumber
        (
          certificate.getInfo().getIssuer(),
          certificate.getInfo().getSerialNumber()
        )
      );
      signedData.addElement(alDI);
      signedData.addElement(new Tag(0), attributes);
      signedData.addElement(new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(new OBJECT_IDENTIFIER(stringTable[10]), new NULL()));
      // Phase 1 brackets the private-key operation, which may ask passwordHandler for a password.
      notifyStart(1);
      LogDispatcher.log(MessageManager.getMessage(stringTable[14]));
      
      byte[] signature =
      signingProperties.getKeyCertInfo().getPrivateProvider().signData
      (
        hashValue, SupportedDigestAlgorithm.SHA1, signingProperties.getKeyCertInfo(),
        passwordHandler
      );
      LogDispatcher.log(MessageManager.getMessage(stringTable[16]));
      
      notifyEnd(1);
      
      // The signature is added last because it is the final SignerInfo field and only exists after
      // signing.
      signedData.addElement(new OCTET_STRING(signature));
      SET signerInfos=new SET();
      String context = IdGenerator.getValue();
      signerInfos.addElement(signedData);
      
      // The certificate and CRL fields are null, so the certificate itself is not embedded;
      // signers are identified through the issuer/serial and hash attributes only.
      org.mozilla.jss.pkcs7.SignedData contentInfo = new org.mozilla.jss.pkcs7.SignedData
      (
    	 mdalg1,
    	 iSiteSource,
    	 null, 
    	 null, 
    	 signerInfos
      );
      
      org.mozilla.jss.pkcs7.ContentInfo envelope = new org.mozilla.jss.pkcs7.ContentInfo(contentInfo);
      
      ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
      try
      {
      	envelope.encode(bos1);
      	byte[] outputBytes = bos1.toByteArray();
      	
      	// The generator value is cleared after encoding only when no XML context is set.
      	if(XmlNodeBase.getContext() == null)
      		IdGenerator.setValue("");
      	
      	return(outputBytes);
      }catch(PasswordException exception)
      {
        // doit returns the same exception unchanged, so the caller receives the original
        // PasswordException.
        throw(doit(exception));
      }

    }
    
    public byte[] sign
    (SiteSource document, SigningProperties properties)
    throws PasswordException,Exception {
        
        // The field must be set before buildSignedData, which reads the certificate, providers and
        // key from it.
        signingProperties = properties;
        byte[] result = null;
        LogDispatcher.log(MessageManager.getMessage(stringTable[6]));
        result=buildSignedData(document);
      
        // Phase 2 is reported as started and ended with no work between, after signing has already
        // finished.
        notifyStart(2);
        notifyEnd(2);
        LogDispatcher.log(MessageManager.getMessage(stringTable[8]));
        
        return result;
    }
    
    @Override
    public void signTransport
    (ContentSource source, ResponseBuffer target, SigningProperties properties)
    throws PasswordException,Exception {
      XMLDecoder decoder = new XMLDecoder();
      byte[] data = DataReader.readAll(source);
      // The bytes are decoded to text with the charset named by entry 3 before XML decoding, so
      // input in any other encoding may be misread.
      byte[] signed = sign(SiteSource.fromXml(decoder.decode(new String(data, stringTable[3]))), properties);
      target.getOutputStream().write(signed);
    }
   
   /**
    * Returns its argument as is.
    */
   private static PasswordException doit(PasswordException p)
   {
   	 return(p);
   }
}
