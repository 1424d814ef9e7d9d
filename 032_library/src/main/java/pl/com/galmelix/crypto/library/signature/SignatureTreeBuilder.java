/*
 * Turns a tree of signature wrappers, read by SignatureHelper from a URI or from bytes, into one
 * serialized XML signature document. buildSignatures walks the tree depth-first. For each wrapper
 * it builds an XmlSignature holding a data-object reference, format, signing time, timestamps and
 * signing certificate. addObject and findObject share objectList, so signatures over the same data
 * can point at one XmlReference. The lists are instance state and are never cleared, so each
 * signUri or signBytes call adds to what earlier calls on the same builder produced. All paths
 * described here assume SignatureTreeNode.mode is 0, its default.
 */
package pl.com.galmelix.crypto.library.signature;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signatureinfo.XmlDataObject;
import pl.com.galmelix.xml.signatureinfo.XmlReference;
import pl.com.galmelix.xml.signatureinfo.XmlSignature;
import pl.com.galmelix.xml.signatureinfo.XmlSignatureDocument;
import pl.com.galmelix.xml.tasks.ArchiveTimeStamp;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.TimeStamp;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

/**
 * Tworzy strukturę XML podpisów na podstawie drzewa podpisów
 */
public class SignatureTreeBuilder {
	
	/**
	 * XmlSignature entries in the order buildSignatures finishes them; signUri and signBytes hand
	 * this list to the document.
	 */
	ArrayList signatureList = new ArrayList();
	/**
	 * One XmlReference per distinct data object; findObject searches it and addObject appends to
	 * it.
	 */
	ArrayList objectList = new ArrayList();
	/**
	 * Copied from the y argument of signUri or signBytes; when true, addObject embeds data bytes
	 * and findObject also compares content before reusing a reference.
	 */
	boolean inlineData = false;
	
	/**
	 * Returns the first stored reference whose URI value equals the wrapper's data file name and
	 * passes the content rule, or null. Without inline data the name alone decides. With inline
	 * data a name match is reused if the stored reference has no embedded bytes, if the wrapper
	 * holds no data, or if both byte arrays are equal. Example: two signatures over "a.pdf" whose
	 * bytes differ keep the loop going, so the second one gets its own reference with the same
	 * URI.
	 */
	private XmlReference findObject(SignatureWrapper sw) throws Exception {

		int mode = SignatureTreeNode.mode;
		XmlReference data = null;
		int i = 0;
		if(mode == 0) {
			// An empty list has nothing to match, so the method returns null before looping.
			if(objectList.size() == 0) return null;
		}

		if(mode == 0) {
			for(i=0; i<objectList.size(); i++) {

				XmlReference dataCheck = (XmlReference)objectList.get(i);
				//Porównaj po nazwie
				if(mode == 0) {
					// A wrapper with a null file name never matches here, because
					// String.equals(null) is false, so each such signature gets its own reference.
					if(dataCheck.getUri().getValue().equals(sw.getDataFileName())) {
						if(mode == 0) {
							//Jeśli nie spakowano danych nie trzeba sprawdzać zgodności - zwróć
							if(!inlineData) {
								data = dataCheck;
								if(mode == 0) break;
							}
						}
						if(mode == 0) {
							//Jeśli u mnie nie było zapakowane
							if(dataCheck.getData() == null) {
								data = dataCheck;
								if(mode == 0) break;
							}
							boolean ok = sw.isDataInside();
							if(mode == 0) {
								// The wrapper has no data of its own to compare, so the name match
								// is accepted.
								if(!ok) {
									data = dataCheck;
									if(mode == 0) break;
								}
								// Content check: the stored Base64 value is compared with the
								// bytes SignatureHelper yields for this wrapper.
								ok = ByteUtils.areEqual(dataCheck.getData().getBinValue(), SignatureHelper.getSignatureBytes(sw, null));
							}
							//sprawdź zgodność danych
							if(mode == 0) if(ok) {
								data = dataCheck;
								if(mode == 0) break;
							}
						}
					}
				}
			}
		}

		return data;
	}
	
