package pl.com.galmelix.crypto.library.signature;


import pl.com.galmelix.crypto.common.utils.DateUtils;
import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.ArchiveTimeStampWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.IdGenerator;
import pl.com.galmelix.xml.elements.BinaryValue;
import pl.com.galmelix.xml.elements.FileName;
import pl.com.galmelix.xml.elements.IssuerName;
import pl.com.galmelix.xml.elements.SerialNumber;
import pl.com.galmelix.xml.elements.SignerCertificate;
import pl.com.galmelix.xml.elements.SigningTime;
import pl.com.galmelix.xml.elements.SubjectName;
import pl.com.galmelix.xml.elements.TimeStampTime;
import pl.com.galmelix.xml.elements.ValidFrom;
import pl.com.galmelix.xml.elements.ValidTo;
import pl.com.galmelix.xml.model.ArchiveTimeStampEntry;
import pl.com.galmelix.xml.model.DataObject;
import pl.com.galmelix.xml.model.ObjectReference;
import pl.com.galmelix.xml.model.SignatureDocument;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.TimeStampCertificate;
import pl.com.galmelix.xml.model.TimeStampEntry;
import pl.com.galmelix.xml.model.TimeStamps;

/**
 * Tworzy strukturę XML podpisów na podstawie drzewa podpisów
 */
public class SignatureTreeBuilder {
	
	ArrayList signatureList = new ArrayList();
	ArrayList objectList = new ArrayList();
	boolean inlineData = false;
	
