/*
 * Keeps an in-memory list of CA certificate entries, each with a name and a key hash, and finds
 * the entry that issued a given certificate. The add methods, decode and prepareLocalStore all go
 * through addCACert(CACertificate). That method drops duplicates and marks an entry trusted when
 * its key hash equals one of two hashes read from a resource bundle. prepareLocalStore fills a
 * store from a signed document's unsigned properties, pairing each certificate with a matching
 * CRL. toXML writes the list back out under one root element, and the discStore flag only picks
 * the error branch of a failed lookup.
 */
package pl.com.galmelix.localstore;

import org.mozilla.jss.pkix.cert.Certificate;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.AuthorityKeyIdentifier;
import pl.com.galmelix.asn1.WrappedCrl;
import pl.com.galmelix.common.ProcessingException;
import pl.com.galmelix.crypto.common.utils.CryptoUtilsException;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.signature.EncodedCertificate;
import pl.com.galmelix.xml.signature.KeyInfo;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.CrlRef;
import pl.com.galmelix.xml.xades.CrlValues;
import pl.com.galmelix.xml.xades.EncapsulatedCrlValue;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignedDocument;
import pl.com.galmelix.xml.xades.validation.ValidationData;

public class LocalStore
{
    
    /**
     * Both fields hold the same bundle, loaded once in the static initializer; the constructor
     * reads the two trusted key hashes from it.
     */
    private static ResourceBundle messageBundle, bundle;
	/**
	 * Name of the element that toXML wraps all entries in.
	 */
	public static final String rootElementName=decodeString(toXorChars(""));
	/**
	 * Set to SHA1 by the constructor; prepareLocalStore hashes certificates with it to compare
	 * them.
	 */
	private SupportedDigestAlgorithm digestAlgorithm=null;
	/**
	 * Raw Vector whose items every lookup casts to CACertificate, so anything else passed through
	 * setElements causes a ClassCastException there.
	 */
	private Vector elements=null;
	private byte[] primaryKeyHash=null, secondaryKeyHash=null;
	/**
	 * True after construction; prepareLocalStore sets it false. It changes only which exception
	 * branch a failed lookup takes.
	 */
	private boolean discStore;

	/**
	 * @return the discStore
	 */
	public boolean isDiscStore() {
		return discStore;
	}

	/**
	 * @param discStore the discStore to set
	 */
	public void setDiscStore(boolean discStore) {
		this.discStore = discStore;
	}

	/**
	 * Runs before any constructor, so messageBundle is set when the constructor reads the key
	 * hashes; a missing bundle makes getBundle throw and class initialisation fail.
	 */
	static
	{
        bundle = ResourceBundle.getBundle(decodeString(toXorChars("")));
		messageBundle=bundle;
	}
	
	public LocalStore()
	{
		digestAlgorithm=SupportedDigestAlgorithm.SHA1;
		elements=new Vector();
		// The hex strings become byte arrays that addCACert compares byte for byte with each new
		// entry's key hash.
		primaryKeyHash=FileUtils.hexToBytes(messageBundle.getString(decodeString(toXorChars(""))));
		secondaryKeyHash=FileUtils.hexToBytes(messageBundle.getString(decodeString(toXorChars(""))));
		setDiscStore(true);
	}
	
	public Vector getElements() {
		return elements;
	}

	public void setElements(Vector elements) {
		this.elements = elements;
	}

	/**
	 * An entry counts as a duplicate when an existing one has the same name, ignoring case, and an
	 * equal key hash. Despite its name, a true replace means the new object is discarded and the
	 * existing one stays. Otherwise the entry is appended at the end, in insertion order.
	 */
	public void addCACert(CACertificate cert) { 
        boolean replace=false;
        for (int i = 0; i < elements.size(); i++) {
            CACertificate otherRoot = (CACertificate) elements
                    .get(i);
            if (otherRoot.getName().equalsIgnoreCase(
                    cert.getName())) {
                if (FileUtils.bytesEqual(otherRoot.getKeyHash(),cert.getKeyHash())) {
                    replace=true;
                    break;
                }
            }
        }
        if(!replace)
        {
			// The two checks are independent and only ever set trusted to true, so an entry that
			// already arrives trusted stays trusted.
			if (FileUtils.bytesEqual(
			        cert.getKeyHash(),
			        primaryKeyHash)) {
			    cert.setTrusted(true);
			}
			if (FileUtils.bytesEqual(
			        cert.getKeyHash(),
			        secondaryKeyHash)) {
			    cert.setTrusted(true);
			}
		    elements.add(cert);
        }
    }
	/**
	 * The encoding overloads build the entry through CACertificate factory methods; a parse
	 * failure throws before the private list is touched.
	 */
	public void addCACert(byte[] cert, String name,ArrayList<String> keyNames)throws Exception { 
		this.addCACert(CACertificate.fromEncoded(cert, name,keyNames));
    }
	public void addCACert(byte[] cert, String name)throws Exception { 
		this.addCACert(CACertificate.fromEncoded(cert, name,null));
    }
	