	/**
	 * Returns the id of a reference for the wrapper's data, reusing one from findObject or
	 * creating and registering a new one, so later wrappers can find it.
	 */
	private String addObject(SignatureWrapper sw) throws Exception {
		
		int mode = SignatureTreeNode.mode;
		String id = null;
		
		XmlReference data = findObject(sw);

		if(mode == 0) {
			if(data == null) {
				
			data = new XmlReference();
			// The generated id is what XmlDataObject.setReferenceId later points at.
			data.setId(XmlUtils.generateId());
			if(mode == 0) {
				if(inlineData) {
					// Bytes are embedded only when inline mode is on and the wrapper actually
					// holds its data.
					if(sw.isDataInside()) data.setData(new Base64Binary(SignatureHelper.getSignatureBytes(sw, null)));
				}
			}
			pl.com.galmelix.xml.tasks.URI name = new pl.com.galmelix.xml.tasks.URI();
			if(mode == 0) {
				// A null file name is replaced so every stored reference has a non-null URI value;
				// findObject calls equals on that value.
				if(sw.getDataFileName() == null) name.setValue("");
				else name.setValue(sw.getDataFileName());
			}
			if(mode != 0) name.setValue("");
			
			data.setUri(name);
			// Registered right away, so sibling and parent signatures built later can reuse it.
			objectList.add(data);
			}
		}
		id = data.getId();
		
		return id;
	}

