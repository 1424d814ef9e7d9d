/*
 * Loads a root trust list from a fixed location, accepts it only when its signer's hash is in a
 * shared list of trusted hashes, and then fetches, verifies and caches the per-territory lists
 * that its pointer records lead to. Callers get a list through findTrustListByCertificate or
 * findTrustListByUrl and pass it to findServiceInfo or findServiceInfoByName, which search its
 * providers and services for a certificate matching a subject name. The singleton, the recorded
 * LocalStore, the accepted root list, the trusted-hash list and the cache are static and shared by
 * all calls. Many branches depend on the int returned by Config.getFlag or Config.flagCheck, with
 * separate paths for zero and non-zero values. Log texts, message keys, URIs and comparison values
 * come from the strings table built in the static initializer.
 */
package pl.com.galmelix.trust;

import pl.com.galmelix.encoding.NameStrings;
import org.mozilla.jss.asn1.ASN1Util;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.model.ComplexElement;
import pl.com.galmelix.xml.model.ConfigNode;
import pl.com.galmelix.xml.model.Container;
import pl.com.galmelix.xml.model.Definition;
import pl.com.galmelix.xml.model.DocumentRoot;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.ItemElement;
import pl.com.galmelix.xml.model.ItemGroup2;
import pl.com.galmelix.xml.model.Page;
import pl.com.galmelix.xml.model.PageTemplate;
import pl.com.galmelix.xml.model.Record;
import pl.com.galmelix.xml.model.ServiceProvider;
import pl.com.galmelix.xml.model.SummaryElement;
import pl.com.galmelix.xml.signing2.Cell;

/**
 * Manages loading and caching of TSLs.
 */
public class TrustListManager {

	/**
	 * Created at most once, by getInstance, and only while the flag is 0.
	 */
	private static TrustListManager instance;
	/**
	 * Overwritten on every getInstance call, even when the instance already exists. loadTrustLists
	 * verifies signatures against it, and getCurrentTrustList passes it back to getInstance.
	 */
	private static LocalStore localStore;
	/**
	 * Stays null until loadTrustLists accepts a root list whose signer hash is in trustedSubjects.
	 */
	private static ConfigNode currentTrustList;
	/**
	 * Key into the root list's URL map and into the localized name, trade name and URI maps. It is
	 * the same table entry that findServiceInfoByName uses to pick the service name.
	 */
	private static String countryKey;

	/**
	 * Keyed by the upper-cased code or URL passed to fetchTrustList. It holds only lists that
	 * passed both signature and date checks.
	 */
	static SimpleCache trustListCache;
	/**
	 * Compared against signer hashes from SignatureUtils.computeHash. The static initializer seeds
	 * it with eight entries, and loadTrustLists adds hashes collected from older lists whose
	 * signers are already in it.
	 */
	private static List<String> trustedSubjects;
	private static List<String> loadedCertHashes;
	/**
	 * Holds 49 entries, filled once by the static initializer and read by index throughout the
	 * class.
	 */
	private static final String[] strings;

