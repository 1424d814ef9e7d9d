package pl.com.galmelix.crypto.library;
import java.text.MessageFormat;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.signature.SignatureUtils;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.model.ClaimedRoleElement;
import pl.com.galmelix.xml.model.CommitmentTypeElement;
import pl.com.galmelix.xml.model.DocumentReference;
import pl.com.galmelix.xml.model.ElementList;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.SignatureAttributeIndexed;
import pl.com.galmelix.xml.model.SignatureAttributeValue;
import pl.com.galmelix.xml.model.SignerElement;
import pl.com.galmelix.xml.model.SignerIdElement;
import pl.com.galmelix.xml.model.SigningCertificate;
import pl.com.galmelix.xml.model.SigningReasonElement;
import pl.com.galmelix.xml.model.SigningTimeStamp;
import pl.com.galmelix.xml.model.StatusResult;
import pl.com.galmelix.xml.model.TimeStampCertificateElement;
import pl.com.galmelix.xml.model.WarningListElement;
import pl.com.galmelix.xml.model.WarningElement;
import pl.com.galmelix.xml.model.content.ContentTimeStampElement;

/**
 * Zestaw metod konwertujących wyniki operacji silnika kryptograficznego do elementów komunikatu.
 */
public class EngineResultMapper {
	
	/**
	 * Obiekt ustawień.
	 */
	private Settings settings;
	private boolean enabled;
	/**
	 * Klucze komunikatów pobieranych z MessageManagerLib i MessageManager.
	 */
	private static final String[] messageKeys;
	