	/**
	 * Tworzy pełne struktury podpisu na podstawie tablicy podpisów
	 * 
	 * @param swa tablica podpisów
	 * @throws Exception
	 */
	public void buildSignatures(SignatureWrapper[] swa) throws Exception {
		int mode = SignatureTreeNode.mode;
		int i = 0;
		
		for(i=0; i<swa.length; i++) {
			
			// Child wrappers are built first by the recursive call, so their entries come before
			// their parent's in signatureList and their data objects are registered first.
			SignatureWrapper sw = swa[i];
			
			//Jeśli to podpis kontrasygnaty
			if(sw.getChilds().length > 0) buildSignatures(sw.getChilds());
			
			/*
			 *  tworzenie struktur
			 */
			
			XmlSignature sig = new XmlSignature();
			
			//Dodaj obiekt
			String oid = addObject(sw);
			
			// Links the signature to the reference id from addObject, which is shared when the
			// data was matched.
			XmlDataObject ref = new XmlDataObject();
			ref.setReferenceId(oid);
			sig.setDataObject(ref);
			
			//Znacznik rodzaju podpisu
			sig.setFormat(sw.getSignatureType().toString());
			
			// The SigningTime element is always attached, but it stays without a value when the
			// wrapper has no signing time.
			SigningTime st = new SigningTime();
			if(mode == 0) {
				if(sw.getSigningTime() != null) st.setValue(DateUtils.formatDate(sw.getSigningTime()));
				sig.setSigningTime(st);
			}
			
			// Gathers the optional signature timestamp and every archive timestamp of this
			// wrapper.
			TimeStampList ers = new TimeStampList();

			// A signature timestamp is written only when the wrapper has a timestamp id; then its
			// time and timestamping certificate must also be present.
			if(swa[i].getTimeStampId() != null) {				
				TimeStamp er = new TimeStamp();
				GMTTime time = new GMTTime();
				time.setValue(DateUtils.formatDate(swa[i].getTimeStampTime()));
				er.setGMTTime(time);
				TimeStampingCertificate tsr = new TimeStampingCertificate();
				tsr.setBase64Binary(new Base64Binary(swa[i].getTimeStampingCertificate().getCert()));
				
				// Issuer and subject names are written as RFC 1485 distinguished-name strings.
				tsr.setIssuer(new Issuer(swa[i].getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
				tsr.setSubject(new Subject(swa[i].getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
				tsr.setSerial(new Serial(swa[i].getTimeStampingCertificate().getSerial()));
				tsr.setValidFrom(new ValidFrom(DateUtils.formatDate(swa[i].getTimeStampingCertificate().getValidityNotBefore())));
				tsr.setValidTo(new ValidTo(DateUtils.formatDate(swa[i].getTimeStampingCertificate().getValidityNotAfter())));
				er.setTimeStampingCertificate(tsr);
				ers.add(er);
			}
			
			int j = 0;
			// Adds one ArchiveTimeStamp per list entry and then attaches the whole list. Example:
			// with two entries j takes 0 and 1, the test fails at 2, setTimeStamps runs and the
			// loop ends. With zero entries the list is still attached.
			while(true) {
				if(j<swa[i].getArchiveTimeStampList().size()) {
					TimeStampWrapper aes = swa[i].getArchiveTimeStampList().get(j);
					ArchiveTimeStamp er = new ArchiveTimeStamp();
					GMTTime time = new GMTTime();
					time.setValue(DateUtils.formatDate(aes.getTimeStampTime()));
					er.setGMTTime(time);
					// java.net.URI throws URISyntaxException for an id that is not valid URI
					// syntax and NullPointerException for a null id, which aborts the whole build.
					er.setURI(new URI(aes.getTimeStampId()));
					TimeStampingCertificate tsr = new TimeStampingCertificate();
					tsr.setBase64Binary(new Base64Binary(aes.getTimeStampingCertificate().getCert()));
					tsr.setIssuer(new Issuer(aes.getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
					tsr.setSubject(new Subject(aes.getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
					tsr.setSerial(new Serial(aes.getTimeStampingCertificate().getSerial()));
					tsr.setValidFrom(new ValidFrom(DateUtils.formatDate(aes.getTimeStampingCertificate().getValidityNotBefore())));
					tsr.setValidTo(new ValidTo(DateUtils.formatDate(aes.getTimeStampingCertificate().getValidityNotAfter())));
					er.setTimeStampingCertificate(tsr);
					ers.addArchiveTimeStamp(er);
					j++;
					if(mode != 0) break;
					continue;
				}
				// This is the only place the timestamp list is attached to the signature.
				sig.setTimeStamps(ers);
				break;
			}
			
			// A signing certificate is required for every wrapper; its fields mirror those of the
			// timestamping certificate.
			SigningCertificate kr = new SigningCertificate();
			kr.setBase64Binary(new Base64Binary(swa[i].getSigningCertificate().getCert()));

			kr.setIssuer(new Issuer(swa[i].getSigningCertificate().getCertDecoded().getInfo().getIssuer().getRFC1485()));
			kr.setSubject(new Subject(swa[i].getSigningCertificate().getCertDecoded().getInfo().getSubject().getRFC1485()));
			kr.setSerial(new Serial(swa[i].getSigningCertificate().getSerial()));
			kr.setValidFrom(new ValidFrom(DateUtils.formatDate(swa[i].getSigningCertificate().getValidityNotBefore())));
			kr.setValidTo(new ValidTo(DateUtils.formatDate(swa[i].getSigningCertificate().getValidityNotAfter())));
			
			sig.setSigningCertificate(kr);
			
			// Appended after the children, which fixes the parent-after-children order.
			signatureList.add(sig);
			if(mode != 0) return;
		}
	}
	
	/**
	 * Tworzy strukturę XML dla podpisów zasobu o podanym identyfikatorze (URI)
	 * 
	 * @param u identyfikator zasobu z podpisami
	 * @param y parametr określający czy dane mają być umieszczone wewnątrz struktury
	 * @param pr Obiekt pośredniczący - parametry połączenia
	 * @return tablica bajtów z zawartością struktury XML
	 * @throws Exception
	 */
	public byte[] signUri(URI u, boolean y, Proxy pr) throws Exception {
		// Must be set before buildSignatures, because addObject and findObject read it.
		inlineData = y;
		SignatureWrapper[] swa = SignatureHelper.getSignatureTree(u);

		buildSignatures(swa);
		
		// The document receives both accumulated lists; serialize produces the returned bytes.
		XmlSignatureDocument sd = new XmlSignatureDocument();
		sd.setSignatures(signatureList);
		sd.setReferences(objectList);
		
		return sd.serialize("", defaultUri);
	}
	
	/**
	 * Tworzy strukturę XML dla podpisów zawartych w danych binarnych
	 * 
	 * @param b tablica bajtów z podpisami
	 * @param y parametr określający czy dane mają być umieszczone w strukturze
	 * @return tablica bajtów z zawartością struktury XML
	 * @throws Exception
	 */
	public byte[] signBytes(byte[] b, boolean y) throws Exception {
		// Same flow as signUri, except the signature tree is parsed from the given bytes.
		inlineData = y;
		SignatureWrapper[] swa = SignatureHelper.getSignatureTree(b);

		buildSignatures(swa);

		XmlSignatureDocument sd = new XmlSignatureDocument();
		sd.setSignatures(signatureList);
		sd.setReferences(objectList);
		
		return sd.serialize("", defaultUri);
	}

    /**
     * Passed as the second argument of serialize in both signUri and signBytes.
     */
    private static final String defaultUri = "".intern();
}
