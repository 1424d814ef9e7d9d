/*
 * Converts the outcome of signature verification into message-model elements and stamps status and
 * error metadata onto the nodes of a parsed signed document. createResultPair reduces a
 * VerifyingResultWrapper (and, in one case, the engine adapter) to a Result and Description pair.
 * createSignatureXml or buildSignedProperties then append that pair after the signer, certificate,
 * TSL, time and attribute elements they gather. The attach and mark methods build fresh Result and
 * Description objects and attach them to every point, item, field or reference of a document
 * structure. Message texts come from MessageManagerLib or MessageManager through indexes into the
 * static messageKeys array. Three fields carry shared state: settings supplies the fallback local
 * store, keyCertInfos feeds addCertificateMetadata, and enabled switches off the public warning
 * methods.
 */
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
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.model.SignatureAttributeIndexed;
import pl.com.galmelix.xml.model.SignatureAttributeValue;
import pl.com.galmelix.xml.model.SignerElement;
import pl.com.galmelix.xml.model.SignerIdElement;
import pl.com.galmelix.xml.model.SigningCertificate;
import pl.com.galmelix.xml.model.SigningReasonElement;
import pl.com.galmelix.xml.model.SigningTimeStamp;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.model.TimeStampCertificateElement;
import pl.com.galmelix.xml.model.WarningListElement;
import pl.com.galmelix.xml.model.WarningElement;
import pl.com.galmelix.xml.model.content.ContentTimeStampElement;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.tsl.TslInfo;
import pl.com.galmelix.tsl.TspService;
import pl.com.galmelix.tsl.TspServiceProvider;
import pl.com.galmelix.xml.model.SigningTimeElement;
import pl.com.galmelix.xml.model.TslInfoElement;
import pl.com.galmelix.xml.model.tsl.TslContainer;
import pl.com.galmelix.xml.model.tsl.TslIdentityList;
import pl.com.galmelix.xml.model.tsl.TspProviderContainer;
import pl.com.galmelix.xml.model.tsl.TslSchemeName;
import pl.com.galmelix.xml.model.tsl.TspTradeNameElement;
import pl.com.galmelix.xml.model.tsl.TslStatusElement;
import pl.com.galmelix.xml.model.tsl.TslStatusStartElement;
import pl.com.galmelix.xml.model.tsl.TslStatusEndElement;
import pl.com.galmelix.xml.model.tsl.TslPolicyElement;
import pl.com.galmelix.xml.model.tsl.TspNameElement;
import pl.com.galmelix.xml.model.tsl.TspAddressElement;
import pl.com.galmelix.xml.model.tsl.TspEmailElement;
import pl.com.galmelix.xml.model.tsl.TspServiceTypeElement;
import pl.com.galmelix.xml.model.tsl.TspPolicyElement;
import pl.com.galmelix.xml.model.tsl.TspCertificateElement;
import pl.com.galmelix.xml.model.tsl.TspExtensionElement;
import pl.com.galmelix.xml.model.tsl.TspStatusElement;
import pl.com.galmelix.xml.model.tsl.TspServiceContainer;
import pl.com.galmelix.xml.model.tsl.TspServiceHistoryElement;
import pl.com.galmelix.xml.model.tsl.TspServiceNameElement;
import pl.com.galmelix.xml.model.tsl.TspServiceStatusElement;
import pl.com.galmelix.xml.signature.SignatureData;
import pl.com.galmelix.xml.util.XmlHelper;
import java.util.Date;
import org.mozilla.jss.asn1.InvalidBERException;
import pl.com.galmelix.certificate.CertificateQualification;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.model.CertificateDetails;
import pl.com.galmelix.xml.model.ElementStatus;
import pl.com.galmelix.xml.model.EndDateElement;
import pl.com.galmelix.xml.model.EntryList;
import pl.com.galmelix.xml.model.IssuerElement;
import pl.com.galmelix.xml.model.Reference;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.model.ReferenceStatus;
import pl.com.galmelix.xml.model.ResponseTemplate;
import pl.com.galmelix.xml.model.ResultElement;
import pl.com.galmelix.xml.model.ResultPoint;
import pl.com.galmelix.xml.model.SerialNumberElement;
import pl.com.galmelix.xml.model.SignatureInfo2;
import pl.com.galmelix.xml.model.SignatureNode;
import pl.com.galmelix.xml.model.SignedDocument2;
import pl.com.galmelix.xml.model.SourceName;
import pl.com.galmelix.xml.model.StartDateElement;
import pl.com.galmelix.xml.model.SubjectElement;
import pl.com.galmelix.xml.model.TextElement;
import pl.com.galmelix.xml.model.ValueElement;
import pl.com.galmelix.xml.model.values.FieldStatus;
import pl.com.galmelix.xml.model.values.ResultField;
import pl.com.galmelix.xml.model.values.SignatureValueEntry;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.StringUtils;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncodedCert;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.CertOptions;
import pl.com.galmelix.xml.model.ContentItem;
import pl.com.galmelix.xml.model.StringElement;
import pl.com.galmelix.xml.model.SignTimeElement;
import pl.com.galmelix.xml.model.SigningContext;
import pl.com.galmelix.xml.model.SignatureInfo3;
import pl.com.galmelix.xml.model.CounterSignature;
import pl.com.galmelix.xml.model.VerifyingTimeElement;
import pl.com.galmelix.xml.model.ContentValue;
import pl.com.galmelix.xml.model.TimeStampTimeElement;
import java.io.File;
import pl.com.galmelix.crypto.common.utils.FileUtils;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.settings.CertificateSettings;
import pl.com.galmelix.xml.model.ContentList;
import pl.com.galmelix.xml.model.NodeResult;
import pl.com.galmelix.xml.model.ResultNode;

/**
 * Zestaw metod konwertujących wyniki operacji silnika kryptograficznego do elementów komunikatu.
 */
public class EngineResultMapper {
	
	/**
	 * Obiekt ustawień.
	 */
	private Settings settings;
	/**
	 * When true, every public warning and error-marking method (addCertificateWarning,
	 * addKeyUsageWarning, markSignatureErrors and their document variants) returns at once and
	 * attaches nothing.
	 */
	private boolean enabled;