	/**
	 * Metoda tworzy obiekt <code>Tupple</code> zawierający status oraz kod błędu operacji weryfikacji
	 * na podstawie otrzymanych wyników tej operacji.
	 *
	 * @param engine    adapter silnika, z którego pobierany jest komunikat i kod błędu przy wyniku 2.
	 * @param wrapper	obiekt zawierający wyniki operacji weryfikacji podpisu.
	 * @return			obiekt <code>Tupple</code> zawierający status wykonania weryfikacji oraz kod błędu.
	 */
	Tupple<StatusResult, ErrorDetail> createResultPair(VerifyingAdapter engine, VerifyingResultWrapper wrapper) {
	
		// Every branch below assigns both values, so the pair never holds the initial nulls.
		StatusResult result = null;
		ErrorDetail error = null;
		int code;
        
        TaskProcessor[] tp = TaskProcessorRegistry.getProcessors();

		// Przy wyniku 2 status i błąd pochodzą z adaptera silnika, w pozostałych przypadkach
		// decyduje wynik walidacji.
		if (tp == null || wrapper.getResult() != 2) {
			// When the registry returns null, every result, including 2, goes through this path. A
			// result of 0 gives status code 0 but still carries error 2006, whose message includes
			// the certificate text.
			if (wrapper.getResult() == 0) {
				result = new StatusResult(MessageManagerLib.getMessage(messageKeys[43]), 0);
				// Pusty tekst, gdy nie uda się odczytać danych certyfikatu.
				String val = "";
	    		try {
	    			// Any exception in this chain leaves the value empty, so the message is still
	    			// formatted and error 2006 is still returned.
	    			val = wrapper.getSigningCertificate().getInfo().getSubject().c();
				} catch (Exception e1) {
					// Pozostaje pusta wartość.
				}
    			
	    		Object [] aFormatArray = new Object[] { val };
	    		String message = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[57]), aFormatArray);
	    		
				error = new ErrorDetail(message, 2006);
			} else {
				result = new StatusResult(MessageManagerLib.getMessage(messageKeys[84]), 2);
				code = wrapper.getFailCode();
                if (tp != null) {
                    // A negative fail code becomes 2999 and a zero or positive code is kept. For
                    // example, -1 becomes 2999 and 17 stays 17. Without processors, the raw code
                    // is passed through unchanged, even when negative.
                    code = code >= 0 ? wrapper.getFailCode() : 2999;
                }
				error = new ErrorDetail(wrapper.getFailureMessage(), code);
			}
		} else {
			// This branch is reached only when the registry is non-null and the result is 2. The
			// status code is 1, and the message and code come from the engine adapter, not the
			// wrapper.
			result = new StatusResult(MessageManagerLib.getMessage(messageKeys[22]), 1);
			error = new ErrorDetail(engine.getFailMessage(), engine.getFailCode());
		}
		
		return new Tupple<StatusResult, ErrorDetail>(result, error);
	}
    
    
	/**
	 * Tworzy listę elementów podpisu, wyliczając identyfikator z obiektu podpisu.
	 */
	ElementList createSignatureXml(DocumentReference reference, org.mozilla.jss.pkcs7.SignerInfo ksiSignature, 
			VerifyingResultWrapper wrapper, Tupple<StatusResult, ErrorDetail> resultPair)
	throws EngineException {
		
		// The identifier is derived from the signature object before delegating. Any
		// EngineException here propagates, because it is thrown outside the try block of the
		// overload.
		String docHash = SignatureUtils.computeHash(ksiSignature);
	
		return createSignatureXml(reference, ksiSignature, wrapper, resultPair, docHash);
	}
	
	/**
	 * Metoda tworzy listę elementów opisujących właściwości podpisu dokumentu, które
	 * zostały wyliczone po przeprowadzeniu procesu weryfikacji.
	 *
	 * @param reference obiekt referencji na dokument.
	 * @param ksiSignature obiekt podpisu dokumentu.
	 * @param wrapper obiekt zawierający wyniki operacji weryfikacji podpisu.
	 * @param resultPair obiekt zawierający status i błąd operacji silnika kryptograficznego.
	 * @param docHash wartość umieszczana w elemencie identyfikatora podpisującego.
	 * @return lista elementów opisujących podpis.
	 */
	ElementList createSignatureXml(DocumentReference reference, org.mozilla.jss.pkcs7.SignerInfo ksiSignature,
			VerifyingResultWrapper wrapper, Tupple<StatusResult, ErrorDetail> resultPair, String docHash)
	throws EngineException {
		ElementList result = new ElementList();
		
		TaskProcessor[] tp = TaskProcessorRegistry.getProcessors();
        
		StatusResult statusResult = resultPair.getValue1();
		ErrorDetail errorsResult = resultPair.getValue2();
		
		// The labelled block lets a missing wrapper stop adding detail elements while the status
		// below is still appended.
		details: try {
			// The signer id and signer elements are added first, so they are present even if a
			// later step fails or the wrapper is null.
			result.add(new SignerIdElement(docHash));
			
			SignerElement signer = new SignerElement(reference.getValue());
			result.add(signer);
			
			// Bez wyników weryfikacji pozostałe elementy podpisu są pomijane.
			if (tp != null) {
                if (wrapper == null) {
                    // The wrapper is checked for null only when processors exist. Without them,
                    // every later block is skipped, so the wrapper is never dereferenced.
                    break details;
                }
			}
			
			if (tp != null) {
                if (wrapper.getSigningCertificate() != null) {
                    
                    // Informacje o certyfikacie podpisującym.
    				
                    SigningCertificate sc = new SigningCertificate();
                    // The filled element is cast back to its own type before it is added. The null
                    // third argument is passed as shown.
                    sc = (SigningCertificate) fillCertificateElement(sc, wrapper.getSigningCertificate(), null);
                    result.add(sc);
    				
                    // Trust-list information is added only when a signing certificate is present,
                    // directly after that certificate's element.
                    addCertificateTslInfo(wrapper, result);
                }
			}
			
			if (tp != null) {
                if (wrapper.getTimeStampingWrapper() != null) {
                    
                    // Certyfikat znacznika czasu podpisu.
    				
                    TimeStampCertificateElement tsce = new TimeStampCertificateElement();
                    // Only the time-stamp's signing certificate is taken from the time-stamp
                    // wrapper.
                    tsce = (TimeStampCertificateElement) fillCertificateElement(tsce,
                            wrapper.getTimeStampingWrapper().getSigningCertificate(), null);
                    result.add(tsce);
                }
			}
			
			if (tp != null) {
                if (wrapper.getContentTimeStampingWrapper() != null) {
    				
                    // Certyfikat znacznika czasu zawartości dokumentu.
    				
                    ContentTimeStampElement ctse = new ContentTimeStampElement();
                    ctse = (ContentTimeStampElement) fillCertificateElement(ctse,
                            wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
                    result.add(ctse);
                }
			}
			                
			if (tp != null) {
                if (wrapper.getTime() != null) {
    				
                    // Czas złożenia podpisu.
    				
                    SigningTimeStamp sts = new SigningTimeStamp(DateUtils.format(wrapper.getTime()));
                    result.add(sts);
                }
			}
			
			if (tp != null) {
                if (wrapper.getRevocationInfo() != null) {
                    result.add(wrapper.getRevocationInfo());
                }
			}
			
			if (tp != null) {
                if (wrapper.getCommitmentType() != null) {
                    CommitmentType ct = wrapper.getCommitmentType();
                    CommitmentTypeElement cte = new CommitmentTypeElement();
                    // The commitment type is written as its toString text.
                    cte.setValue(ct.toString());
                    result.add(cte);
                }
			}
			
			if (tp != null) {
                if (wrapper.getWarningsList() != null) {
                    if (tp != null) {
                        // An empty warnings list adds no element at all rather than an empty list
                        // element.
                        if (!wrapper.getWarningsList().isEmpty()) {
                            // Lista ostrzeżeń weryfikacji.
    						
                            WarningListElement wle = new WarningListElement();
                            
                            // Iterowanie po obiektach listy ostrzeżeń
                            for (int i = 0; i < wrapper.getWarningsList().size(); i++) {
                                WarningElement we = new WarningElement(wrapper.getWarningsList().get(i));
                                wle.add(we);
                            }
                            
                            result.add(wle);
                        }
                    }
                }
			}
			
			if (tp != null) {
                if (wrapper.getSigningReason() != null) {
                    if (tp != null) {
                        // Empty strings are skipped, as with the claimed role below, so no element
                        // carries a blank value.
                        if (!wrapper.getSigningReason().isEmpty()) {
                            
                            SigningReasonElement sre = new SigningReasonElement(wrapper.getSigningReason());
                            result.add(sre);
                        }
                    }
                }
			}
			
			if (tp != null) {
                if (wrapper.getXadesClaimedRole() != null) {
                    if (tp != null) {
                        if (!wrapper.getXadesClaimedRole().isEmpty()) {
    							
                            ClaimedRoleElement cre = new ClaimedRoleElement();
                            cre.setValue(wrapper.getXadesClaimedRole());
                            result.add(cre);
                        }
                    }
                }
			}
			
		} catch (EngineException e) {
			
			// Elements added before the exception stay in the list. Only the status and error are
			// replaced, with status code 3.
			statusResult = new StatusResult(
					MessageManagerLib.getMessage(messageKeys[82]), 3);
			// An EngineException keeps its own code, while any other exception is reported as
			// 2999.
			errorsResult = new ErrorDetail(e.getMessage(), e.getCode());
			
		} catch (Exception e) {
			statusResult = new StatusResult(                    
					MessageManagerLib.getMessage(messageKeys[82]), 3);
			errorsResult = new ErrorDetail(e.getMessage(), 2999);
		}
		
		// The status is always appended after the detail elements. The error follows only when
		// processors exist, so with a null registry the list ends at the status.
		result.add(statusResult);
		if (tp == null) {
			return result;
		}
		result.add(errorsResult);
              
        // Attributes are read only for a non-null wrapper with a non-null array, because the scans
        // below index into it.
        if (wrapper == null || wrapper.getAttributes() == null) {
            return result;
        }
        
        // The scan stops at the first attribute whose name matches, and later duplicates are
        // ignored. For example, with three attributes and a match at index 1, only index 1 is
        // used. With no match, i ends at 3 and nothing is added.
        int i = 0;
        
        // Indeks pierwszego atrybutu o danej nazwie lub długość tablicy, gdy go brak
        while (i < wrapper.getAttributes().length
                && !MessageManager.getMessage(messageKeys[80]).equals(wrapper.getAttributes()[i].getName())) {
            i++;
        }
        
        if (i < wrapper.getAttributes().length) {
            SignatureAttributeValue sav = new SignatureAttributeValue(wrapper.getAttributes()[i].getValue());
            result.add(sav);
        }

        // The index must be reset, or the second scan would start where the first one stopped and
        // could miss an earlier match.
        i = 0;
        while (i < wrapper.getAttributes().length
                && !MessageManager.getMessage(messageKeys[37]).equals(wrapper.getAttributes()[i].getName())) {
            i++;
        }
        
        if (i < wrapper.getAttributes().length) {
            SignatureAttributeIndexed sai = new SignatureAttributeIndexed(wrapper.getAttributes()[i].getValue());
            result.add(sai);
        }
        
		return result;
	}

    
}