	public void addCACert(byte[] cert, byte[] crl)throws CRLException, CertificateException, InvalidBERException, ProviderException { 
		this.addCACert(CACertificate.fromEncodedWithCrl(cert,crl));
    }
	
	public void addCACert(Certificate cert, byte[] crl)throws CertificateException, CRLException, InvalidBERException, ProviderException { 
		this.addCACert(CACertificate.fromCertificate(cert,crl));
    }
	
	/**
	 * Linear search that returns the first entry whose name matches ignoring case and whose key
	 * hash is equal. It never returns null; with no match it throws NoSuchFieldException with the
	 * name formatted into the message.
	 */
	public CACertificate getCACert(String name,byte[] keyHash)throws NoSuchFieldException{
	    for (int i = 0; i < elements.size(); i++) {
        	CACertificate otherRoot = (CACertificate) elements.get(i);
            if (otherRoot.getName().equalsIgnoreCase(
                    name)) {
                if (FileUtils.bytesEqual(otherRoot.getKeyHash(),keyHash)) {
                	return otherRoot;
                }
            }
        }
	    if(isDiscStore())throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(decodeString(toXorChars(""))),new Object[]{name}));
	    else throw new NoSuchFieldException(MessageFormat.format(MessageManager.getMessage(decodeString(toXorChars(""))),new Object[]{name}));
	}
	
	/**
	 * Takes the issuer name and, if present, the key identifier from the extension decoded as an
	 * AuthorityKeyIdentifier. With a key identifier, entries match by key hash alone and the name
	 * is ignored. Without one, they match by issuer name alone. The first match in list order
	 * wins. For example, if the identifier matches no hash, it throws even when an entry has the
	 * same issuer name; the code is 1036 for a disc store and 1037 otherwise.
	 */
	public CACertificate getCACert(Certificate signingCert) throws InvalidBERException, CryptoUtilsException {
        String name = signingCert.getInfo().getIssuer().getRFC1485();
        byte[] extKey=null;
        Extension aki = signingCert.getInfo().getExtension(new OBJECT_IDENTIFIER(decodeString(toXorChars(""))));
        if (aki != null) {
        	AuthorityKeyIdentifier keyId = (AuthorityKeyIdentifier)ASN1Util.decode(AuthorityKeyIdentifier.getTemplate(), aki.getExtnValue().toByteArray());
            // An extension without a key identifier leaves extKey null, so name matching applies.
            if(keyId.getKeyIdentifier()!=null)extKey=keyId.getKeyIdentifier().a_3();
        } 
        for (int i = 0; i < elements.size(); i++) {
            CACertificate otherRoot = (CACertificate) elements
                    .get(i);
            boolean isSignCheck=true;
            if(extKey!=null)
            {
                isSignCheck=FileUtils.bytesEqual(otherRoot.getKeyHash(),extKey);
            }else
            {
                isSignCheck = otherRoot.getName().equalsIgnoreCase(name);
	            
            }
            if (isSignCheck) {
	        	return otherRoot;
            }
        }
        if(isDiscStore())
        {
            throw new CryptoUtilsException(MessageFormat.format(
                    MessageManager.getMessage(decodeString(toXorChars(""))),
                    new Object[] { name }),1036);
        }
        else
        {
            throw new CryptoUtilsException(MessageFormat.format(
                    MessageManager.getMessage(decodeString(toXorChars(""))),
                    new Object[] { name }),1037);
        }
	}
	
	/**
	 * Walks the CRL references in order. For a reference with a digest, it hashes every
	 * encapsulated CRL with that reference's digest method. It returns the decoded CRL whose
	 * digest equals the reference's base64-decoded value. An empty reference list, or no match at
	 * all, ends in the exception after the loop.
	 */
	public static byte[] getCRLFromRevocationValues(CompleteRevocationRefs revocationValues, RevocationValues refs, CryptoProvider2 cryptoProvider)throws ProviderException, NoSuchFieldException {
        for(int i=0;i<revocationValues.getCrlRefs().getRefs().size();i++)
        {
            CrlRef crlVal=(CrlRef)revocationValues.getCrlRefs().getRefs().get(i);
            if(crlVal.getDigestAlgAndValue()!=null)
            {
                CrlValues certs=refs.getCrlValues();
                for(int c=0;c<certs.getValues().size();c++)
                {
                    EncapsulatedCrlValue cert=(EncapsulatedCrlValue)certs.getValues().get(c);
                    
                    byte[] dg=cryptoProvider.b64ToBin(crlVal.getDigestAlgAndValue().getDigestValue().getValue());
                    
                    SupportedDigestAlgorithm signDigestAlgorithm=SupportedDigestAlgorithm.fromUri(crlVal.getDigestAlgAndValue().getDigestMethod().getAlgorithm());
                    byte[] revValuesCRL=cryptoProvider.b64ToBin(cert.getValue());
                    byte[] digest=cryptoProvider.hashMessage(revValuesCRL, signDigestAlgorithm);
                    if(FileUtils.bytesEqual(digest,dg))
                    {return revValuesCRL;}
                }
            }else{
                // A reference without a digest stops the whole search, so later references that do
                // carry one are never tried.
                throw new NoSuchFieldException(MessageManager.getMessage(decodeString(toXorChars(""))));
            }
        }
        throw new NoSuchFieldException(MessageManager.getMessage(decodeString(toXorChars(""))));
    }
	
	
	/**
	 * Returns the decoded bytes of the first CRL whose issuer name equals, case-sensitively, the
	 * string from the certificate subject's c(). It returns null when refs is null or nothing
	 * matches. It also returns null on any exception, so one unparsable CRL ends the scan even if
	 * a later one would match.
	 */
	public static byte[] getCRLFromRevocationValues(RevocationValues refs, Certificate signCert, CryptoProvider2 cryptoProvider)
	{
        byte[] signCRL = null;
        if (refs != null) {
            CrlValues cR = refs.getCrlValues();
            try {
                String issuer = signCert.getInfo().getSubject()
                        .c();
                for (int i = 0; i < cR.getValues().size(); i++) {
                    EncapsulatedCrlValue crlValue = (EncapsulatedCrlValue) cR.getValues().get(i);
                    byte[] data=cryptoProvider.b64ToBin(crlValue.getValue());
                    WrappedCrl crlDec = WrappedCrl.parse(data);
                    String crlIssuer = crlDec.getIssuerName();
                    if (crlIssuer.equals(issuer)) {
                        signCRL = data;
                        break;
                    }
                }
            } catch (Exception e) {
                // data that cannot be read is treated as no matching CRL
            }
        }
	    return signCRL;
	}
	
	
	/**
	 * Builds a non-disc store. It throws when the document has no unsigned properties and returns
	 * an empty store when there are no signature properties. Validation data entries are always
	 * processed first. Then, if certificate refs exist, certificate values and key info
	 * certificates are paired with CRLs and the method returns. Otherwise certificate values are
	 * paired with the revocation values.
	 */
	public static LocalStore prepareLocalStore(SignedDocument document, KeyInfo keyInfo,CryptoProvider2 cryptoProvider, byte[] signCert) throws ProviderException, InvalidBERException, CertificateException, CRLException, NoSuchFieldException, ProcessingException, IOException {
		    LocalStore localStore=new LocalStore();
		    localStore.setDiscStore(false);
	        if(document.getUnsignedProperties()==null)throw new NoSuchFieldException(MessageManager.getMessage(decodeString(toXorChars(""))));
	        if(document.getUnsignedProperties().getSignatureProperties()==null)return localStore;
	        if(document.getUnsignedProperties().getSignatureProperties().getValidationData()!=null)
	        {
                ArrayList objects=document.getUnsignedProperties().getSignatureProperties().getValidationData();
                for(int i=0;i<objects.size();i++)
                {
                	
                	// A failure inside one validation data entry is printed and skipped;
                	// certificates from that entry added before the failure remain in the store.
                	try{
	                    ValidationData obj=(ValidationData)objects.get(i);
	                    RevocationValues crlAll=null;
	                    if(obj.getRevocationValues()!=null)
	                    {
	                        crlAll=obj.getRevocationValues();
	                    }
	                    if(obj.getCertificateValues()==null)continue;
	                    if(obj.getCertificateValues().getCertificates()==null)continue;
	                    for(int l=0;l<obj.getCertificateValues().getCertificates().size();l++)
	                    {
	                        EncapsulatedX509Certificate cert=(EncapsulatedX509Certificate)obj.getCertificateValues().getCertificates().get(l);
	                        byte[] certDecoded=cryptoProvider.b64ToBin(cert.getValue());
	                        cryptoProvider.hashMessage(certDecoded, localStore.digestAlgorithm);
	                        Certificate certX=(Certificate)Certificate.getTemplate().decode(new ByteArrayInputStream(certDecoded));
	        	            // When crlAll is null, the overload returns null and the certificate
	        	            // is skipped, so only certificates with a matching CRL are added.
	        	            byte[] crl=getCRLFromRevocationValues(crlAll, certX, cryptoProvider);
	                        if(crl!=null){
	                           localStore.addCACert(certDecoded, crl);
	                        }
	                    }
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
	        }
	        CompleteCertificateRefs keys=document.getUnsignedProperties().getSignatureProperties().getCertificateRefs();
	        if(keys!=null)
	        {
		        if(keys.getCertRefs()!=null)
		        {
		        	// Parallel lists: index i of certsDigest is the digest of the certificate
		        	// bytes at index i of certs.
		        	ArrayList certs=new ArrayList();
		        	ArrayList certsDigest=new ArrayList();
		        	CertificateValues refs=document.getUnsignedProperties().getSignatureProperties().getCertificateValues();
		        	// certificates from the certificate values, then those of the key info other than the signing certificate
		        	if(refs!=null){
			        	for(int i=0;i<refs.getCertificates().size();i++)
			            {
			            	EncapsulatedX509Certificate certRef=(EncapsulatedX509Certificate)refs.getCertificates().get(i);
			                byte[] certDecoded=cryptoProvider.b64ToBin(certRef.getValue());
			                byte[] certDigest=cryptoProvider.hashMessage(certDecoded, localStore.digestAlgorithm);
			                certs.add(certDecoded);
			                certsDigest.add(certDigest);
			            }
		        	}
		            if(keyInfo!=null)
	            	{
		            	if(keyInfo.getCertificates()!=null)
		            	{
		            		byte[] sDigest=null;
			            	if(signCert!=null)
			            	{
			            		sDigest=cryptoProvider.hashMessage(signCert, localStore.digestAlgorithm);
			            	}
			                for(int i=0;i<keyInfo.getCertificates().size();i++)
			                {
			                	EncodedCertificate cert=(EncodedCertificate)keyInfo.getCertificates().get(i);
			                    byte[] certDecoded=cryptoProvider.b64ToBin(cert.getValue());
			                    byte[] certDigest=cryptoProvider.hashMessage(certDecoded, localStore.digestAlgorithm);
			                    // A key info certificate whose digest equals the signing
			                    // certificate's digest is left out, so the signer itself is not
			                    // added as a CA.
			                    if(!FileUtils.bytesEqual(sDigest, certDigest))
			                    {
				                    if(!certsDigest.contains(certDigest))
				                    {
					                    certs.add(certDecoded);
					                    certsDigest.add(certDigest);
				                    }
			                    }
			                }
		            	}
	            	}
		            CompleteRevocationRefs revValues=document.getUnsignedProperties().getSignatureProperties().getRevocationRefs();
		            // A certificate gets a CRL only when revocation refs exist; the match itself
		            // comes from the revocation values by issuer name. A decode failure here is
		            // not caught and leaves the whole method, unlike the first phase.
		            for(int i=0;i<certsDigest.size();i++)
		            {
		                byte[] cert=(byte[])certs.get(i);
		                Certificate certX=(Certificate)ASN1Util.decode(Certificate.getTemplate(), cert);
		                byte[] crl=null;
		                if(revValues!=null)
		                {
		                	RevocationValues crlRefs=document.getUnsignedProperties().getSignatureProperties().getRevocationValues();
		                	if(crlRefs!=null)
		                	{
		                    crl=getCRLFromRevocationValues(crlRefs, certX, cryptoProvider);
		                	}
			                if(crl!=null){
		                        localStore.addCACert(certX, crl);
		            		}
		                }
		            }
		        }
		        // Returns even when getCertRefs() is null, so the path below runs only when the
		        // document has no certificate refs at all.
		        return localStore;
	        }
	        // Used only without certificate refs: each certificate value is added with its
	        // issuer-matched CRL, and only when both values and revocation values exist.
	        CertificateValues refs=document.getUnsignedProperties().getSignatureProperties().getCertificateValues();
        	RevocationValues crlRefs=document.getUnsignedProperties().getSignatureProperties().getRevocationValues();
        	if(refs!=null && crlRefs!=null)
        	{
	        	for(int i=0;i<refs.getCertificates().size();i++)
	            {
	            	EncapsulatedX509Certificate certRef=(EncapsulatedX509Certificate)refs.getCertificates().get(i);
	                byte[] certDecoded=cryptoProvider.b64ToBin(certRef.getValue());
	                cryptoProvider.hashMessage(certDecoded, localStore.digestAlgorithm);
	                Certificate certX=(Certificate)Certificate.getTemplate().decode(new ByteArrayInputStream(certDecoded));
	                byte[] crl=getCRLFromRevocationValues(crlRefs, certX, cryptoProvider);
	                if(crl!=null){
                        localStore.addCACert(certDecoded, crl);
            		}
	            }
        	}
	        return localStore;
	}
	
	
	
	/**
	 * Writes the root element, then each entry's own XML in list order, then closes the root; an
	 * empty store yields only the root element.
	 */
	public byte[] toXML(String nameSpace)throws Exception{
		ByteWriter writer=new ByteWriter("",nameSpace);
		writer.openElement(rootElementName,true);
	    for (int i = 0; i < elements.size(); i++) {
	        CACertificate otherRoot = (CACertificate) elements
	                .get(i);
	        writer.append(otherRoot.toXML(nameSpace));
	    }
		writer.closeElement(rootElementName);
		return writer.getBytes();
	}
	
	/**
	 * Reads only the direct children of node, skipping those with a null local name, such as text
	 * nodes. Each child with the expected local name goes through addCACert, so duplicates are
	 * dropped and trust flags are set. The store keeps discStore true.
	 */
	public static LocalStore decode(org.w3c.dom.Node node)throws Exception{
		LocalStore store=new LocalStore();
		org.w3c.dom.NodeList nodes=node.getChildNodes();
		
		for(int i=0;i<nodes.getLength();i++){
			if(nodes.item(i).getLocalName()!=null){
				org.w3c.dom.Node item=nodes.item(i);
				if(item.getLocalName().equals(decodeString(toXorChars(""))))
				{
					store.addCACert(CACertificate.decode(item));
				}
			}			
		}			
		
		
		return store;
	}
	/**
	 * Public and mutable; the QualifyingCertificate constructor reads it to decide whether to
	 * check and keep its store.
	 */
	public static int controlFlag=0;

    /**
     * Inputs of two or more characters come back unchanged in the fresh array from toCharArray.
     */
    private static char[] toXorChars(String input) {
       char[] chars = input.toCharArray();
       // an empty input never leaves this loop; a single character is flipped with 'W'
       while (chars.length < 2) {
           if (chars.length != 0)
           {
               chars[0] ^= 'W';
               break;
           }
       }
       return chars;
    }

    /**
     * Changes the given array in place and needs at least one character, because the do-while
     * reads index 0 before checking the length. The result is interned, so equal decoded strings
     * share one instance.
     */
    private static String decodeString(char[] chars) {
        // XOR with a key repeating every five characters
        int j = 0;
        do {
            chars[j] = (char) (chars[j] ^ (j % 5 == 0 ? 88 : j % 5 == 1 ? 76
                    : j % 5 == 2 ? 53 : j % 5 == 3 ? 39 : 87));
            j++;
        } while (j < chars.length);

        return new String(chars).intern();
    }
}