	private DataObject findObject(SignatureWrapper sw) throws Exception {

		int mode = SignatureTreeNode.mode;
		DataObject data = null;
		int i = 0;
		if(mode == 0) {
			if(objectList.size() == 0) return null;
		}

		if(mode == 0) {
			for(i=0; i<objectList.size(); i++) {

				DataObject dataCheck = (DataObject)objectList.get(i);
				//Porównaj po nazwie
				if(mode == 0) {
					if(dataCheck.getFileName().getValue().equals(sw.getDataFileName())) {
						if(mode == 0) {
							//Jeśli nie spakowano danych nie trzeba sprawdzać zgodności - zwróć
							if(!inlineData) {
								data = dataCheck;
								if(mode == 0) break;
							}
						}
						if(mode == 0) {
							//Jeśli u mnie nie było zapakowane
							if(dataCheck.getContent() == null) {
								data = dataCheck;
								if(mode == 0) break;
							}
							boolean ok = sw.isDataInside();
							if(mode == 0) {
								if(!ok) {
									data = dataCheck;
									if(mode == 0) break;
								}
								ok = ByteUtils.areEqual(dataCheck.getContent().getBytes(), SignatureHelper.getDataBytes(sw));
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
	
	private String addObject(SignatureWrapper sw) throws Exception {
		
		int mode = SignatureTreeNode.mode;
		String id = null;
		
		DataObject data = findObject(sw);

		if(mode == 0) {
			if(data == null) {
				
			data = new DataObject();
			data.setId(IdGenerator.newId());
			if(mode == 0) {
				if(inlineData) {
					if(sw.isDataInside()) data.setContent(new BinaryValue(SignatureHelper.getDataBytes(sw)));
				}
			}
			FileName name = new FileName();
			if(mode == 0) {
				if(sw.getDataFileName() == null) name.setValue("");
				else name.setValue(sw.getDataFileName());
			}
			if(mode != 0) name.setValue("");
			
			data.setFileName(name);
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
			
			SignatureWrapper sw = swa[i];
			
			//Jeśli to podpis kontrasygnaty
			if(sw.getChilds().length > 0) buildSignatures(sw.getChilds());
			
			/*
			 *  tworzenie struktur
			 */
			
			SignatureEntry sig = new SignatureEntry();
			
			//Dodaj obiekt
			String oid = addObject(sw);
			
			ObjectReference ref = new ObjectReference();
			ref.setObjectId(oid);
			sig.setReference(ref);
			
			//Znacznik rodzaju podpisu
			sig.setFormat(sw.getSignatureType().getSignatureFormat());
			
			SigningTime st = new SigningTime();
			if(mode == 0) {
				if(sw.getSigningTime() != null) st.setValue(DateUtils.formatDate(sw.getSigningTime()));
				sig.setSigningTime(st);
			}
			
			TimeStamps ers = new TimeStamps();

			if(swa[i].getTimeStampId() != null) {				
				TimeStampEntry er = new TimeStampEntry();
				TimeStampTime time = new TimeStampTime();
				time.setValue(DateUtils.formatDate(swa[i].getTimeStampTime()));
				er.setTime(time);
				TimeStampCertificate tsr = new TimeStampCertificate();
				tsr.setEncoded(new BinaryValue(swa[i].getTimeStampingCertificate().getCert()));
				
				tsr.setIssuer(new IssuerName(swa[i].getTimeStampingCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
				tsr.setSubject(new SubjectName(swa[i].getTimeStampingCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
				tsr.setSerialNumber(new SerialNumber(swa[i].getTimeStampingCertificate().getSerial()));
				tsr.setValidFrom(new ValidFrom(DateUtils.formatDate(swa[i].getTimeStampingCertificate().getValidityNotBefore())));
				tsr.setValidTo(new ValidTo(DateUtils.formatDate(swa[i].getTimeStampingCertificate().getValidityNotAfter())));
				er.setCertificate(tsr);
				ers.addTimeStamp(er);
			}
			
			int j = 0;
			while(true) {
				if(j<swa[i].getArchiveTimeStampList().size()) {
					ArchiveTimeStampWrapper aes = (ArchiveTimeStampWrapper)swa[i].getArchiveTimeStampList().get(j);
					ArchiveTimeStampEntry er = new ArchiveTimeStampEntry();
					TimeStampTime time = new TimeStampTime();
					time.setValue(DateUtils.formatDate(aes.getTime()));
					er.setTime(time);
					er.setUri(new URI(aes.getUri()));
					TimeStampCertificate tsr = new TimeStampCertificate();
					tsr.setEncoded(new BinaryValue(aes.getCertificate().getCert()));
					tsr.setIssuer(new IssuerName(aes.getCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
					tsr.setSubject(new SubjectName(aes.getCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
					tsr.setSerialNumber(new SerialNumber(aes.getCertificate().getSerial()));
					tsr.setValidFrom(new ValidFrom(DateUtils.formatDate(aes.getCertificate().getValidityNotBefore())));
					tsr.setValidTo(new ValidTo(DateUtils.formatDate(aes.getCertificate().getValidityNotAfter())));
					er.setCertificate(tsr);
					ers.addArchiveTimeStamp(er);
					j++;
					if(mode != 0) break;
					continue;
				}
				sig.setTimeStamps(ers);
				break;
			}
			
			SignerCertificate kr = new SignerCertificate();
			kr.setEncoded(new BinaryValue(swa[i].getSigningCertificate().getCert()));

			kr.setIssuer(new IssuerName(swa[i].getSigningCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
			kr.setSubject(new SubjectName(swa[i].getSigningCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
			kr.setSerialNumber(new SerialNumber(swa[i].getSigningCertificate().getSerial()));
			kr.setValidFrom(new ValidFrom(DateUtils.formatDate(swa[i].getSigningCertificate().getValidityNotBefore())));
			kr.setValidTo(new ValidTo(DateUtils.formatDate(swa[i].getSigningCertificate().getValidityNotAfter())));
			
			sig.setSignerCertificate(kr);
			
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
		inlineData = y;
		SignatureWrapper[] swa = SignatureHelper.getSignatureTree(u, pr);

		buildSignatures(swa);
		
		SignatureDocument sd = new SignatureDocument();
		sd.setSignatures(signatureList);
		sd.setObjects(objectList);
		
		return sd.toXml("", defaultUri);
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
		inlineData = y;
		SignatureWrapper[] swa = SignatureHelper.getSignatureTree(b);

		buildSignatures(swa);

		SignatureDocument sd = new SignatureDocument();
		sd.setSignatures(signatureList);
		sd.setObjects(objectList);
		
		return sd.toXml("", defaultUri);
	}

    private static final String defaultUri = "".intern();
}