	/**
	 * Records the store first, so a later getCurrentTrustList reuses it. Only with flag 0 and no
	 * existing instance does it build the singleton and load the lists. The instance is assigned
	 * before loading, so if loadTrustLists throws, instance remains set and currentTrustList
	 * remains null. Later calls then return that instance without loading again. With a non-zero
	 * flag it returns whatever instance holds, which may be null.
	 */
	public static TrustListManager getInstance(LocalStore localStore)
			throws Exception {
		int flag = Config.getFlag();
		try {
			TrustListManager.localStore = localStore;
			if (flag == 0) {
				if (instance == null) {
					instance = new TrustListManager();
					instance.loadTrustLists();

					Log.log(TrustListManager.strings[34]);
				}
			}

			return instance;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Downloads and parses the root list, then walks the older lists named under countryKey in its
	 * URL map. Each older list whose signer is already trusted adds hashes from its matching
	 * pointer record to trustedSubjects. Only after the walk is the root list's own signature
	 * checked against the extended trustedSubjects. If the signer is found, the root list becomes
	 * currentTrustList. Otherwise the method throws.
	 */
	private void loadTrustLists() throws Exception {
		Log.log(MessageFormat.format(
				MessageManager.getMessage(TrustListManager.strings[3]),
				TrustListManager.strings[25]));
		byte[] tlData = DataReader.readData(new URI(TrustListManager.strings[43]));
		ConfigNode currentTL = parseTrustList(tlData);
		int flag = Config.getFlag();
		HashMap<String, List<String>> urls = currentTL.getSchemeInfo().getLocations().getUrlMap();
		List<String> tlCountryUrls = urls.get(countryKey);

		// The walk runs from the last URL to the first. Hashes learned from a later-listed list
		// can therefore make an earlier-listed list trusted within the same pass.
		for (int i = tlCountryUrls.size() - 1; i >= 0; --i) {
			// URLs starting with strings[4] are always skipped. With flag 0, URLs equal to
			// strings[18] (ignoring case) or starting with strings[42] are skipped too.
			if (!tlCountryUrls.get(i).startsWith(TrustListManager.strings[4])
					&& (flag != 0 || !tlCountryUrls.get(i).equalsIgnoreCase(TrustListManager.strings[18])
							&& !tlCountryUrls.get(i).startsWith(TrustListManager.strings[42]))) {
				Log.log(MessageFormat.format(
						MessageManager.getMessage(TrustListManager.strings[33]),
						tlCountryUrls.get(i)));
				// This read is outside the try below, so a transport failure here ends the whole
				// load.
				byte[] oldTlData = DataReader.readData(new URI(tlCountryUrls.get(i)));

				// The empty catch absorbs verification errors, parse errors and the
				// EngineException thrown just below. A single bad older list therefore never stops
				// the walk.
				try {
					VerifyingResultWrapper verificationResult = SignatureUtils
							.verifySignature(oldTlData, localStore);
					if (flag == 0) {
						if (verificationResult.getResult() == 0) {
							String signerHash = SignatureUtils
									.computeHash(verificationResult
											.getSigningCertificate());
							// A list that verifies but whose signer is not yet trusted contributes
							// nothing, and the walk silently moves on.
							if (trustedSubjects.contains(signerHash)) {
								Record record = findFirstEntry(parseTrustList(oldTlData));
								trustedSubjects.addAll(SignatureUtils
										.collectHashes(record));
							}

							// Skips the throw below, so a successfully verified list goes straight
							// to the next URL.
							continue;
						}

						Log.log(MessageFormat.format(
										MessageManager
												.getMessage(TrustListManager.strings[46]),
										tlCountryUrls.get(i)));
					}
					// Reached when verification returned a non-zero result or the flag is
					// non-zero. The catch right after absorbs it.
					throw new EngineException(TrustListManager.strings[14]);
				} catch (Exception e) {
				}
			}

			// With a non-zero flag only the last URL in the list is examined.
			if (flag != 0) {
				break;
			}
		}

		// Verified last on purpose, so that hashes gathered from the older lists can vouch for the
		// root list's signer.
		VerifyingResultWrapper verificationResult = SignatureUtils
				.verifySignature(tlData, localStore);
		if (flag == 0) {
			if (verificationResult.getResult() == 0) {
				String signerHash = SignatureUtils.computeHash(verificationResult.getSigningCertificate());
				// the list is taken only when its signer is among the trusted subjects
				if (trustedSubjects.contains(signerHash)) {
					currentTrustList = currentTL;
					return;
				}
			}

			Log.log(MessageFormat.format(
					MessageManager.getMessage(TrustListManager.strings[10]),
					TrustListManager.strings[43]));
		}
		// Every rejection path ends here and leaves currentTrustList unchanged.
		throw new EngineException(TrustListManager.strings[17]);
	}

	/**
	 * Looks up the list for the country attribute of the issuer name. Returns null when the issuer
	 * has no country attribute, when fetchTrustList rejects or cannot find the list, or when any
	 * exception occurs. The exception case logs the country and the RFC 2253 issuer name.
	 */
	public ConfigNode findTrustListByCertificate(Certificate certificate) {
		String issuerCountry = null;
		String issuerName = "";
		try {
			issuerName = NameStrings.rfc2253(certificate.getInfo().getIssuer());
			issuerCountry = NameStrings.attribute(certificate.getInfo().getIssuer(), Name.countryName);
			if (issuerCountry == null) {
				return null;
			}

			ConfigNode currentTrustList = fetchTrustList(issuerCountry);
			return currentTrustList == null ? null : currentTrustList;
		} catch (Exception e) {
			Log.log(TrustListManager.strings[44] + issuerCountry + TrustListManager.strings[47] + issuerName);
			return null;
		}
	}

	/**
	 * The string is handed unchanged to fetchTrustList, which treats it like a territory code. It
	 * is compared with pointer territories and used upper-cased as the cache key. A null URL or
	 * any exception gives null.
	 */
	public ConfigNode findTrustListByUrl(String tslUrl) {
		try {
			if (tslUrl == null) {
				return null;
			}

			ConfigNode currentTrustList = fetchTrustList(tslUrl);
			return currentTrustList == null ? null : currentTrustList;
		} catch (Exception e) {
			e.printStackTrace();
			Log.log(TrustListManager.strings[2] + tslUrl);
			return null;
		}
	}

	/**
	 * With a non-zero flagCheck, two specific names are replaced by other table entries, and every
	 * other name is returned as given. With flag 0 the input is always returned unchanged. Each
	 * hashCode case is confirmed with equals, so a different string with the same hash is not
	 * replaced.
	 */
	private static String normalizeName(String profileName) {
		int flag = Config.flagCheck();
		byte index = -1;
		if (flag != 0) {
			switch (profileName.hashCode()) {
			case 2267:
				if (profileName.equals(TrustListManager.strings[1])) {
					index = 0;
				}
				break;
			case 2283:
				if (profileName.equals(TrustListManager.strings[12])) {
					index = 1;
				}
			}
		}

		switch (index) {
		case 0:
			return TrustListManager.strings[13];
		case 1:
			return TrustListManager.strings[26];
		default:
			return profileName;
		}
	}

	/**
	 * Scans each provider's services for a certificate whose subject equals requestedRole,
	 * compared in RFC 2253 or canonical form and ignoring case. When signingCert is given, that
	 * certificate must also have signed it. A service whose status began before referenceTime is
	 * checked through its current information; otherwise its status history is searched. Returns
	 * null when nothing matches. With a non-zero flag, a null role defaults to signingCert's
	 * issuer and a null time defaults to now.
	 */
	public Config findServiceInfo(ConfigNode currentTrustList, Name requestedRole,
			Certificate signingCert, Date referenceTime) throws Exception {
		int flag = Config.flagCheck();
		Name requestedRole1 = requestedRole;
		Date referenceTime1 = referenceTime;
		if (flag != 0 && requestedRole1 == null) {
			requestedRole1 = signingCert.getInfo().getIssuer();
		}

		if (flag != 0 && referenceTime1 == null) {
			referenceTime1 = new Date();
		}

		// Any exception while formatting this log line, such as from a null time or role, is
		// ignored so logging never stops the search.
		try {
			Log.log(MessageFormat.format(
					MessageManager.getMessage(TrustListManager.strings[29]),
					NameStrings.canonical(requestedRole1), referenceTime1.toGMTString()));
		} catch (Exception e) {
		}

		ArrayList<ServiceProvider> certProvRecords = currentTrustList.getProviderList().getProviders();
		ArrayList<Page> statusIdentifiers = null;
		int providerIndex = -1; // index of the matching service provider
		int serviceIndex = -1; // index of the matching service within that provider
		int historyIndex = -1; // index of the matching status history entry of that service
		boolean identifiedByCert = false; // true when the current service information is used,
		// false when a status history entry is used
		Certificate selectedCert = null;

		for (int i = 0; i < certProvRecords.size(); ++i) {
			statusIdentifiers = ((ServiceProvider) certProvRecords.get(i)).getServiceList().getServices();

			for (int j = 0; j < statusIdentifiers.size(); ++j) {
				Page service = (Page) statusIdentifiers.get(j);
				Date statusDate = SignatureUtils.parseDate(service.getServiceInformation()
						.getStatusStartingTime().getValue());
				// The comparison is strict. A status that began exactly at referenceTime is
				// handled by the history branch.
				if (statusDate.before(referenceTime1)) {
					Certificate tslCert = null;
					if (service.getServiceInformation().getDigitalIdentity().getCertificateList() != null) {
						// The certificate is chosen from the identity's certificate list according
						// to the reference time.
						tslCert = SignatureUtils.selectValidCertificate(service.getServiceInformation()
								.getDigitalIdentity().getCertificateList(), referenceTime1);
					}

					if (tslCert != null
							&& (NameStrings.rfc2253(tslCert.getInfo().getSubject())
									.equalsIgnoreCase(NameStrings.rfc2253(requestedRole1))
									|| NameStrings.canonical(tslCert.getInfo().getSubject())
											.equalsIgnoreCase(NameStrings.canonical(requestedRole1)))) {
						// The break leaves only the service loop. The provider loop then stops
						// because selectedCert is set.
						if (signingCert != null
								&& RevocationChecker.isSignedBy(signingCert,
										tslCert)) {
							serviceIndex = j;
							providerIndex = i;
							identifiedByCert = true;
							selectedCert = tslCert;
							Log.log(TrustListManager.strings[28]
									+ NameStrings.rfc2253(tslCert.getInfo().getSubject()));
							break;
						}

						// Without a signing certificate, the first subject match is accepted.
						if (signingCert == null) {
							serviceIndex = j;
							providerIndex = i;
							identifiedByCert = true;
							selectedCert = tslCert;
							Log.log(TrustListManager.strings[7]
									+ NameStrings.rfc2253(tslCert.getInfo().getSubject()));
							break;
						}

						// The subject matched but the certificate did not sign signingCert, so the
						// search continues with the next service.
						Log.log(TrustListManager.strings[20]
								+ NameStrings.rfc2253(tslCert.getInfo().getSubject()));
					}
				} else {
					ItemGroup2 statusHistory = service.getHistory();
					if (statusHistory != null) {
						ArrayList<DocumentRoot> statusHistoryEntries = statusHistory
								.getEntries();
						Date previousDate = null;

						for (int k = 0; k < statusHistoryEntries.size(); ++k) {
							Date entryDate = SignatureUtils.parseDate(((DocumentRoot) statusHistoryEntries
									.get(k)).getStatusStartingTime().getValue());
							// History entries that start at or after the reference time cannot
							// describe the status at that time.
							if (!entryDate.before(referenceTime1)) {
								continue;
							}

							// only entries not older than the latest one seen so far are examined
							if (previousDate == null) {
								previousDate = entryDate;
							}

							// An entry is examined only if it is at least as recent as every
							// eligible entry seen so far. Example: dates T1, T3, T2 in that order,
							// with T1 < T2 < T3 < reference. T1 is examined and sets previousDate
							// to T1. T3 is examined and sets it to T3. T2 is then skipped because
							// it is before T3.
							if (entryDate.before(previousDate)) {
								continue;
							}

							previousDate = entryDate;
							if (((DocumentRoot) statusHistoryEntries
									.get(k)).getDigitalIdentity() != null) {
								Certificate prevCert = SignatureUtils
										.decodeCertificate(((DocumentRoot) statusHistoryEntries
												.get(k)).getDigitalIdentity().getCertificate());
								Certificate candidateCert = prevCert;
								// The fallback runs only when the entry's own certificate decodes
								// to null and the current identity's getCertificate() is non-null.
								// The candidate is then picked from the current identity's
								// certificate list by reference time.
								if (candidateCert == null
										&& service.getServiceInformation()
												.getDigitalIdentity().getCertificate() != null) {
									candidateCert = SignatureUtils
											.selectValidCertificate(
													service.getServiceInformation()
															.getDigitalIdentity()
															.getCertificateList(),
													referenceTime1);
								}

								if (candidateCert == null) {
									continue;
								}

								if (!NameStrings.rfc2253(candidateCert.getInfo().getSubject())
										.equalsIgnoreCase(NameStrings.rfc2253(requestedRole1))
										&& !NameStrings.canonical(candidateCert.getInfo().getSubject())
												.equalsIgnoreCase(NameStrings.canonical(requestedRole1))) {
									continue;
								}

								// A history match sets identifiedByCert to false and records
								// historyIndex, so the result is built from this history entry.
								// The break leaves only the history loop; later services of this
								// provider are still scanned and can overwrite the indices.
								if (signingCert != null
										&& RevocationChecker.isSignedBy(signingCert,
												candidateCert)) {
									providerIndex = i;
									serviceIndex = j;
									identifiedByCert = false;
									selectedCert = candidateCert;
									historyIndex = k;
									Log.log(TrustListManager.strings[41]
											+ NameStrings.rfc2253(candidateCert.getInfo().getSubject()));
									break;
								}

								// Without a signing certificate, a history match sets
								// identifiedByCert to true and leaves historyIndex unset. The
								// result is then built from the current service information, while
								// selectedCert is the history candidate.
								if (signingCert == null) {
									providerIndex = i;
									serviceIndex = j;
									identifiedByCert = true;
									selectedCert = candidateCert;
									Log.log(TrustListManager.strings[8]
											+ NameStrings.rfc2253(candidateCert.getInfo().getSubject()));
									break;
								}

								Log.log(TrustListManager.strings[21]
										+ NameStrings.rfc2253(candidateCert.getInfo().getSubject()));
							}
						}
					}
				}
			}

			// Stops after the first provider in which a certificate was selected.
			if (selectedCert != null) {
				break;
			}
		}

		if (providerIndex == -1) {
			return null;
		} else if (serviceIndex != -1) {
			Page status = (Page) ((ServiceProvider) certProvRecords.get(providerIndex))
					.getServiceList().getServices().get(serviceIndex);
			Container currentTSPService = null;
			Config serviceInfo = new Config();
			ServiceDetails tslService = new ServiceDetails();
			// The provider's name, trade name and information URI are looked up under countryKey.
			// A missing language entry yields null.
			serviceInfo
					.setAlias((String) ((ServiceProvider) certProvRecords.get(providerIndex))
							.getInformation().getName().getLocalizedValues().get(countryKey));
			serviceInfo
					.setPath((String) ((ServiceProvider) certProvRecords.get(providerIndex))
							.getInformation().getTradeName().getLocalizedValues().get(countryKey));
			serviceInfo
					.setLocation((String) ((ServiceProvider) certProvRecords.get(providerIndex))
							.getInformation().getInformationUri().getLocalizedValues().get(countryKey));
			if (identifiedByCert) {
				currentTSPService = status.getServiceInformation();
			} else {
				currentTSPService = (Container) status.getHistory().getEntries().get(historyIndex);
				tslService.setFromHistory(true);
			}

			// The service name is looked up under strings[0].
			tslService.setServiceName((String) currentTSPService.getServiceName().getLocalizedValues()
					.get(TrustListManager.strings[0]));
			tslService.setServiceType(currentTSPService.getServiceType().getValue());
			// The selected certificate is encoded with ASN1Util and converted by binToB64.
			tslService.setCertificate((new PublicProvider()).binToB64(ASN1Util.encode(selectedCert)));
			String certSubject = NameStrings.rfc2253(selectedCert.getInfo().getSubject());
			tslService.setSubjectName(certSubject);
			tslService.setStatus(currentTSPService.getStatus().getValue());
			tslService.setStatusStartingTime(currentTSPService.getStatusStartingTime().getValue());
			// With flag 0 the method returns here, before tslService, its supply point and its
			// extensions are attached to serviceInfo.
			if (flag == 0) {
				return serviceInfo;
			}

			// Only the first supply point is used.
			if (currentTSPService.getSupplyPoints() != null) {
				if (currentTSPService.getSupplyPoints().getItems()
						.get(0) != null) {
					tslService
							.setSupplyPoint(((ItemElement) currentTSPService.getSupplyPoints()
									.getItems().get(0)).getValue());
				}
			}

			tslService.setExtensions(currentTSPService.getExtensions());
			serviceInfo.setService(tslService);
			return serviceInfo;
		} else {
			return null;
		}
	}

	/**
	 * Works like findServiceInfo, except that a match requires the listed certificate's encoding
	 * to equal signingCert's byte for byte. A null signingCert returns null at once. With flag 0,
	 * a null role defaults to signingCert's subject (not its issuer) and a null time defaults to
	 * now. For current information, only the identity's single certificate is decoded; no
	 * certificate list is consulted.
	 */
	public Config findServiceInfoByName(ConfigNode tslInfo, Name requestedRole, Certificate signingCert, Date referenceTime) throws Exception {
		int flag = Config.getFlag();
		if (signingCert == null) {
			return null;
		} else {
			Name requestedRole1 = requestedRole;
			if (flag == 0 && requestedRole == null) {
				requestedRole1 = signingCert.getInfo().getSubject();
			}

			Date referenceTime1 = referenceTime;
			if (flag == 0 && referenceTime == null) {
				referenceTime1 = new Date();
			}

			ArrayList<ServiceProvider> certProvRecords = tslInfo.getProviderList().getProviders();
			ArrayList<Page> statusIdentifiers = null;
			int providerIndex = -1; //the position of the certProv record where match was found
			int outerMatchIndex = -1; //the position of the status identifier
			int innerMatchIndex = -1; //the position of the matching status history item
			boolean currentStatus = false; //true when the match was found in the current status,
			//false when it was found in the status history
			String path = null;

			for (int i = 0; i < certProvRecords.size(); ++i) {
				statusIdentifiers = ((ServiceProvider) certProvRecords.get(i)).getServiceList().getServices();

				for (int j = 0; j < statusIdentifiers.size(); ++j) {
					Page pageItem = (Page) statusIdentifiers.get(j);
					Date d = SignatureUtils.parseDate(pageItem.getServiceInformation()
							.getStatusStartingTime().getValue());
					if (d.before(referenceTime1)) {
						Certificate cert = SignatureUtils.decodeCertificate(pageItem
								.getServiceInformation().getDigitalIdentity().getCertificate());
						if (cert != null
								&& (NameStrings.rfc2253(cert.getInfo().getSubject())
										.equalsIgnoreCase(NameStrings.rfc2253(requestedRole1))
										|| NameStrings.canonical(cert.getInfo().getSubject())
												.equalsIgnoreCase(NameStrings.canonical(requestedRole1)))) {
							// Compares the full DER encodings, so only the identical certificate
							// counts as a match.
							if (Arrays.equals(ASN1Util.encode(signingCert), ASN1Util.encode(cert))) {
								outerMatchIndex = j;
								providerIndex = i;
								currentStatus = true;
								path = NameStrings.rfc2253(cert.getInfo().getSubject());
								Log.log(TrustListManager.strings[35] + path);
								break;
							}

							Log.log(TrustListManager.strings[32] + path);
						}
					} else {
						ItemGroup2 statusHistory = pageItem.getHistory();
						if (statusHistory != null) {
							ArrayList<DocumentRoot> statusHistoryList = statusHistory.getEntries();
							Date previousDate = null;

							for (int k = 0; k < statusHistoryList.size(); ++k) {
								Date entryDate = SignatureUtils
										.parseDate(((DocumentRoot) statusHistoryList
												.get(k)).getStatusStartingTime().getValue());
								if (!entryDate.before(referenceTime1)) {
									continue;
								}

								// only entries not older than the latest one seen so far are examined
								if (previousDate == null) {
									previousDate = entryDate;
								}

								if (entryDate.before(previousDate)) {
									continue;
								}

								previousDate = entryDate;
								if (((DocumentRoot) statusHistoryList
										.get(k)).getDigitalIdentity() != null) {
									Certificate cert = SignatureUtils
											.decodeCertificate(((DocumentRoot) statusHistoryList
													.get(k)).getDigitalIdentity().getCertificate());
									if (cert == null) {
										continue;
									}

									if (!NameStrings.rfc2253(cert.getInfo().getSubject())
											.equalsIgnoreCase(NameStrings.rfc2253(requestedRole1))
											&& !NameStrings.canonical(cert.getInfo().getSubject())
													.equalsIgnoreCase(NameStrings.canonical(requestedRole1))) {
										continue;
									}

									if (Arrays.equals(ASN1Util.encode(signingCert), ASN1Util.encode(cert))) {
										providerIndex = i;
										outerMatchIndex = j;
										currentStatus = false;
										// Unlike the current-status branch, which stores the RFC
										// 2253 form, a history match stores the canonical form of
										// the subject.
										path = NameStrings.canonical(cert.getInfo().getSubject());
										innerMatchIndex = k;
										Log.log(TrustListManager.strings[5]
												+ path);
										// This break leaves only the history loop. The provider
										// loop stops afterwards because path is set.
										break;
									}

									Log.log(TrustListManager.strings[22]
											+ path);
								}
							}
						}
					}
				}

				if (path != null) {
					break;
				}
			}

			if (providerIndex == -1) {
				return null;
			}
			else if (outerMatchIndex != -1) {
				Page status = (Page) ((ServiceProvider) certProvRecords.get(providerIndex))
						.getServiceList().getServices().get(outerMatchIndex);
				Container currentTSPService = null;
				Config serviceInfo = new Config();
				ServiceDetails tslService = new ServiceDetails();
				serviceInfo.setAlias((String) ((ServiceProvider) certProvRecords.get(providerIndex))
						.getInformation().getName().getLocalizedValues().get(countryKey));
				serviceInfo.setPath((String) ((ServiceProvider) certProvRecords.get(providerIndex))
						.getInformation().getTradeName().getLocalizedValues().get(countryKey));
				serviceInfo.setLocation((String) ((ServiceProvider) certProvRecords.get(providerIndex))
						.getInformation().getInformationUri().getLocalizedValues().get(countryKey));
				if (currentStatus) {
					currentTSPService = status.getServiceInformation();
				} else {
					currentTSPService = (Container) status.getHistory().getEntries().get(innerMatchIndex);
					tslService.setFromHistory(true);
				}

				// The name is looked up under strings[16], the same table entry that countryKey
				// holds.
				tslService.setServiceName((String) currentTSPService.getServiceName().getLocalizedValues()
						.get(TrustListManager.strings[16]));
				tslService.setServiceType(currentTSPService.getServiceType().getValue());
				// The certificate text is taken as stored in the matched entry rather than
				// re-encoded from the decoded certificate.
				tslService.setCertificate(currentTSPService.getDigitalIdentity().getCertificate().getBase64());
				tslService.setSubjectName(path);
				tslService.setStatus(currentTSPService.getStatus().getValue());
				tslService.setStatusStartingTime(currentTSPService.getStatusStartingTime().getValue());
				// Here a non-zero flag returns early without attaching tslService, which is the
				// opposite condition from findServiceInfo.
				if (flag != 0) {
					return serviceInfo;
				}

				if (currentTSPService.getSupplyPoints() != null) {
					if (currentTSPService.getSupplyPoints()
							.getItems().get(0) != null) {
						tslService.setSupplyPoint(((ItemElement) currentTSPService.getSupplyPoints()
								.getItems().get(0)).getValue());
					}
				}

				tslService.setExtensions(currentTSPService.getExtensions());
				serviceInfo.setService(tslService);
				return serviceInfo;
			} else {
				return null;
			}
		}
	}

	/**
	 * Copies the identifier and issue date in every case. With flag 0 it also copies the first
	 * scheme type (if any), the first next-update value, the scheme name under countryKey, and the
	 * territory.
	 */
	public TslInfoWrapper getSchemeInfo(ConfigNode tslInfo) {
		int flag = Config.getFlag();
		TslInfoWrapper result = new TslInfoWrapper();
		PageTemplate schemeInfo = tslInfo.getSchemeInfo();
		result.setIdentifier(schemeInfo.getIdentifier().getValue());
		result.setIssueDate(schemeInfo.getIssueDate());
		if (flag == 0) {
			if (schemeInfo.getTypes().size() > 0) {
				result.setType((String) schemeInfo.getTypes().get(0));
			}

			result.setNextUpdate((String) schemeInfo.getNextUpdate().get(0));
			result.setSchemeName((String) schemeInfo.getSchemeName().getLocalizedValues().get(countryKey));
			result.setTerritory(schemeInfo.getTerritory());
		}

		// When no registry is set, the shared flag is raised by one. Every later call that reads
		// Config.getFlag sees the new value.
		if (XmlNodeBase.getRegistry() == null) {
			Config.setFlag(flag + 1);
		}

		return result;
	}

	/**
	 * With flag 0, a national root counts as qualified when its status is
	 * RecognisedAtNationalLevel. The four QC types count only with Granted status. For example,
	 * CAQC with Granted gives true, while a national root with Granted gives false. With a
	 * non-zero flag, only a national root with Granted status gives true.
	 */
	public boolean isQualifiedGranted(Config service) {
		int flag = Config.getFlag();
		ServiceType servType = ServiceType.fromValue(service.getService().getServiceType());
		ServiceStatus servStatus = ServiceStatus.fromValue(service.getService().getStatus());
		if (flag == 0) {
			if (servType == ServiceType.SvcTypeNationalRootQC && servStatus == ServiceStatus.RecognisedAtNationalLevel) {
				return true;
			}

			if (servType != ServiceType.SvcTypeCAQC && servType != ServiceType.SvcTypeCRLQC
					&& servType != ServiceType.SvcTypeOCSPQC && servType != ServiceType.SvcTypeTSAQTST) {
				return false;
			}
		} else if (servType != ServiceType.SvcTypeNationalRootQC) {
			return false;
		}

		return servStatus == ServiceStatus.Granted;
	}

	/**
	 * Searches the current list's pointer records for one whose content type contains strings[24]
	 * and whose territory equals the normalized code, ignoring case. Within a record, a later
	 * additional-info element overwrites values taken from an earlier one. With flag 0, only the
	 * first record is checked before the method returns null.
	 */
	public static Record findTrustEntry(String countryCode) {
		int flag = Config.flagCheck();
		String countryNormalized = normalizeName(countryCode);
		ArrayList<Record> certProvRecords = null;
		// May trigger loading through getCurrentTrustList. Any failure is printed and turned into
		// a null result.
		try {
			certProvRecords = getCurrentTrustList().getSchemeInfo().getPointers();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (certProvRecords != null) {
			for (int i = 0; i < certProvRecords.size(); ++i) {
				Record record = (Record) certProvRecords.get(i);
				String contentType = "";
				String territory = "";
				ArrayList<ComplexElement> certProvNames = record
						.getAdditionalInfo();

				for (int j = 0; j < certProvNames.size(); ++j) {
					ComplexElement certname = (ComplexElement) certProvNames
							.get(j);
					SummaryElement summary = certname.getContentType();
					if (flag != 0 && summary != null) {
						contentType = certProvNames.get(j)
								.getContentType().getValue();
					}

					Footer detail = certname.getTerritory();
					if (flag == 0 || detail != null) {
						territory = detail.getValue();
					}
				}

				// indexOf greater than 0 requires the marker to appear after the first character,
				// not at the very start.
				if (contentType.indexOf(TrustListManager.strings[24]) > 0
						&& territory.equalsIgnoreCase(countryNormalized)) {
					return record;
				}

				if (flag == 0) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Collects hashes of the pointer record's identity certificates into a local list. With a
	 * non-zero flag and a cache miss, it downloads the list from the record's location and
	 * verifies it against a fresh LocalStore. The list is accepted only if its signer hash is in
	 * the collected hashes and isTrustListValid passes; accepted lists are then cached. Rejected
	 * lists are never cached, so they are downloaded again on the next call. With flag 0, whatever
	 * the cache holds, possibly null, is returned.
	 */
	private ConfigNode fetchTrustList(String cc) throws Exception {
		Record certProvEntry = findTrustEntry(cc);
		int flag = Config.flagCheck();
		// A new store is used for this verification, independent of the shared localStore.
		LocalStore tlStore = new LocalStore();
		List<String> loadedCertHashes = new ArrayList<String>();
		if (flag != 0 && certProvEntry == null) {
			throw new EngineException(TrustListManager.strings[9]);
		}

		String tspServiceName = certProvEntry.getLocation();
		List<Definition> mds = certProvEntry.getDigitalIdentities();
		Iterator i = mds.iterator();

		while (i.hasNext()) {
			Definition md = (Definition) i.next();
			Cell base64EncodedCertificate = md.getCertificate();
			if (flag == 0 || base64EncodedCertificate != null) {
				String trustListSignCertHash = SignatureUtils
						.hashCertificate(base64EncodedCertificate);
				// Each hash is added only once, so duplicate certificates in the record are
				// ignored.
				boolean alreadyLoaded = loadedCertHashes
						.contains(trustListSignCertHash);
				if (flag != 0 && !alreadyLoaded) {
					loadedCertHashes.add(trustListSignCertHash);
				}
			}

			// With flag 0 only the first identity is looked at.
			if (flag == 0) {
				break;
			}
		}

		Log.log(MessageFormat.format(
				MessageManager
						.getMessage(TrustListManager.strings[33]),
				cc + TrustListManager.strings[11]
						+ tspServiceName));
		ConfigNode result = null;
		// Upper-casing makes codes that differ only in case share one cache entry.
		Object tslInfoFromCache = trustListCache.get(cc.toUpperCase());

		if (flag != 0 && tslInfoFromCache == null) {
			byte[] tlData = DataReader.readData(new URI(tspServiceName));
			String message = MessageFormat.format(
					MessageManager
							.getMessage(TrustListManager.strings[40]),
					tspServiceName);
			Log.log(message);
			VerifyingResultWrapper verificationResult = SignatureUtils
					.verifySignature(tlData, tlStore);
			// A zero result means verification succeeded. Any other result is logged with its
			// failure message and gives null.
			if (verificationResult.getResult() == 0) {
				String signerHash = SignatureUtils
						.computeHash(verificationResult
								.getSigningCertificate());
				KeyCertInfo keyCertInfo = new KeyCertInfo();
				keyCertInfo.setCert(ASN1Util.encode(verificationResult
						.getSigningCertificate()));
				if (loadedCertHashes.contains(signerHash)) {
					ConfigNode currentTL = parseTrustList(tlData);
					if (isTrustListValid(currentTL)) {
						result = currentTL;
						trustListCache.put(cc.toUpperCase(), result);
						return result;
					}
				}
				return result;
			} else {
				message = MessageFormat
						.format(MessageManager
								.getMessage(TrustListManager.strings[10]), verificationResult
								.getFailureMessage());
				Log.log(message);
				return result;
			}
		} else {
			result = (ConfigNode) tslInfoFromCache;
			return result;
		}
	}

	/**
	 * Returns false when the issue date is in the future, when the first next-update date is
	 * already past, or when a date fails to parse. The next-update date is read only with flag 0.
	 * Example: issued yesterday with next update tomorrow is valid; next update yesterday is not.
	 */
	private boolean isTrustListValid(ConfigNode currentTL) {
		int flag = Config.getFlag();
		PageTemplate schemeInfo = currentTL.getSchemeInfo();
		boolean trustListValid = true;

		try {
			Date tslIssueDate = DateUtils.parseDate(schemeInfo.getIssueDate());

			Date nextUpdateDate = null;
			ArrayList<String> nextUpdateDateList = schemeInfo.getNextUpdate();
			if (flag == 0 && nextUpdateDateList != null && nextUpdateDateList.size() > 0) {
				String nextUpdateDateString = nextUpdateDateList.get(0);
				nextUpdateDate = DateUtils.parseDate(nextUpdateDateString);
			}

			if (tslIssueDate.after(new Date())) {
				trustListValid = false;
			} else if (nextUpdateDate != null && nextUpdateDate.before(new Date())) {
				trustListValid = false;
			}

			return trustListValid;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * For each pointer record whose content type contains strings[48] after its first character,
	 * it calls fetchTrustList with the record's territory. Lists still in the cache are returned
	 * from it without a new download. Only TransportException is caught, so any other exception
	 * ends the loop and propagates. With a non-zero flag, only the first record is processed.
	 */
	public void refreshCrls() throws Exception {
		ArrayList<Record> tclist = getCurrentTrustList().getSchemeInfo().getPointers();
		int flag = Config.getFlag();

		for (int i = 0; i < tclist.size(); ++i) {
			Record certProvRecord = (Record) tclist.get(i);
			String countryCode = "";
			String contentType = "";
			ArrayList<ComplexElement> certProvNames = certProvRecord
					.getAdditionalInfo();

			for (int j = 0; j < certProvNames.size(); ++j) {
				ComplexElement certname = (ComplexElement) certProvNames
						.get(j);
				Footer detail = certname.getTerritory();
				// Territory and content type are read only with flag 0. A later element overwrites
				// values from an earlier one.
				if (flag == 0 && detail != null) {
					countryCode = certProvNames.get(j)
							.getTerritory().getValue();
				}

				SummaryElement summary = certname.getContentType();
				if (flag == 0 && summary != null) {
					contentType = certProvNames.get(j).getContentType().getValue();
				}
			}

			if (contentType
					.indexOf(TrustListManager.strings[48]) > 0) {
				try {
					// Relies on instance being set; the getCurrentTrustList call at the start goes
					// through getInstance when no list is loaded yet.
					instance.fetchTrustList(countryCode);
				} catch (TransportException e) {
					e.printStackTrace();
				}
			}

			if (flag != 0) {
				return;
			}
		}

	}

	/**
	 * Decodes the raw bytes with XMLDecoder, parses them into a document, and builds the list
	 * model from it. Any failure propagates to the caller.
	 */
	private ConfigNode parseTrustList(byte[] tlData) throws Exception {
		XMLDecoder xd = new XMLDecoder();
		byte[] decodedTlData = xd.decode(tlData);
		ConfigNode TSL = ConfigNode.parse(XmlUtils.parseDocumentQuietly(decodedTlData));
		return TSL;
	}

	/**
	 * With flag 0, returns the first pointer record that has an additional-info element whose
	 * territory equals strings[6], ignoring case. Records without info and elements without a
	 * territory are skipped. With a non-zero flag, the inner loop breaks before any comparison and
	 * the method returns null after the first record.
	 */
	private Record findFirstEntry(ConfigNode tslInfo) {
		int flag = Config.getFlag();
		List<Record> certProvRecords = tslInfo.getSchemeInfo().getPointers();

		for (Iterator i = certProvRecords.iterator(); i.hasNext();) {
			Record record = (Record) i.next();
			ArrayList certProvNames = record.getAdditionalInfo();
			if (flag == 0) {
				if (certProvNames == null) {
					continue;
				}

				certProvNames = record.getAdditionalInfo();
			}

			ComplexElement ext;
			for (Iterator j = certProvNames.iterator(); j.hasNext();) {
				ext = (ComplexElement) j.next();
				Footer detail = ext.getTerritory();
				if (flag != 0) {
					break;
				}

				if (flag == 0) {
					if (ext.getTerritory() == null) {
						continue;
					}

					detail = ext.getTerritory();
				}

				String territory = detail.getValue();
				if (territory.equalsIgnoreCase(TrustListManager.strings[6])) {
					return record;
				}

				if (flag != 0) {
					break;
				}
			}

			if (flag != 0) {
				return null;
			}
		}

		return null;
	}

	/**
	 * With flag 0 and no accepted list yet, the list is loaded using the recorded store, or a new
	 * one if none was recorded. When no instance exists yet, getInstance already loads once, and
	 * the chained call loads a second time. If loading fails, the exception propagates.
	 */
	private static ConfigNode getCurrentTrustList() throws Exception {
		int flag = Config.getFlag();
		if (flag == 0 && currentTrustList == null) {
			getInstance(localStore != null ? localStore : new LocalStore())
					.loadTrustLists();
		}

		return currentTrustList;
	}

	/**
	 * Initializes ByteUtils, reads a settings file named by strings[45], decodes it with the
	 * charset named by strings[37], initializes the manager with the resulting store, and prints
	 * strings[38].
	 */
	public static void main(String[] args) throws Exception {
		ByteUtils.init();
		byte[] buffer = DataReader.readFromFile(TrustListManager.strings[45]);
		getInstance(Settings.readGlobalSettingsFromBuffer(
				new String(buffer, TrustListManager.strings[37])).getLocalStore());
		System.out.println(TrustListManager.strings[38]);
	}

	// Splits the encoded text into length-prefixed segments and decodes each one into target.
	private static int decodeStrings(String encoded, char firstLength, int key, String[] target, int index) {
		int length = encoded.length();
		char segmentLength = firstLength;
		// The first segment's length is given by the caller. After each segment, the next
		// character holds the length of the following segment, and the increment at the top of the
		// loop steps past it. Example: with firstLength 2, characters 0 and 1 form the first
		// segment. If the text continues, the character at 2 gives the next length n, and
		// characters 3 to 2+n are read next.
		int position = -1;
		while (true) {
			position++;
			target[index++] = decodeString(encoded.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position >= length) {
				// Returns the next free slot, so a second call can continue filling the same
				// array.
				return index;
			}
			segmentLength = encoded.charAt(position);
		}
	}

	/**
	 * XORs each character with key XOR a position-dependent mask that repeats every seven
	 * characters. For example, at position 8, i % 7 is 1, so the mask is 29. The result is
	 * interned, so equal decoded strings share one instance.
	 */
	private static String decodeString(String segment, int key) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 29;
				break;
			case 2:
				mask = 92;
				break;
			case 3:
				mask = 122;
				break;
			case 4:
				mask = 91;
				break;
			case 5:
				mask = 86;
				break;
			default:
				mask = 102;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	static {
		String[] decoded = new String[49];
		// The count returned by the first call becomes the starting index for the second call, so
		// both fill one 49-slot array.
		int count = decodeStrings("", (char) 2, 86, decoded, 0);
		decodeStrings("", (char) 17, 74, decoded, count);
		strings = decoded;

		// Seeds the trusted-hash list before any loading can run; loadTrustLists compares signer
		// hashes against these entries.
		trustedSubjects = new ArrayList<String>();
		loadedCertHashes = new ArrayList<String>();
		trustedSubjects.add(strings[19]);
		trustedSubjects.add(strings[15]);
		trustedSubjects.add(strings[36]);
		trustedSubjects.add(strings[27]);
		trustedSubjects.add(strings[31]);
		trustedSubjects.add(strings[30]);
		trustedSubjects.add(strings[23]);
		trustedSubjects.add(strings[39]);

		localStore = null;
		currentTrustList = null;
		// countryKey can be read only after the table is filled, which is why it is assigned here.
		countryKey = strings[16];
		trustListCache = new SimpleCache(100, 21600000L);
		instance = null;
	}
}