	private boolean getEnabled() {
		return enabled;
	}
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
	Tupple<Result, Description> createResultPair(VerifyingAdapter engine, VerifyingResultWrapper wrapper) {
	
		// code is assigned only in the failure branch; the success and engine branches build their
		// Description directly.
		Result result = null;
		Description error = null;
		int code;
        
        // The registry result decides the branch below: with no processors (null) the validation
        // outcome always decides, even when it is 2, while with processors a result of 2 is taken
        // from the engine adapter instead.
        TaskProcessor[] tp = TaskProcessorRegistry.getProcessors();

		// Przy wyniku 2 status i błąd pochodzą z adaptera silnika, w pozostałych przypadkach
		// decyduje wynik walidacji.
		if (tp == null || wrapper.getResult() != 2) {
			// A validation result of 0 gives a Result with code 0 and a Description with fixed
			// code 2006, whose text is the messageKeys[57] pattern with the signer's subject as
			// its first argument.
			if (wrapper.getResult() == 0) {
				result = new Result(MessageManagerLib.getMessage(messageKeys[43]), 0);
				// Pusty tekst, gdy nie uda się odczytać danych certyfikatu.
				String val = "";
	    		// Any failure while walking certificate, info and subject, such as a missing
	    		// signing certificate, is swallowed so the message can still be formatted, with an
	    		// empty subject.
	    		try {
	    			val = wrapper.getSigningCertificate().getInfo().getSubject().c();
				} catch (Exception e1) {
					// Pozostaje pusta wartość.
				}
    			
	    		Object [] aFormatArray = new Object[] { val };
	    		// MessageFormat substitutes val for placeholder {0}; a pattern with no placeholder
	    		// keeps its text and ignores the argument.
	    		String message = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[57]), aFormatArray);
	    		
				error = new Description(message, 2006);
			} else {
				// Any other validation result, such as 1 or 3 (and 2 when no processors are
				// registered), is reported as a failure with Result code 2.
				result = new Result(MessageManagerLib.getMessage(messageKeys[84]), 2);
				code = wrapper.getFailCode();
                // Only with processors registered is a negative fail code replaced: getFailCode()
                // of -1 yields 2999, and 5 stays 5. Without processors the raw value, even a
                // negative one, reaches the Description.
                if (tp != null) {
                    code = code >= 0 ? wrapper.getFailCode() : 2999;
                }
				error = new Description(wrapper.getFailureMessage(), code);
			}
		} else {
			// The engine branch ignores the wrapper's own failure fields and reports code 1 with
			// the adapter's failure message and code.
			result = new Result(MessageManagerLib.getMessage(messageKeys[22]), 1);
			error = new Description(engine.getFailMessage(), engine.getFailCode());
		}
		
		// Value1 is the status and value2 the error; both overloads of createSignatureXml and
		// buildSignedProperties read them back in that order.
		return new Tupple<Result, Description>(result, error);
	}
    
    
	/**
	 * Tworzy listę elementów podpisu, wyliczając identyfikator z obiektu podpisu.
	 */
	ElementList createSignatureXml(DocumentReference reference, org.mozilla.jss.pkcs7.SignerInfo ksiSignature, 
			VerifyingResultWrapper wrapper, Tupple<Result, Description> resultPair)
	throws EngineException {
		
		// The hash is computed here, outside the overload's try block, so an EngineException from
		// computeHash reaches the caller instead of becoming a status-3 result inside the list.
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
			VerifyingResultWrapper wrapper, Tupple<Result, Description> resultPair, String docHash)
	throws EngineException {
		// Elements are appended in a fixed order: signer id, signer, the optional verification
		// details, status, error, and then at most one plain and one indexed attribute.
		ElementList result = new ElementList();
		
		// Every detail block below, and the error element and the attribute lookup after the try,
		// depend on processors being registered; without them the list holds only signer id,
		// signer and status.
		TaskProcessor[] tp = TaskProcessorRegistry.getProcessors();
        
		Result statusResult = resultPair.getValue1();
		Description errorsResult = resultPair.getValue2();
		
		// The labelled block lets the null-wrapper check jump past the remaining details while
		// still reaching the status and error appends after the try.
		details: try {
			result.add(new SignerIdElement(docHash));
			
			// The signer element takes the document reference's value, so the reference must be
			// non-null or the generic catch turns the failure into a status-3 result.
			SignerElement signer = new SignerElement(reference.getValue());
			result.add(signer);
			
			// Bez wyników weryfikacji pozostałe elementy podpisu są pomijane.
			if (tp != null) {
                // With processors present and no wrapper, the break skips every detail; status and
                // error are still appended, and the method then returns before the attribute
                // lookup.
                if (wrapper == null) {
                    break details;
                }
			}
			
			if (tp != null) {
                if (wrapper.getSigningCertificate() != null) {
                    
                    // Informacje o certyfikacie podpisującym.
    				
                    SigningCertificate sc = new SigningCertificate();
                    // fillCertificateElement hands back the element it was given, cast back to
                    // SigningCertificate, so it must return that same type or the cast fails into
                    // the generic catch.
                    sc = (SigningCertificate) fillCertificateElement(sc, wrapper.getSigningCertificate(), null);
                    result.add(sc);
    				
                    // TSL information is only considered when a signing certificate exists, and it
                    // lands directly after the certificate element.
                    addCertificateTslInfo(wrapper, result);
                }
			}
			
			if (tp != null) {
                if (wrapper.getTimeStampingWrapper() != null) {
                    
                    // Certyfikat znacznika czasu podpisu.
    				
                    TimeStampCertificateElement tsce = new TimeStampCertificateElement();
                    // The element describes the certificate that signed the signature time stamp,
                    // taken from the nested time-stamping wrapper, not the document signer's
                    // certificate.
                    tsce = (TimeStampCertificateElement) fillCertificateElement(tsce,
                            wrapper.getTimeStampingWrapper().getSigningCertificate(), null);
                    result.add(tsce);
                }
			}
			
			if (tp != null) {
                if (wrapper.getContentTimeStampingWrapper() != null) {
    				
                    // Certyfikat znacznika czasu zawartości dokumentu.
    				
                    ContentTimeStampElement ctse = new ContentTimeStampElement();
                    // This element uses the content time-stamping wrapper, the stamp over the
                    // document content, which is separate from the signature time stamp above.
                    ctse = (ContentTimeStampElement) fillCertificateElement(ctse,
                            wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
                    result.add(ctse);
                }
			}
			                
			if (tp != null) {
                // The verification time is formatted with DateUtils.format, the same formatter
                // buildSignedProperties uses for its time elements.
                if (wrapper.getTime() != null) {
    				
                    // Czas złożenia podpisu.
    				
                    SigningTimeStamp sts = new SigningTimeStamp(DateUtils.format(wrapper.getTime()));
                    result.add(sts);
                }
			}
			
			if (tp != null) {
                if (wrapper.getRevocationInfo() != null) {
                    // Revocation information is already a message element and is appended as
                    // returned by the wrapper.
                    result.add(wrapper.getRevocationInfo());
                }
			}
			
			if (tp != null) {
                if (wrapper.getCommitmentType() != null) {
                    CommitmentType ct = wrapper.getCommitmentType();
                    CommitmentTypeElement cte = new CommitmentTypeElement();
                    // The commitment type is written as its toString form.
                    cte.setValue(ct.toString());
                    result.add(cte);
                }
			}
			
			if (tp != null) {
                if (wrapper.getWarningsList() != null) {
                    if (tp != null) {
                        // An empty warnings list adds nothing, so a WarningListElement is never
                        // emitted empty.
                        if (!wrapper.getWarningsList().isEmpty()) {
                            // Lista ostrzeżeń weryfikacji.
    						
                            WarningListElement wle = new WarningListElement();
                            
                            // Iterowanie po obiektach listy ostrzeżeń
                            for (int i = 0; i < wrapper.getWarningsList().size(); i++) {
                                // One WarningElement is made per warning, preserving the wrapper's
                                // list order.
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
                        // A blank signing reason is treated like a missing one and adds no
                        // element.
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
                        // As with the reason, an empty claimed role produces no element.
                        if (!wrapper.getXadesClaimedRole().isEmpty()) {
    							
                            ClaimedRoleElement cre = new ClaimedRoleElement();
                            cre.setValue(wrapper.getXadesClaimedRole());
                            result.add(cre);
                        }
                    }
                }
			}
			
		} catch (EngineException e) {
			
			// An EngineException turns the status into code 3 with the messageKeys[82] text while
			// keeping the exception's own message and code. Elements appended before the failure
			// stay in the list.
			statusResult = new Result(
					MessageManagerLib.getMessage(messageKeys[82]), 3);
			errorsResult = new Description(e.getMessage(), e.getCode());
			
		} catch (Exception e) {
			statusResult = new Result(                    
					MessageManagerLib.getMessage(messageKeys[82]), 3);
			// Any other exception gets the same status but the fixed error code 2999.
			errorsResult = new Description(e.getMessage(), 2999);
		}
		
		// The status element is appended in every path, including after a failure or the early
		// break.
		result.add(statusResult);
		// Without processors the error description is left out and no attribute lookup is made.
		if (tp == null) {
			return result;
		}
		result.add(errorsResult);
              
        // The lookup needs both a wrapper and its attribute array; either being null ends the list
        // after status and error.
        if (wrapper == null || wrapper.getAttributes() == null) {
            return result;
        }
        
        // Linear search for the first attribute whose name equals the messageKeys[80] text from
        // MessageManager. For names [a, b, x] with x matching, i stops at 2, below the length 3,
        // and its value is appended. With no match i ends at 3 and nothing is added.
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

        // The same search is repeated for the messageKeys[37] name, which feeds the indexed
        // attribute element.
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

    


    private boolean strictMode;

    private boolean checkingDisabled;

    private boolean allowExpired;

    /**
     * Returns the list of signed properties for the signature and its signer.
     *
     * @param signatureData holds the signer details.
     * @param wrapper       verifying result.
     * @param result        the result info.
     * @return the list of signature properties.
     */
    ElementList buildSignedProperties(SignatureData signatureData, VerifyingResultWrapper wrapper,
                                      Tupple<Result, Description> result) throws EngineException {

        // These start as the caller's pair and are replaced only when building the details fails.
        Result res = result.getValue1();
        Description er = result.getValue2();

        ElementList list = new ElementList();
        // With no signature data the list carries just status, error and any matching attributes.
        if (signatureData != null) {
            // Unlike createSignatureXml, the signer id comes from the signature data through
            // XmlHelper, not from a computed hash.
            list.add(new SignerIdElement(XmlHelper.getSignerId(signatureData)));
            list.add(new SignerElement(signatureData.getSigner()));
            // Here the commitment type is read from the signature data, not from the verification
            // wrapper.
            boolean commitmentSet = signatureData.getCommitmentType() != null;
            if (commitmentSet) {
                CommitmentTypeElement el = new CommitmentTypeElement();
                el.setValue(signatureData.getCommitmentType().toString());
                list.add(el);
            }

            try {
                // The signing-certificate element is built before the TSL info so the TSL element
                // follows it, matching the order used by createSignatureXml.
                SigningCertificate certificateElement = (SigningCertificate) buildCertificateElement(
                        new SigningCertificate(), wrapper.getSigningCertificate(), null);
                list.add(certificateElement);
                addCertificateTslInfo(wrapper, list);
                // For a signature time stamp both the stamp's certificate and the stamp's own time
                // are added, the time as a SigningTimeElement.
                if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
                    TimeStampCertificateElement element = (TimeStampCertificateElement) buildCertificateElement(
                            new TimeStampCertificateElement(),
                            wrapper.getTimeStampingWrapper().getSigningCertificate(), null);
                    list.add(element);
                    SigningTimeElement elementTime = new SigningTimeElement();
                    elementTime.setValue(DateUtils.format(wrapper.getTimeStampingWrapper().getTime()));
                    list.add(elementTime);
                }
                if (wrapper != null && wrapper.getSigningReason() != null && !wrapper.getSigningReason().isEmpty()) {
                    list.add(new SigningReasonElement(wrapper.getSigningReason()));
                }
                if (wrapper != null && wrapper.getXadesClaimedRole() != null && !wrapper.getXadesClaimedRole().isEmpty()) {
                    ClaimedRoleElement element = new ClaimedRoleElement();
                    element.setValue(wrapper.getXadesClaimedRole());
                    list.add(element);
                }
                // The content time stamp contributes only its certificate element, with no time
                // element.
                if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
                    ContentTimeStampElement element = (ContentTimeStampElement) buildCertificateElement(
                            new ContentTimeStampElement(),
                            wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null);
                    list.add(element);
                }
                if (wrapper != null) {
                    // The verification time from the wrapper is appended whenever a wrapper
                    // exists, after every other detail.
                    list.add(new SigningTimeStamp(DateUtils.format(wrapper.getTime())));
                }
                if (wrapper.getRevocationInfo() != null) {
                    list.add(wrapper.getRevocationInfo());
                }
            } catch (EngineException e) {
                // An EngineException maps to status code 3 with the messageKeys[60] text, a
                // different text from createSignatureXml's, while keeping the exception's message
                // and code.
                res = new Result(MessageManagerLib.getMessage(messageKeys[60]), 3);
                er = new Description(e.getMessage(), e.getCode());
            } catch (Exception e) {
                // Other exceptions use the messageKeys[82] text and the fixed error code 2999, as
                // createSignatureXml does.
                res = new Result(MessageManagerLib.getMessage(messageKeys[82]), 3);
                er = new Description(e.getMessage(), 2999);
            }
        }

        // Unlike createSignatureXml, status and error are both always appended here, whether or
        // not processors are registered.
        list.add(res);
        list.add(er);

        if (wrapper != null && wrapper.getAttributes() != null) {
            // The array length serves as the not-found marker; the loop breaks at the first name
            // equal to the messageKeys[54] text. With three attributes and a match at index 1 the
            // value of attribute 1 is added; with no match the index stays 3 and nothing is added.
            int nonIndexedAttrId = wrapper.getAttributes().length;
            for (int i = 0; i < wrapper.getAttributes().length; i++) {
                if (MessageManager.getMessage(messageKeys[54]).equals(wrapper.getAttributes()[i].getName())) {
                    nonIndexedAttrId = i;
                    break;
                }
            }
            if (nonIndexedAttrId < wrapper.getAttributes().length) {
                list.add(new SignatureAttributeValue(wrapper.getAttributes()[nonIndexedAttrId].getValue()));
            }
            // Second search, for the messageKeys[46] name, feeding the indexed attribute element.
            // These keys differ from the ones createSignatureXml matches on.
            int indexedAttrId = wrapper.getAttributes().length;
            for (int i = 0; i < wrapper.getAttributes().length; i++) {
                if (MessageManager.getMessage(messageKeys[46]).equals(wrapper.getAttributes()[i].getName())) {
                    indexedAttrId = i;
                    break;
                }
            }
            if (indexedAttrId < wrapper.getAttributes().length) {
                list.add(new SignatureAttributeIndexed(wrapper.getAttributes()[indexedAttrId].getValue()));
            }
        }
        return list;
    }

    /**
     * Adds a TslInfoElement only when the first certificate in the certification path is marked as
     * on a trusted list; later path entries are never inspected.
     */
    private void addCertificateTslInfo(VerifyingResultWrapper wrapper, ElementList list) {
        CertificateInfoWrapper[] certPath = wrapper.getCertPath();
        // The checks run left to right, so certPath[0] is read only after the array is known to be
        // non-null and non-empty, and isOnTSL only after the entry is known to be non-null.
        if (certPath != null && certPath.length > 0 && certPath[0] != null && certPath[0].isOnTSL()) {
            TslInfoElement tslInfoElement = new TslInfoElement();

            CertificateInfoWrapper certificateInfoWrapper = wrapper.getCertPath()[0];
            TslInfo tslInfoWrapper = certificateInfoWrapper.getTslInfoWrapper();

            // Without TSL info the element is added empty
            if (tslInfoWrapper != null) {
                // The nesting built here is: the TslContainer holds the identity list and then the
                // service container, and the service container holds name, status, history and
                // then the provider container.
                TslContainer tslContainer = new TslContainer();
                TslIdentityList tslIdentityList = new TslIdentityList();
                tslIdentityList.add(new TslSchemeName(tslInfoWrapper.getSchemeName()));
                tslIdentityList.add(new TslStatusElement(tslInfoWrapper.getStatus()));
                tslIdentityList.add(new TslStatusStartElement(tslInfoWrapper.getStatusStart()));
                tslIdentityList.add(new TslStatusEndElement(tslInfoWrapper.getStatusEnd()));
                tslIdentityList.add(new TslPolicyElement(tslInfoWrapper.getPolicy()));
                tslContainer.add(tslIdentityList);

                // Provider and service data come from the same path entry as the TSL info.
                TspServiceProvider tspServiceProviderWrapper = certificateInfoWrapper.getTspServiceProviderWrapper();
                TspService tspService = tspServiceProviderWrapper.getService();
                TspProviderContainer tspProviderContainer = new TspProviderContainer();
                tspProviderContainer.add(new TspNameElement(tspService.getName()));
                // Concatenating with an empty string converts the trade name to a String; a null
                // trade name becomes the text null instead of a null value.
                tspProviderContainer.add(new TspTradeNameElement(tspService.getTradeName() + ""));
                tspProviderContainer.add(new TspAddressElement(tspService.getAddress()));
                tspProviderContainer.add(new TspEmailElement(tspService.getEmail()));
                tspProviderContainer.add(new TspServiceTypeElement(tspService.getServiceType()));
                tspProviderContainer.add(new TspPolicyElement(tspService.getPolicy()));
                tspProviderContainer.add(new TspStatusElement(tspService.getStatus()));
                tspProviderContainer.add(new TspCertificateElement(tspService.getCertificate()));
                tspProviderContainer.add(new TspExtensionElement(tspService.getExtension()));
                // The service details object is already an element and is added as is, after the
                // scalar provider fields.
                tspProviderContainer.add(tspService.getDetails());

                TspServiceContainer tspServiceContainer = new TspServiceContainer();
                tspServiceContainer.add(new TspServiceNameElement(tspServiceProviderWrapper.getServiceName()));
                tspServiceContainer.add(new TspServiceStatusElement(tspServiceProviderWrapper.getServiceStatus()));
                tspServiceContainer.add(new TspServiceHistoryElement(tspServiceProviderWrapper.getServiceHistory()));
                tspServiceContainer.add(tspProviderContainer);

                tslContainer.add(tspServiceContainer);
                tslInfoElement.add(tslContainer);
            }
            list.add(tslInfoElement);
        }
    }
    /**
     * Certificates listed by addCertificateMetadata through describeCertificates; it must be set
     * before that call because describeCertificates reads its length.
     */
    private KeyCertInfo[] keyCertInfos;

    /**
     * Fills a certificate description with a qualification message key and the certificate's
     * source, issuer, subject, serial number and validity dates, returning the same object it was
     * given.
     */
    CertificateDetails fillSignatureData(CertificateDetails signDesc, org.mozilla.jss.pkix.cert.Certificate signingCert, VerifyingResultWrapper verifyingResult) throws InvalidBERException, NoSuchFieldException, EngineException {
        LocalStore localStore;
        Date time;
        // A local store attached to the verification result is used together with the result's
        // time. Otherwise the store from settings is used and the time is left for the fallback
        // below.
        if (verifyingResult != null && verifyingResult.getVerifyingLocalStore() != null) {
            localStore = verifyingResult.getVerifyingLocalStore();
            time = verifyingResult.getTime();
        } else {
            localStore = settings.getLocalStore();
            time = null;
        }
        // A missing time from either branch means the qualification is judged at the current
        // moment.
        if (time == null) {
            time = new Date();
        }
        try {
            CertificateQualification signatureCertificateType = SignatureUtils.getQualification(signingCert, localStore, time);
            // The key, not the resolved text, is stored. QUALIFIED gives messageKeys[2], and
            // NON_QUALIFIED gives messageKeys[62] or messageKeys[51] depending on
            // checkCertificate. Any other qualification value gives messageKeys[77].
            if (CertificateQualification.QUALIFIED.equals(signatureCertificateType)) {
                signDesc.setQualificationKey(messageKeys[2]);
            } else if (CertificateQualification.NON_QUALIFIED.equals(signatureCertificateType)) {
                if (SignatureUtils.checkCertificate(signingCert)) {
                    signDesc.setQualificationKey(messageKeys[62]);
                } else {
                    signDesc.setQualificationKey(messageKeys[51]);
                }
            } else {
                signDesc.setQualificationKey(messageKeys[77]);
            }
        } catch (EngineException e) {
            // qualification could not be determined
            if (SignatureUtils.checkCertificate(signingCert)) {
                signDesc.setQualificationKey(messageKeys[26]);
            } else {
                signDesc.setQualificationKey(messageKeys[1]);
            }
        }
        signDesc.setSourceName(new SourceName(SignatureUtils.getSourceName(signingCert)));
        // The issuer and subject are rendered by the certificate name object's own methods, and
        // each value is wrapped in its dedicated element.
        signDesc.setIssuer(new IssuerElement(signingCert.getInfo().getIssuer().a(true)));
        signDesc.setSubject(new SubjectElement(signingCert.getInfo().getSubject().c()));
        signDesc.setSerialNumber(new SerialNumberElement(signingCert.getInfo().getSerialNumber().toString()));
        // Validity dates use DateUtils.formatDate, while signing and verification times elsewhere
        // in this class use DateUtils.format.
        signDesc.setStartDate(new StartDateElement(DateUtils.formatDate(signingCert.getInfo().getNotBefore())));
        signDesc.setEndDate(new EndDateElement(DateUtils.formatDate(signingCert.getInfo().getNotAfter())));
        return signDesc;
    }

    /**
     * Builds a SignatureInfo2 from the first template element of a recognised type and returns at
     * once, so element order decides the result. Types are compared by exact class name, so
     * subclasses never match. If nothing matches, the result is null.
     */
    private SignatureInfo2 convertResponse(ReferenceList referenceList, ResponseTemplate okresl, String signerId) throws Exception {
        Object[] els = okresl.getElements();

        SignatureInfo2 signInfo = new SignatureInfo2();

        for (int j = 0; j < okresl.getElements().length; j++) {
            // Element lengths come from getElements twice; els and the loop bound must describe
            // the same array.
            if (els[j].getClass().getName().equals(SignerIdElement.class.getName())) {
            	// A null signer id falls back to an empty text element instead of a signer id
            	// element.
            	if(signerId != null){
	                SignerIdElement tmp = new SignerIdElement();
	                tmp.setValue(signerId);
	                signInfo.setSignerId(tmp);
            	} else {
            		TextElement tmp = new TextElement();
	                tmp.setValue("");
	                signInfo.setText(tmp);
            	}
                return signInfo;
            }
            if (els[j].getClass().getName().equals(ValueElement.class.getName())) {
                ValueElement tmp = new ValueElement();
                // The value is copied into a new element instead of reusing the template element.
                tmp.setValue(((ValueElement)els[j]).getValue());
                signInfo.setValue(tmp);
                return signInfo;
            }
            if (els[j].getClass().getName().equals(TextElement.class.getName())) {
                TextElement tmp = new TextElement();
                tmp.setValue("");
                signInfo.setText(tmp);
                return signInfo;
            }
            // A signing-time element only matches when a reference list is supplied and holds at
            // least one reference; otherwise the loop moves on to the next template element.
            if (els[j].getClass().getName().equals(SigningTimeElement.class.getName()) && referenceList != null) {
                Reference[] refs = referenceList.getReferences();
                if (refs.length > 0) {
                    SigningTimeElement tmp = new SigningTimeElement();
                    // A reference without a timestamp still yields a signing-time element, just
                    // with no value set.
                    if (refs[0].getTimestamp() != null)
                        tmp.setValue(refs[0].getTimestamp().toString());
                    signInfo.setSigningTime(tmp);
                    return signInfo;
                }
            }
        }
        return null;
    }

    /**
     * Builds a multi-line, one-based certificate listing. For two certificates: the
     * messageKeys[44] header, then per entry a line of index, the raw messageKeys[41] string, the
     * issuer label and issuer. Then come a serial line and a subject line. An empty array yields
     * only the messageKeys[13] text.
     */
    private String describeCertificates(KeyCertInfo[] keyCertInfos) {
        String out;
        if (keyCertInfos.length > 0) {
            out = MessageManagerLib.getMessage(messageKeys[44]);
            for (int i = 0; i < keyCertInfos.length; i++) {
                // messageKeys[41] is inserted directly between the index and the issuer label, not
                // looked up through MessageManagerLib.
                out += "\n" + String.valueOf(i + 1) +
                        messageKeys[41] + MessageManagerLib.getMessage(messageKeys[55]) + keyCertInfos[i].getBasicIssuer();
                out += "\n" + MessageManagerLib.getMessage(messageKeys[11]) + keyCertInfos[i].getSerial();
                out += "\n" + MessageManagerLib.getMessage(messageKeys[45]) + keyCertInfos[i].getBasicSubject();
            }
        } else {
            out = MessageManagerLib.getMessage(messageKeys[13]);
        }
        return out;
    }

    /**
     * Stamps every part of a signed document with the same details and error code. Signature-node
     * elements get code 2 with the messageKeys[19] text, entries of enveloped documents get code 4
     * with messageKeys[20], and signature value fields get code 1 with messageKeys[7].
     */
    protected void attachMetadataToDocumentParts(SignedDocument2 signedDocument, String details, int errorCode) {
        for (SignatureNode signatureNode : signedDocument.getSignatureNodes()) {
            // Grouping points, content elements and property elements in one array lets a single
            // nested loop cover all three; each getter must return a non-null array.
            ResultElement[][] tree = new ResultElement[3][];
            tree[0] = signatureNode.getPoints();
            tree[1] = signatureNode.getContentElements();
            tree[2] = signatureNode.getPropertyElements();
            for (int i = 0; i < tree.length; i++) {
                for (int j = 0; j < tree[i].length; j++) {
                    // A new status object is made per element, so no two elements share the same
                    // container.
                    Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[19]), 2);
                    Description errorDetail = new Description(details, errorCode);
                    ElementStatus metadataContainer = new ElementStatus();
                    metadataContainer.setStatus(statusResult);
                    metadataContainer.setErrorDetail(errorDetail);
                    tree[i][j].addElementStatus(metadataContainer);
                }
            }
        }
        for (int i = 0; i < signedDocument.getEnvelopedDocuments().length; i++) {
            EntryList[] entryLists = signedDocument.getEnvelopedDocuments()[i].getEntryLists();
            for (int j = 0; j < entryLists.length; j++) {
                Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[20]), 4);
                Description errorDetail = new Description(details, errorCode);
                // Here one ReferenceStatus is created per entry list and the same instance is
                // attached to every entry of that list.
                ReferenceStatus metadataContainer = new ReferenceStatus();
                metadataContainer.setStatus(statusResult);
                metadataContainer.setErrorDetail(errorDetail);
                for (int k = 0; k < entryLists[j].getEntries().length; k++) {
                    entryLists[j].getEntries()[k].addReferenceStatus(metadataContainer);
                }
            }
        }
        for (SignatureValueEntry signatureValueEntry : signedDocument.getSignatureValueEntries()) {
            // Fields and extra fields of a signature value entry are handled alike, each getting
            // its own FieldStatus.
            ResultField[][] tree = new ResultField[2][];
            tree[0] = signatureValueEntry.getFields();
            tree[1] = signatureValueEntry.getExtraFields();
            for (int i = 0; i < tree.length; i++) {
                for (int j = 0; j < tree[i].length; j++) {
                    Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[7]), 1);
                    Description errorDetail = new Description(details, errorCode);
                    FieldStatus metadataContainer = new FieldStatus();
                    metadataContainer.setStatus(statusResult);
                    metadataContainer.setErrorDetail(errorDetail);
                    tree[i][j].addFieldStatus(metadataContainer);
                }
            }
        }
    }

    /**
     * Attaches the fixed messageKeys[29] description with code 2010 under a status of code 1.
     */
    protected void attachDefaultMetadata(ResultElement point) {
        Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[3]), 1);
        Description errorDetail = new Description(MessageManagerLib.getMessage(messageKeys[29]), 2010);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        point.addElementStatus(metadataContainer);
    }

    /**
     * Attaches code 2015 with the messageKeys[70] text, a newline and the listing of keyCertInfos,
     * under a status of code 1.
     */
    void addCertificateMetadata(ResultElement parent) {
        String details = MessageManagerLib.getMessage(messageKeys[70]) + "\n";
        details += describeCertificates(keyCertInfos);
        Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[3]), 1);
        Description errorDetail = new Description(details, 2015);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        parent.addElementStatus(metadataContainer);
    }

    /**
     * Each point gets its own ElementStatus carrying the same details and code.
     */
    protected void attachMetadataToPoints(SignatureNode signatureNode, String details, int errorCode) {
        ResultPoint[] points = signatureNode.getPoints();
        for (ResultPoint point : points) {
            Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[3]), 1);
            Description errorDetail = new Description(details, errorCode);
            ElementStatus metadataContainer = new ElementStatus();
            metadataContainer.setStatus(statusResult);
            metadataContainer.setErrorDetail(errorDetail);
            point.addElementStatus(metadataContainer);
        }
    }

    void attachMetadataToElement(ResultElement element, String details, int errorCode) {
        Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[3]), 1);
        Description errorDetail = new Description(details, errorCode);
        ElementStatus metadataContainer = new ElementStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        element.addElementStatus(metadataContainer);
    }

    /**
     * Uses the messageKeys[7] status text with code 1, the same status
     * attachMetadataToDocumentParts gives signature value fields.
     */
    void attachMetadataToField(ResultField field, String details, int errorCode) {
        FieldStatus metadataContainer = null;
        Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[7]), 1);
        Description errorDetail = new Description(details, errorCode);
        metadataContainer = new FieldStatus();
        metadataContainer.setStatus(statusResult);
        metadataContainer.setErrorDetail(errorDetail);
        field.addFieldStatus(metadataContainer);
    }

    /**
     * The status uses the messageKeys[63] text with code 1 and is added to the reference's status
     * collection.
     */
    protected void attachMetadataToNode(DocumentReference documentReference, String details, int errorCode) {
        Result statusResult = new Result(MessageManagerLib.getMessage(messageKeys[63]), 1);
        Description errorDetail = new Description(details, errorCode);
        ReferenceStatus n = null;
        n = new ReferenceStatus();
        n.setStatus(statusResult);
        n.setErrorDetail(errorDetail);
        documentReference.addReferenceStatus(n);
    }

    /**
     * Makes four passes with the same details and code: signature items, enveloped-document
     * references and signature value items each get a status named by their own message key. The
     * document's timestamps and timestamp tokens are handed to attachTimestamps last.
     */
    public void attachMetadataToDocument(SignedDocument2 parsedDocument, String details, int errorCode) {
        SignatureNode[] signatures = parsedDocument.getSignatureNodes();
        attachTimestampTags(signatures, details, MessageManagerLib.getMessage(messageKeys[25]), errorCode);
        attachRefTimestamps(parsedDocument.getEnvelopedDocuments(), details, MessageManagerLib.getMessage(messageKeys[67]), errorCode);
        attachCertTimestamps(parsedDocument.getSignatureValueEntries(), details, MessageManagerLib.getMessage(messageKeys[52]), errorCode);
        attachTimestamps(parsedDocument.getTimestamps(), parsedDocument.getTimestampTokens(), details, errorCode);
    }

    private boolean encryptionEnabled;

    /**
     * Gives every manifest reference and every signature entry the status that
     * fromEncryptingResult yields for a fresh wrapper with result 1, plus the shared details and
     * code.
     */
    private void attachStamps(ArrayList<pl.com.galmelix.xml.model.ManifestInfo> documents,
                              ArrayList<SignatureGroup> signatureGroups,
                              String s,
                              int errType) {
        for (pl.com.galmelix.xml.model.ManifestInfo documentInfo : documents) {
            for (int i = 0; i < documentInfo.getReferences().size(); i++) {
                pl.com.galmelix.xml.model.ReferenceResult referenceStatus =
                    (pl.com.galmelix.xml.model.ReferenceResult) documentInfo.getReferences().get(i);
                EncryptingResultWrapper r = new EncryptingResultWrapper();
                // Only the Result half of the returned pair is used; the boolean is false for
                // manifest references and true for signature entries, which is the only difference
                // between the two loops.
                r.setResult(1);
                referenceStatus.setStatus(
                    (Result) this.fromEncryptingResult(r, false).
                        getValue1());
                referenceStatus.setErrorDetail(new Description(s, errType));

            }
        }
        for (SignatureGroup sigGroup : signatureGroups) {
            for (int i = 0; i < sigGroup.getEntries().size(); i++) {
                // List entries are cast, so every entry of a signature group must be a
                // SignatureEntry.
                SignatureEntry sigInfo = (SignatureEntry) sigGroup.getEntries().get(i);
                EncryptingResultWrapper r = new EncryptingResultWrapper();
                r.setResult(1);
                sigInfo.setStatus((Result) this.fromEncryptingResult(r, true).
                    getValue1());
                sigInfo.setErrorDetail(new Description(s, errType));
            }
        }
    }

    /**
     * Shortcut that names the status after the messageKeys[3] text before stamping every item of
     * the given signature nodes.
     */
    void attachTimestamps(SignatureNode[] documents,
                          String s,
                          int errType) {
        String timestampName = MessageManagerLib.getMessage(messageKeys[3]);
        attachTimestampTags(documents, s, timestampName, errType);
    }

    /**
     * The status code is derived from the status name through MessageManagerLib.codeOf, so callers
     * pick the code only by choosing the name. One ItemStatus is made per item and assigned with
     * setStatus.
     */
    private void attachTimestampTags(SignatureNode[] documents,
                                     String s,
                                     String name,
                                     int errType) {
        for (int i = 0; i < documents.length; i++) {
            SignatureNode document = documents[i];
            // Reference, object and property items are grouped so one nested loop covers all three
            // kinds.
            pl.com.galmelix.xml.model.SignedItem[][] items = {document.getReferenceItems(),
                document.getObjectItems(), document.getPropertyItems()};

            for (int ii = 0; ii < items.length; ii++) {
                for (int iii = 0; iii < items[ii].length; iii++) {
                    String nameWithStatus = name;
                    String code = MessageManagerLib.codeOf(name);
                    Result statusWrapper =
                        new Result(nameWithStatus, code);

                    Description detail = new Description(s, errType);
                    pl.com.galmelix.xml.model.ItemStatus tp =
                        new pl.com.galmelix.xml.model.ItemStatus();
                    tp.setStatus(statusWrapper);
                    tp.setErrorDetail(detail);
                    items[ii][iii].setStatus(tp);
                }
            }
        }
    }

    /**
     * Works like attachTimestampTags but over value items and counter-value items of signature
     * value entries, assigning a new ValueStatus to each.
     */
    private void attachCertTimestamps(pl.com.galmelix.xml.model.values.SignatureValueEntry[] signatures,
                                      String s,
                                      String name,
                                      int errType) {
        for (int i = 0; i < signatures.length; i++) {
            pl.com.galmelix.xml.model.values.SignatureValueEntry signature = signatures[i];
            pl.com.galmelix.xml.model.values.SignatureValueItem[][] sigValueRootArray = {signature.getValueItems(),
                signature.getCounterValueItems()};

            for (int ii = 0; ii < sigValueRootArray.length; ii++) {
                for (int iii = 0; iii < sigValueRootArray[ii].length; iii++) {
                    String nameWithStatus = name;
                    String code = MessageManagerLib.codeOf(name);
                    Result statusWrapper =
                        new Result(nameWithStatus, code);
                    Description detail = new Description(s, errType);
                    pl.com.galmelix.xml.model.values.ValueStatus tp =
                        new pl.com.galmelix.xml.model.values.ValueStatus();
                    tp.setStatus(statusWrapper);
                    tp.setErrorDetail(detail);
                    sigValueRootArray[ii][iii].setStatus(tp);
                }
            }
        }
    }

    /**
     * Shortcut that names the status after the messageKeys[84] text before stamping the references
     * of the given counter signatures.
     */
    void attachSigTimestamps(CounterSignature[] sigs,
                             String s,
                             int errType) {
        String timestampSigName = MessageManagerLib.getMessage(messageKeys[84]);
        attachRefTimestamps(sigs, s, timestampSigName, errType);
    }

    /**
     * One DocumentStatus is built per entry list and the same instance is set on every reference
     * in that list; its code again comes from codeOf(name).
     */
    void attachRefTimestamps(CounterSignature[] sigRefInfo,
                             String s,
                             String name,
                             int errType) {
        for (int i = 0; i < sigRefInfo.length; i++) {
            CounterSignature sigRef = sigRefInfo[i];
            EntryList[] refs = sigRef.getEntryLists();
            for (int ii = 0; ii < refs.length; ii++) {
                EntryList ref = refs[ii];

                String nameWithStatus = name;
                String code = MessageManagerLib.codeOf(name);
                Result statusWrapper =
                    new Result(nameWithStatus, code);

                Description detail = new Description(s, errType);
                pl.com.galmelix.xml.model.DocumentStatus tp =
                    new pl.com.galmelix.xml.model.DocumentStatus();
                tp.setStatus(statusWrapper);
                tp.setErrorDetail(detail);

                DocumentReference[] docIds = ref.getReferences();
                for (int iii = 0; iii < docIds.length; iii++) {
                    docIds[iii].setStatus(tp);
                }
            }
        }
    }

    /**
     * Sets the verification time shown in the document to now and chooses the date used for
     * verification from the signing-time option. Options 0, 2 and 3 may replace the current date;
     * any other option keeps it.
     */
    protected void applySigningTime(DocumentReference signatures,
                                    VerifyingProperties properties,
                                    String textualSigningTime)
        throws LibraryException {
        // Clearing both values first means nothing from an earlier call on the same properties
        // object survives, even when the chosen option finds no time.
        properties.setTimeStampId(null);
        properties.setVerifyingDate(null);
        int signingTimeOption = signatures.getProperties().getSigningAttributes().getSigningTimeOption();
        // The current instant is recorded as the verifying time before the switch, so it stays in
        // place when an option finds nothing or parsing fails.
        Date currentDate = new GregorianCalendar().getTime();

        VerifyingTimeElement signingDate = new VerifyingTimeElement();
        signingDate.setValue(DateUtils.format(currentDate));
        signatures.getProperties().getSigningAttributes().setVerifyingTime(signingDate);
        properties.setVerifyingDate(currentDate);

        try {
            switch (signingTimeOption) {

            // signing time taken from the attached timestamp
            case 0:

                // Option 0 parses the attached timestamp's text; a ParseException ends the method
                // through the LibraryException below.
                Date signDate = DateUtils.parse(
                    signatures.getProperties().getSigningAttributes().getTimeStamp().getValue());
                TimeStampTimeElement signDateEl =
                    new TimeStampTimeElement();
                // The parsed date is written back with Date.toGMTString, a format separate from
                // DateUtils.format.
                signDateEl.setValue(signDate.toGMTString());
                signatures.getProperties().getSigningAttributes().setTimeStampTime(signDateEl);
                properties.setVerifyingDate(signDate);

                break;

            // signing time taken from the timestamp whose id is referenced
            case 2:

                // Option 2 needs a timestamp container with a timestamp array; without them the
                // current date remains.
                if (signatures.getTimeStampContainer() != null &&
                    signatures.getTimeStampContainer().getTimeStamps() != null) {

                    int signTimeSignatureIndex = -1;
                    int signatureIndex = 0;
                    String signingTimeId =
                        signatures.getProperties().getSigningAttributes().getSigningTimeReference().getValue();
                    // The scan stops at the first id equal to the signing-time reference, at the
                    // end of the array, or at the first timestamp with a null id. For ids [a,
                    // null, c] and reference c it stops at index 1, finds no match, and keeps the
                    // current date.
                    while (signTimeSignatureIndex<0 &&
                           signatureIndex < signatures.getTimeStampContainer().getTimeStamps().length &&
                           null != signatures.getTimeStampContainer().getTimeStamps()[signatureIndex].getId()) {
                        if (signatures.getTimeStampContainer().getTimeStamps()[signatureIndex].getId().
                            toString().equals(signingTimeId)) {
                            signTimeSignatureIndex = signatureIndex;
                        }
                        ++signatureIndex;
                    }

                    if (signTimeSignatureIndex >= 0) {
                        SigningTimeElement signerTimeEl;
                        signerTimeEl = new SigningTimeElement();
                        pl.com.galmelix.xml.model.TimeStampInfo sig =
                            signatures.getTimeStampContainer().
                                getTimeStamps()[signTimeSignatureIndex];

                        // A null entry at the matched index leaves the current date and no
                        // timestamp id.
                        if (null != sig) {
                            String value = sig.getSignTime().getValue();
                            signerTimeEl.setValue(value);
                            // The matched timestamp's id is recorded so later steps can tell which
                            // stamp supplied the verifying date.
                            properties.setTimeStampId(
                                sig.getId().toString());
                            signatures.getProperties().getSigningAttributes().setSigningTime(signerTimeEl);
                            properties.setVerifyingDate(
                                DateUtils.parse(value));
                        }
                    }
                }

                break;

            // signing time provided by the caller
            case 3:

                // Option 3 uses the caller's text; a null text keeps the current date and sets no
                // signing-time element.
                if (textualSigningTime != null) {
                    SigningTimeElement signingTimeEl = new SigningTimeElement();
                    signingTimeEl.setValue(textualSigningTime);
                    signatures.getProperties().getSigningAttributes().setSigningTime(signingTimeEl);
                    properties.setVerifyingDate(
                        DateUtils.parse(textualSigningTime));
                }

                break;

            default:
                break;
            }
        } catch (java.text.ParseException e) {
            // Parse failures are rethrown as LibraryException with the original as cause; the
            // verifying-time element set earlier remains.
            throw new LibraryException(e.getMessage(), e);
        }
    }

    /**
     * Builds the messageKeys[10] header and then, for each non-null settings value, a raw
     * separator key, a label text and the value, ending with a newline. With only the primary
     * value set it is the header, messageKeys[33], the messageKeys[36] label, the value and a
     * newline.
     */
    private String describeSettings(pl.com.galmelix.crypto.settings.SettingsDescriptor settings) {

        String ret = MessageManagerLib.getMessage(messageKeys[10]);
        if (settings.getPrimaryValue() != null) {
            ret += messageKeys[33] +
                MessageManagerLib.getMessage(messageKeys[36]) +
                settings.getPrimaryValue();
        }
        if (settings.getSecondaryValue() != null) {
            // Secondary and additional values share the raw messageKeys[65] separator and differ
            // only in their label key.
            ret += messageKeys[65] +
                MessageManagerLib.getMessage(messageKeys[56]) +
                settings.getSecondaryValue();
        }
        if (settings.getAdditionalValue() != null) {
            ret += messageKeys[65] +
                MessageManagerLib.getMessage(messageKeys[35]) +
                settings.getAdditionalValue();
        }
        return ret + "\n";
    }

    /**
     * Builds a time stamp entry from an encoded certificate: a populated certificate element, a
     * sign time formatted with DateUtils.format, and the given id.
     */
    private pl.com.galmelix.xml.model.TimeStampInfo buildSignatureProps(EncodedCert theCert,
                                                                   URI id)
        throws NoSuchFieldException, InvalidBERException, EngineException {
        TimeStampCertificateElement tsCert =
            new TimeStampCertificateElement();
        tsCert = (TimeStampCertificateElement)
            populateCertificate(
                tsCert,
                theCert.getCertificateData(), null);
        SignTimeElement signTime =
            new SignTimeElement();
        signTime.setValue(DateUtils.format(theCert.getTime()));
        pl.com.galmelix.xml.model.TimeStampInfo sigProps =
            new pl.com.galmelix.xml.model.TimeStampInfo();
        sigProps.setSignTime(signTime);
        sigProps.setId(id);
        sigProps.setCertificate(tsCert);
        return sigProps;
    }

    /**
     * Same steps as buildSignatureProps, but the result is an EncapsulatedTimeStampInfo.
     */
    private pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo buildEncapsulatedProps(EncodedCert theCert,
                                                                                  URI id)
        throws Exception {
        TimeStampCertificateElement tsCert =
            new TimeStampCertificateElement();
        tsCert = (TimeStampCertificateElement)
            populateCertificate(
                tsCert
                , theCert.getCertificateData(), null);
        SignTimeElement signTime =
            new SignTimeElement();
        signTime.setValue(DateUtils.format(theCert.getTime()));
        pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo keyProps =
            new pl.com.galmelix.xml.model.EncapsulatedTimeStampInfo();
        keyProps.setSignTime(signTime);
        keyProps.setId(id);
        keyProps.setCertificate(tsCert);
        return keyProps;
    }

    /**
     * Parses every signature in sigTab and appends one DocumentReference per signature, in parse
     * order, to sigList's reference list. Each reference carries its time stamps, a signature info
     * block and optional content.
     */
    private void addSignatureEntries(SigningContext ctx,
                                     EntryList sigList,
                                     byte[] sigTab,
                                     int objectIndex)
        throws Exception {

        org.mozilla.jss.pkcs7.SignerInfo[] sigArr = SignatureHelper.parseSignatures(sigTab);
        for (int idx = 0; idx < sigArr.length; ++idx) {
            org.mozilla.jss.pkcs7.SignerInfo signature = sigArr[idx];

            DocumentReference docRef =
                new DocumentReference();
            // The id is the signature's position as a relative URI, so the references get ids 0,
            // 1, 2 and so on.
            docRef.setId(new URI(
                Integer.toString(idx)));
            docRef.setDefaults(
                XmlDefaults.createDefaults());
            // The signing method is read now but used only when building the signature info below.
            String signMethod = pl.com.galmelix.signature.SignatureUtils.signingMethod(signature);

            pl.com.galmelix.xml.model.TimeStampContainer sigProps = null;
            String[] certEntries = pl.com.galmelix.crypto.common.utils.CertUtils.getEntryIds(signature);
            for (int k = 0; k < certEntries.length; ++k) {
                EncodedCert theCert = pl.com.galmelix.crypto.common.utils.CertUtils.toEncodedCert(
                    pl.com.galmelix.crypto.common.utils.CertUtils.getEntry(signature, certEntries[k]));
                pl.com.galmelix.xml.model.TimeStampInfo signProps =
                    buildSignatureProps(theCert, new URI(certEntries[k]));
                // The container is created lazily, so it stays null when a signature has no
                // certificate entries; that null then picks the type and is stored as is.
                if (null == sigProps) {
                    sigProps = new pl.com.galmelix.xml.model.TimeStampContainer();
                }
                sigProps.getTimeStampList().add(signProps);
            }

            // The reference type is a raw message key, not a resolved text: messageKeys[74] when
            // time stamps exist, otherwise messageKeys[47].
            if (null != sigProps) {
                docRef.setType(
                    new StringElement(
                        messageKeys[74]));
            } else {
                docRef.setType(
                    new StringElement(
                        messageKeys[47]));
            }

            docRef.setTimeStampContainer(sigProps);
            SignatureInfo2 signInfo2 = buildSignatureInfo(sigProps,
                ctx.getSigningOptions().getSignatureOptions(), signMethod);

            SignatureInfo3 signInfo3 =
                new SignatureInfo3();
            signInfo3.setSignatureInfo(signInfo2);
            docRef.setSignatureInfo(signInfo3);

            if (pl.com.galmelix.signature.SignatureUtils.hasSignerCertificate(signature)) {
                // With a signer certificate, content depends on the attach mode: mode 1 adds an
                // empty source name, and any other non-zero mode adds the certificate tag followed
                // by the signature's reference path.
                CertOptions certOptions = ctx.getSigningOptions().getCertOptions();
                // attach mode 0 adds no content
                if (certOptions != null &&
                    certOptions.getAttachMode() != 0) {
                    ContentItem contentList = new ContentItem();
                    if (certOptions.getAttachMode() == 1) {
                        SourceName value = new SourceName();
                        value.setValue("");
                        contentList.setSourceName(value);
                    } else {
                        ContentValue contentEntry =
                            new ContentValue();
                        String tag = StringUtils.certificateTag(certOptions.getCertificate());
                        contentEntry.setValue(
                            tag + pl.com.galmelix.signature.SignatureUtils.referencePath(signature));
                        contentList.setContentValue(contentEntry);
                    }
                    docRef.setContent(contentList);
                }
            } else {
                // Without a signer certificate, content is taken from the document at objectIndex,
                // which must be a valid index into the context's documents.
                pl.com.galmelix.xml.model.ContentList contentList =
                    new pl.com.galmelix.xml.model.ContentList();
                pl.com.galmelix.xml.model.DocumentEntry curDocument =
                    ctx.getDocuments()[objectIndex];
                // A document with a source name gets an empty source name. Otherwise a content
                // value of document tag plus normalized path is built.
                if (null != curDocument.getSourceName()) {
                    SourceName value = new SourceName();
                    value.setValue("");
                    contentList.setSourceName(value);
                } else {
                    ContentValue contentEntry =
                        new ContentValue();
                    String tag = StringUtils.documentTag(
                        curDocument.getReference().getUri());
                    String path =
                        pl.com.galmelix.signature.SignatureUtils.referencePath(signature);
                    // When the signature has no reference path, the path is derived from the
                    // document reference's URI.
                    if (null == path) {
                        path = StringUtils.toPath(curDocument.getReference().getUri().toString());
                    }
                    contentEntry.setValue(tag + StringUtils.normalizePath(path));
                    contentList.setContentValue(contentEntry);
                }

                docRef.setContentList(contentList);
            }

            sigList.getReferenceList().add(docRef);

        }
    }

	/**
	 * Adds a document reference to the node for each signature embedded in the given content.
	 */
	private void buildSignatures(SigningContext context, EntryList node, ContentValue fileSpec, int operation) throws Exception {
		// Each embedded signature starts as ASICS_XADES_BES and is raised to ASICS_XADES_T below
		// once at least one certificate reference is built.
		SignatureData[] sigData = FileUtils.getEmbeddedSignatures(fileSpec.getValue(), false);
		for (SignatureData sigItem : sigData) {
			sigItem.setType(SignatureType.ASICS_XADES_BES);
			DocumentReference doc = new DocumentReference();
			doc.setUri(new URI(sigItem.getUri()));
			doc.setDefaults(XmlDefaults.getDefaults());
			String signerName = XmlHelper.getDocumentId(sigItem);
			ReferenceList buffer = null;
			String[] chain = CertUtils.getCertNames(sigItem);
			int n = 0;
			// One time stamp reference is built per certificate name, in order, into a lazily
			// created list that stays null when there are no names.
			while (n<chain.length) {
				EncodedCert certData = CertUtils.getEncodedCert(CertUtils.getCertData(sigItem, chain[n]));
				String certContents = chain[n];
				Reference certRef;
				// A null certificate name yields a reference with a null id instead of failing URI
				// construction.
				if (certContents != null) {
					certRef = buildSignatureProps(certData, new URI(chain[n]));
				} else {
					certRef = buildSignatureProps(certData, null);
				}
				if (buffer == null) {
					buffer = new ReferenceList();
				}
				buffer.getItems().add(certRef);
				n++;
			}
			if (buffer != null && buffer.getSize() > 0) {
				sigItem.setType(SignatureType.ASICS_XADES_T);
			}
			doc.setReferences(buffer);
			doc.setFormat(sigItem.getFormat().getSignatureFormat());
			// The signature info receives the possibly null reference list, the configured signing
			// time and the document id from XmlHelper.
			SignatureInfo2 info = buildSignatureInfo(buffer, context.getConfig().getSigningTime(), signerName);

			SignatureInfo3 parent = new SignatureInfo3();
			parent.setInfo(info);
			doc.setSignatureInfo(parent);

			CertOptions config = context.getConfig().getCertOptions();
			// A certificate count of 0, or no options, adds no content; a count of 1 adds an empty
			// source name; anything else adds a content value holding a path.
			if (config != null && config.getCertCount() != 0) {
				ContentList asicContent = new ContentList();
				if (config.getCertCount() == 1) {
					SourceName src = new SourceName();
					src.setName("");
					asicContent.setSource(src);
				} else {
					ContentValue value = new ContentValue();
					String path = config.getUriValue();
					URI uri = new URI(path);
					// The path is extended only when the URI has no scheme, an empty scheme, or a
					// scheme equal, ignoring case, to messageKeys[79], and it names an existing
					// directory.
					if (uri.getScheme() == null || uri.getScheme().isEmpty()
							|| uri.getScheme().equalsIgnoreCase(messageKeys[79])) {
						File fpath = new File(uri.getPath());
						if (fpath.exists() && fpath.isDirectory()) {
							String filePrefix = "";
							if (node.getContext().getContent() != null && node.getContext().getContent().getValue() != "") {
								filePrefix = StringUtils.normalizeName(node.getContext().getContent().getValue());
							}
							// The signature's own file name is appended unless a single signature has a prefix
							if (sigData.length > 1 || sigData.length == 1 && filePrefix == "") {
								path = StringUtils.normalizePath(path) + filePrefix + XmlHelper.getFileName(sigItem);
							} else {
								path = StringUtils.normalizePath(path) + filePrefix;
							}
						}
					}
					value.setValue(path);
					asicContent.setValue(value);
				}
				doc.setContent(asicContent);
			}
			node.getItems().add(doc);
		}
	}

	/**
	 * Attaches a message about the given certificate to the signature nodes.
	 * 
	 * @param cert
	 *          The certificate the message is about.
	 * @param signatureNodes
	 *          Signature nodes to which the message should be added.
	 */
	public void addCertificateWarning(KeyCertInfo cert, SignatureNode[] signatureNodes) {
		// When the enabled flag is true, no warning is attached.
		if (getEnabled()) {
			return;
		}
		// The messageKeys[23] pattern takes the certificate subject as {0} and its serial as {1},
		// and is attached with code 2011 under the messageKeys[3] status name.
		String warning = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[23]),
				cert.getBasicSubject(), cert.getSerial());
		attachTimestamps(signatureNodes, warning, 2011);
	}

	/**
	 * Attaches a message about the given certificate to the document nodes.
	 * 
	 * @param cert
	 *          The certificate the message is about.
	 * @param signatureNodes
	 *          Nodes to which the message should be added.
	 */
	public void addCertificateWarningToDocuments(KeyCertInfo cert, CounterSignature[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		// Uses the messageKeys[32] pattern and the counter-signature path, so references get the
		// messageKeys[84] status name with code 2011.
		String macro = MessageManagerLib.getMessage(messageKeys[32]);
		String warning = MessageFormat.format(macro, cert.getBasicSubject(), cert.getSerial());
		attachSigTimestamps(signatureNodes, warning, 2011);
	}

	/**
	 * Attaches a message describing the settings and the given certificates to the signature nodes.
	 * 
	 * @param certs
	 *          Certificates the message is about.
	 * @param setting
	 *          Settings described in the message.
	 * @param signatureNodes
	 *          Signature nodes to which the message should be added.
	 */
	public void addKeyUsageWarning(KeyCertInfo[] certs, CertificateSettings setting, SignatureNode[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		// The settings description comes first, then the certificate listing; both end in text
		// lines, and code 2019 marks key-usage warnings.
		String warning = describeSettings(setting) + describeCertificates(certs);
		attachTimestamps(signatureNodes, warning, 2019);
	}

	/**
	 * Attaches a message describing the settings and the given certificates to the document nodes.
	 * 
	 * @param certs
	 *          Certificates the message is about.
	 * @param setting
	 *          Settings described in the message.
	 * @param signatureNodes
	 *          Nodes to which the message should be added.
	 */
	public void addKeyUsageWarningToDocuments(KeyCertInfo[] certs, CertificateSettings setting, CounterSignature[] signatureNodes) {
		if (getEnabled()) {
			return;
		}
		// Same text as addKeyUsageWarning, attached to counter-signature references under the
		// messageKeys[84] status name.
		String warning = describeSettings(setting) + describeCertificates(certs);
		attachSigTimestamps(signatureNodes, warning, 2019);

	}

	/**
	 * Marks all signature elements and document references of the document with an error
	 * about the given certificates.
	 * 
	 * @param certs
	 *          Certificates listed in the error.
	 * @param isSubdoc
	 *          Selects which message variant is used.
	 * @param document
	 *          Document to mark.
	 */
	public void markSignatureErrors(KeyCertInfo[] certs, boolean isSubdoc, SignedDocument2 document) {
		if (getEnabled()) {
			return;
		}
		// The text is the messageKeys[59] lead, then messageKeys[73] for a subdocument or
		// messageKeys[24] otherwise, then the certificate listing.
		String errorText = MessageManagerLib.getMessage(messageKeys[59]);
		if (isSubdoc) {
			errorText += MessageManagerLib.getMessage(messageKeys[73]);
		} else {
			errorText += MessageManagerLib.getMessage(messageKeys[24]);
		}
		errorText += describeCertificates(certs);
		for (int j = 0; j < document.getSignatureNodes().length; j++) {
			SignatureNode signatureNode = document.getSignatureNodes()[j];
			// Certificate, time and signature elements of each node each get their own NodeResult,
			// with status code 1 and error code 2013.
			ResultNode[][] elements = new ResultNode[][] { signatureNode.getCertElements(),
					signatureNode.getTimeElements(), signatureNode.getSigElements() };
			for (int k = 0; k < elements.length; k++) {
				for (int n = 0; n < elements[k].length; n++) {
					Result stat = new Result(MessageManagerLib.getMessage(messageKeys[3]), 1);
					Description error = new Description(errorText, 2013);
					NodeResult p = new NodeResult();
					p.setStatus(stat);
					p.setError(error);
					elements[k][n].addElement(p);
				}
			}
		}
		for (int j = 0; j < document.getSubDocuments().length; j++) {
			EntryList[] infoNodes = document.getSubDocuments()[j].getEntryLists();
			for (int k = 0; k < infoNodes.length; k++) {
				// One ElementList with status code 2 is built per entry list and set as the result
				// of every document reference in that list, sharing the same instance.
				Result stat = new Result(MessageManagerLib.getMessage(messageKeys[84]), 2);
				Description error = new Description(errorText, 2013);
				ElementList elem = new ElementList();
				elem.setStatus(stat);
				elem.setError(error);
				DocumentReference[] docs = infoNodes[k].getDocumentRefs();
				for (int n = 0; n < docs.length; n++) {
					docs[n].setResult(elem);
				}
			}
		}
	}
}
