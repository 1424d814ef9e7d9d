package pl.com.galmelix.tsl;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.config.ConfigReader;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.properties.internal.InternalProperty;
import pl.com.galmelix.properties.internal.TestMode;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.SimpleCache;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.document.CertificateHolder;
import pl.com.galmelix.xml.model2.CertificateContainer;
import pl.com.galmelix.xml.model2.Chapter;
import pl.com.galmelix.xml.model2.Container;
import pl.com.galmelix.xml.model2.ContainerElement;
import pl.com.galmelix.xml.model2.DigitalIdentityItem;
import pl.com.galmelix.xml.tsl.Extension;
import pl.com.galmelix.xml.model2.Group;
import pl.com.galmelix.xml.model2.ItemList2;
import pl.com.galmelix.xml.model2.ProviderService;
import pl.com.galmelix.xml.tsl.QualificationElement;
import pl.com.galmelix.xml.model2.SchemeInformation;
import pl.com.galmelix.xml.model2.Section4;
import pl.com.galmelix.xml.tsl.ServiceEntry;
import pl.com.galmelix.xml.model2.Tag;
import pl.com.galmelix.xml.model2.TextElement;

public class TrustedListManager {

	private final String location;

	private static final Set<String> bootstrapSigners;

	private static LocalStore localStore;

	private static Chapter cachedTsl;

	static SimpleCache tslCache;

	private static TrustedListManager instance;

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[49];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '9';
		int position = -1;
		int key = 117;
		boolean lastPart = false;
		while (true) {
			char[] chars = data.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 16;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0002';
			position = -1;
			key = 44;
			lastPart = true;
		}
		strings = decoded;

		bootstrapSigners = new HashSet<>();
		bootstrapSigners.add(strings[3]);
		bootstrapSigners.add(strings[34]);
		bootstrapSigners.add(strings[18]);
		bootstrapSigners.add(strings[32]);
		bootstrapSigners.add(strings[5]);
		bootstrapSigners.add(strings[37]);
		bootstrapSigners.add(strings[39]);
		bootstrapSigners.add(strings[14]);
		bootstrapSigners.add(strings[19]);
		bootstrapSigners.add(strings[42]);
		bootstrapSigners.add(strings[45]);
		bootstrapSigners.add(strings[15]);
		bootstrapSigners.add(strings[28]);
		tslCache = new SimpleCache(100, 21600000L);
	}

	private TrustedListManager(String location) {
		this.location = location;
	}

	private static TrustedListManager createInstance(LocalStore localStore, String tslUrl) throws Exception {
		TrustedListManager.localStore = localStore;
		if (instance == null) {
			instance = new TrustedListManager(tslUrl);
			instance.loadTsl();
			LogDispatcher.log(strings[4]);
		}
		return instance;
	}

	public static TrustedListManager getInstance(LocalStore localStore) throws Exception {
		String tslUrl = strings[13];
		if (TestMode.isEnabled()) {
			String testUrl = ConfigReader.getProperty(InternalProperty.SZAFIR_SDK_TEST_TSL_ADDRESS.toString());
			if (testUrl != null) {
				tslUrl = ConfigReader.getProperty(InternalProperty.SZAFIR_SDK_TEST_TSL_ADDRESS.toString());
				// cert that signs test tsl
				bootstrapSigners.add(
						ConfigReader.getProperty(InternalProperty.SZAFIR_SDK_TEST_TSL_SIGNER_CERT.toString()));
			}
		}

		return createInstance(localStore, tslUrl);
	}

	private void loadTsl() throws Exception {
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[48]), location));
		byte[] tableData = DataReader.readData(new URI(location));
		Chapter tsl = parseTsl(tableData);

		List languageUris = (List) tsl.getSchemeInformation().getSchemeInformationUri().getUrisByLanguage()
				.get(strings[30]);
		for (int i = languageUris.size() - 1; i >= 0; i--) {
			String languageUri = (String) languageUris.get(i);
			if (languageUri.endsWith(strings[17])) {
				LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[48]), languageUri));
				byte[] languageTsl = DataReader.readData(new URI(languageUri));
				try {
					VerifyingResultWrapper verificationResult = CertificateUtils.verifySignature(languageTsl,
							localStore);
					if (verificationResult.getResult() == 0) {
						String signerThumb = CertificateUtils
								.hashCertificate(verificationResult.getSigningCertificate());
						if (bootstrapSigners.contains(signerThumb)) {
							CertificateContainer certificateContainer = findTslPointer(parseTsl(languageTsl));
							bootstrapSigners.addAll(CertificateUtils.extractCertificateHashes(certificateContainer));
						}
					} else {
						LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[46]), languageUri));
						throw new CryptoException(strings[12]);
					}
				} catch (Exception e) {
					// a list that fails verification is skipped
				}
			}
		}

		VerifyingResultWrapper verificationResult = CertificateUtils.verifySignature(tableData, localStore);
		if (verificationResult.getResult() == 0) {
			String signerThumb = CertificateUtils.hashCertificate(verificationResult.getSigningCertificate());
			if (bootstrapSigners.contains(signerThumb)) {
				cachedTsl = tsl;
				return;
			}
			String encodedSigner = Base64.getEncoder()
					.encodeToString(verificationResult.getSigningCertificate().getEncoded());
			throw new CryptoException(strings[44] + encodedSigner);
		}
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[46]), location));
		throw new CryptoException(strings[21]);
	}

	public Chapter getTslForIssuer(Certificate cert) {
		String country = null;
		String issuerDn = "";
		try {
			issuerDn = cert.getInfo().getIssuer().getExtendedInterpretedRFC2253();
			country = cert.getInfo().getIssuer().getCountryName();
			if (country == null)
				return null;
			Chapter countryTsl = fetchTsl(country);
			if (countryTsl == null)
				return null;
			return countryTsl;
		} catch (Exception e) {
			LogDispatcher.log(strings[26] + country + strings[25] + issuerDn);
			return null;
		}
	}

	public Chapter getTslByCountry(String country) {
		try {
			if (country == null)
				return null;

			Chapter tsl = fetchTsl(country);
			if (tsl == null)
				return null;
			return tsl;
		} catch (Exception e) {
			e.printStackTrace();
			LogDispatcher.log(strings[10] + country);
			return null;
		}
	}

	private static String normalizeLocale(String locale) {
		if (locale.equals(strings[41])) {
			return strings[2];
		}
		if (locale.equals(strings[8])) {
			return strings[9];
		}
		return locale;
	}

	public SeptRecord getTslInfo(Chapter tsl) {

		SeptRecord dto = new SeptRecord();

		SchemeInformation info = tsl.getSchemeInformation();
		dto.setFirst(info.getListType().getValue());
		dto.setFifth(info.getListIssueDateTime());
		if (info.getNameList().size() > 0) {
			dto.setSecond((String) info.getNameList().get(0));
		}
		dto.setSixth((String) info.getNextUpdate().get(0));
		dto.setSeventh((String) info.getSchemeName().getValues().get(strings[30]));
		dto.setThird(info.getSequenceNumber());

		return dto;
	}

	public Settings2 findService(Chapter tsl, Name serviceName, Certificate certificate, Date requestDate)
			throws Exception {

		Name name = Optional.ofNullable(serviceName).orElseGet(() -> certificate.getInfo().getIssuer());
		Date date = Optional.ofNullable(requestDate).orElse(new Date());
		try {
			LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[43]),
					name.getRFC2253ForXades(), DateUtils.formatUtcDate(date)));
		} catch (Exception e) {
		}

		ArrayList services = tsl.getProviderList().getProviders();
		int hashcodeService = -1;
		int hashcodeWithoutPublicKey = -1;
		int foundServiceIndex = -1;
		boolean modified = false;
		Certificate excluded = null;
		for (int w = 0; w < services.size(); w++) {
			ArrayList groupList = ((ServiceEntry) services.get(w)).getServiceList().getServices();
			for (int ig = 0; ig < groupList.size(); ig++) {
				Group group = (Group) groupList.get(ig);
				Date statusStartingDate = CertificateUtils
						.parseDate(group.getServiceInformation().getStatusStartingTime().getValue());
				if (statusStartingDate.before(date)) {
					Certificate certificate_status = null;
					if (group.getServiceInformation().getDigitalIdentity().getCertificates() != null) {
						certificate_status = CertificateUtils.selectValidCertificate(
								group.getServiceInformation().getDigitalIdentity().getCertificates(), date);
					}
					if (certificate_status != null && (certificate_status.getInfo().getSubject()
							.getExtendedInterpretedRFC2253().equalsIgnoreCase(name.getExtendedInterpretedRFC2253())
							|| certificate_status.getInfo().getSubject().getRFC2253ForXades()
									.equalsIgnoreCase(name.getRFC2253ForXades()))) {
						if (certificate != null && RevocationChecker.isSignedBy(certificate, certificate_status)) {
							hashcodeService = w;
							hashcodeWithoutPublicKey = ig;
							modified = true;
							excluded = certificate_status;
							LogDispatcher.log(strings[0]
									+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
							if (isCaService(group.getServiceInformation().getServiceType())) {
								break;
							}
						} else if (certificate == null) {
							hashcodeService = w;
							hashcodeWithoutPublicKey = ig;
							modified = true;
							excluded = certificate_status;
							LogDispatcher.log(strings[1]
									+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
							if (isCaService(group.getServiceInformation().getServiceType())) {
								break;
							}
						} else {
							LogDispatcher.log(strings[11]
									+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
						}
					}
				} else {
					ItemList2 certificateGroup = group.getHistory();
					if (certificateGroup != null) {
						ArrayList candidates = certificateGroup.getItems();
						Date latestStartingDate = null;
						for (int c = 0; c < candidates.size(); c++) {
							Date digitalIdentityStatusStartingDate = CertificateUtils
									.parseDate(((ContainerElement) candidates.get(c)).getStatusStartingTime().getValue());
							if (!digitalIdentityStatusStartingDate.before(date)) {
								continue;
							}
							if (latestStartingDate == null) {
								latestStartingDate = digitalIdentityStatusStartingDate;
							}
							// only entries not older than the latest one seen so far are checked
							if (digitalIdentityStatusStartingDate.before(latestStartingDate)) {
								continue;
							}
							latestStartingDate = digitalIdentityStatusStartingDate;
							if (((ContainerElement) candidates.get(c)).getDigitalIdentity() == null) {
								continue;
							}
							Certificate certificate_status = CertificateUtils.decodeCertificate(
									((ContainerElement) candidates.get(c)).getDigitalIdentity().getCertificate());
							if (certificate_status == null
									&& group.getServiceInformation().getDigitalIdentity().getCertificate() != null) {
								certificate_status = CertificateUtils.selectValidCertificate(
										group.getServiceInformation().getDigitalIdentity().getCertificates(), date);
							}
							if (certificate_status == null) {
								continue;
							}
							if (!certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253()
									.equalsIgnoreCase(name.getExtendedInterpretedRFC2253())
									&& !certificate_status.getInfo().getSubject().getRFC2253ForXades()
											.equalsIgnoreCase(name.getRFC2253ForXades())) {
								continue;
							}
							if (certificate != null
									&& RevocationChecker.isSignedBy(certificate, certificate_status)) {
								hashcodeService = w;
								hashcodeWithoutPublicKey = ig;
								modified = false;
								excluded = certificate_status;
								foundServiceIndex = c;
								LogDispatcher.log(strings[35]
										+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
								if (isCaService(group.getServiceInformation().getServiceType())) {
									break;
								}
							} else if (certificate == null) {
								hashcodeService = w;
								hashcodeWithoutPublicKey = ig;
								modified = true;
								excluded = certificate_status;
								LogDispatcher.log(strings[16]
										+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
								if (isCaService(group.getServiceInformation().getServiceType())) {
									break;
								}
							} else {
								LogDispatcher.log(strings[38]
										+ certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253());
							}
						}
					}
				}
			}
			if (excluded != null) {
				break;
			}
		}

		if (hashcodeService == -1) {
			return null;
		}
		if (hashcodeWithoutPublicKey != -1) {
			ServiceEntry entry = (ServiceEntry) services.get(hashcodeService);
			Group group = (Group) entry.getServiceList().getServices().get(hashcodeWithoutPublicKey);
			Settings2 settings = new Settings2();
			LargeRecord serviceDetails = new LargeRecord();
			HashMap names = entry.getProviderInformation().getName().getValues();
			settings.setFirst((String) names.get(strings[24]));
			settings.setSecond((String) entry.getProviderInformation().getTradeName().getValues().get(strings[30]));
			settings.setThird((String) entry.getProviderInformation().getAddress().getValues().get(strings[30]));
			Container serviceInformation;
			if (modified) {
				serviceInformation = group.getServiceInformation();
			} else {
				serviceInformation = (Container) group.getHistory().getItems().get(foundServiceIndex);
				serviceDetails.setSixth(true);
			}
			serviceDetails.setFirst((String) serviceInformation.getServiceName().getValues().get(strings[30]));
			serviceDetails.setSecond(serviceInformation.getServiceType().getValue());
			serviceDetails.setEleventh(new PublicProvider().binToB64(excluded.getEncoded()));
			serviceDetails.setTwelfth(excluded.getInfo().getSubject().getExtendedInterpretedRFC2253());
			serviceDetails.setThird(serviceInformation.getStatus().getValue());
			serviceDetails.setFourth(serviceInformation.getStatusStartingTime().getValue());
			if (serviceInformation.getDefinitions() != null
					&& serviceInformation.getDefinitions().getItems().get(0) != null) {
				serviceDetails.setEighth(
						((DigitalIdentityItem) serviceInformation.getDefinitions().getItems().get(0)).getValue());
				serviceDetails.setNinth(
						((DigitalIdentityItem) serviceInformation.getDefinitions().getItems().get(0)).getLanguage());
			}
			serviceDetails.setTenth(serviceInformation.getExtensions());
			settings.setFourth(serviceDetails);
			return settings;
		}
		return null;
	}

	private boolean isCaService(TextElement serviceTypeIdentifier) {
		if (serviceTypeIdentifier.getValue() == null) {
			return false;
		}
		ServiceType serviceType = Optional.ofNullable(ServiceType.fromCode(serviceTypeIdentifier.getValue()))
				.orElse(ServiceType.SvcTypeUnspecified);
		return serviceType.isCa();
	}

	public Settings2 findServiceForSubject(Chapter tsl, Name subjectName, Certificate certificate, Date requestDate)
			throws Exception {
		if (certificate == null) {
			return null;
		}

		Name subject = subjectName;
		if (subject == null) {
			subject = certificate.getInfo().getSubject();
		}
		Date date = requestDate;
		if (date == null) {
			date = new Date();
		}

		ArrayList services = tsl.getProviderList().getProviders();
		int hashcodeService = -1;
		int hashcodeWithoutPublicKey = -1;
		int foundServiceIndex = -1;
		boolean modified = false;
		String matchedServiceName = null;

		for (int BE = 0; BE < services.size(); BE++) {
			ArrayList groupList = ((ServiceEntry) services.get(BE)).getServiceList().getServices();
			for (int i = 0; i < groupList.size(); i++) {
				Group group = (Group) groupList.get(i);
				Date statusStartingDate = CertificateUtils
						.parseDate(group.getServiceInformation().getStatusStartingTime().getValue());
				if (statusStartingDate.before(date)) {
					Certificate certificate_status = CertificateUtils
							.decodeCertificate(group.getServiceInformation().getDigitalIdentity().getCertificate());
					if (certificate_status != null && (certificate_status.getInfo().getSubject()
							.getExtendedInterpretedRFC2253().equalsIgnoreCase(subject.getExtendedInterpretedRFC2253())
							|| certificate_status.getInfo().getSubject().getRFC2253ForXades()
									.equalsIgnoreCase(subject.getRFC2253ForXades()))) {
						boolean certIdentityMatch = Arrays.equals(certificate.getEncoded(),
								certificate_status.getEncoded());
						if (certIdentityMatch) {
							hashcodeService = BE;
							hashcodeWithoutPublicKey = i;
							modified = true;
							matchedServiceName = certificate_status.getInfo().getSubject()
									.getExtendedInterpretedRFC2253();
							LogDispatcher.log(strings[36] + matchedServiceName);
							break;
						}
						LogDispatcher.log(strings[23] + matchedServiceName);
					}
				} else {
					ItemList2 certificateGroup = group.getHistory();
					if (certificateGroup != null) {
						ArrayList candidates = certificateGroup.getItems();
						Date latestStartingDate = null;
						for (int c = 0; c < candidates.size(); c++) {
							Date digitalIdentityStatusStartingDate = CertificateUtils
									.parseDate(((ContainerElement) candidates.get(c)).getStatusStartingTime().getValue());
							if (!digitalIdentityStatusStartingDate.before(date)) {
								continue;
							}
							if (latestStartingDate == null) {
								latestStartingDate = digitalIdentityStatusStartingDate;
							}
							// only entries not older than the latest one seen so far are checked
							if (digitalIdentityStatusStartingDate.before(latestStartingDate)) {
								continue;
							}
							latestStartingDate = digitalIdentityStatusStartingDate;
							if (((ContainerElement) candidates.get(c)).getDigitalIdentity() == null) {
								continue;
							}
							Certificate certificate_status = CertificateUtils.decodeCertificate(
									((ContainerElement) candidates.get(c)).getDigitalIdentity().getCertificate());
							if (certificate_status == null) {
								continue;
							}
							if (!certificate_status.getInfo().getSubject().getExtendedInterpretedRFC2253()
									.equalsIgnoreCase(subject.getExtendedInterpretedRFC2253())
									&& !certificate_status.getInfo().getSubject().getRFC2253ForXades()
											.equalsIgnoreCase(subject.getRFC2253ForXades())) {
								continue;
							}
							boolean certIdentityMatch = Arrays.equals(certificate.getEncoded(),
									certificate_status.getEncoded());
							if (certIdentityMatch) {
								hashcodeService = BE;
								hashcodeWithoutPublicKey = i;
								modified = false;
								matchedServiceName = certificate_status.getInfo().getSubject().getRFC2253ForXades();
								foundServiceIndex = c;
								LogDispatcher.log(strings[20] + matchedServiceName);
								break;
							}
							LogDispatcher.log(strings[40] + matchedServiceName);
						}
					}
				}
			}
			if (matchedServiceName != null) {
				break;
			}
		}

		if (hashcodeService == -1) {
			return null;
		}
		if (hashcodeWithoutPublicKey != -1) {
			ServiceEntry entry = (ServiceEntry) services.get(hashcodeService);
			Group group = (Group) entry.getServiceList().getServices().get(hashcodeWithoutPublicKey);
			Settings2 settings = new Settings2();
			LargeRecord serviceDetails = new LargeRecord();
			HashMap names = entry.getProviderInformation().getName().getValues();
			settings.setFirst((String) names.get(strings[30]));
			settings.setSecond((String) entry.getProviderInformation().getTradeName().getValues().get(strings[30]));
			settings.setThird((String) entry.getProviderInformation().getAddress().getValues().get(strings[30]));
			Container serviceInformation;
			if (modified) {
				serviceInformation = group.getServiceInformation();
			} else {
				serviceInformation = (Container) group.getHistory().getItems().get(foundServiceIndex);
				serviceDetails.setSixth(true);
			}
			serviceDetails.setFirst((String) serviceInformation.getServiceName().getValues().get(strings[30]));
			serviceDetails.setSecond(serviceInformation.getServiceType().getValue());
			serviceDetails.setEleventh(serviceInformation.getDigitalIdentity().getCertificate().getValue());
			serviceDetails.setTwelfth(matchedServiceName);
			serviceDetails.setThird(serviceInformation.getStatus().getValue());
			serviceDetails.setFourth(serviceInformation.getStatusStartingTime().getValue());
			if (serviceInformation.getDefinitions() != null
					&& serviceInformation.getDefinitions().getItems().get(0) != null) {
				serviceDetails.setEighth(
						((DigitalIdentityItem) serviceInformation.getDefinitions().getItems().get(0)).getValue());
				serviceDetails.setNinth(
						((DigitalIdentityItem) serviceInformation.getDefinitions().getItems().get(0)).getLanguage());
			}
			serviceDetails.setTenth(serviceInformation.getExtensions());
			settings.setFourth(serviceDetails);
			return settings;
		}
		return null;
	}

	public boolean isQualified(Settings2 settings, boolean safeSigCr) {
		ServiceType serviceType = ServiceType.fromCode(settings.getFourth().getInfo());
		Status status = Status.fromCode(settings.getFourth().getStatusCode());
		if (hasQualifier(settings, Qualifier.qualifierNotQualified)) {
			return false;
		}

		if (serviceType == ServiceType.SvcTypeCAQC
				&& (safeSigCr || hasQualifier(settings, Qualifier.qualifierQCStatement))
				&& status == Status.Granted)
			return true;

		if (serviceType == ServiceType.SvcTypeNationalRootQC && status == Status.RecognisedAtNationalLevel)
			return true;

		if (serviceType == ServiceType.SvcTypeCRLQC || serviceType == ServiceType.SvcTypeOCSPQC
				|| serviceType == ServiceType.SvcTypeTSAQTST)
			return status == Status.Granted;

		return false;
	}

	public boolean hasQualifier(Settings2 settings, Qualifier qualifier) {
		if (settings.getFourth().getExtensions() == null) {
			return false;
		}
		if (settings.getFourth().getExtensions().getItems() == null) {
			return false;
		}
		Iterator iterator = settings.getFourth().getExtensions().getItems().iterator();
		while (iterator.hasNext()) {
			Extension extension = (Extension) iterator.next();
			if (extension.getQualifications() != null) {
				for (QualificationElement element : extension.getQualifications().getItems()) {
					if (containsQualifier(qualifier, element)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean containsQualifier(Qualifier qualifier, QualificationElement element) {
		if (element == null) {
			return false;
		}
		if (element.getQualifiers() == null) {
			return false;
		}
		for (Tag tag : element.getQualifiers().getItems()) {
			if (Qualifier.fromCode(tag.getValue()) == qualifier) {
				return true;
			}
		}
		return false;
	}

	private Chapter fetchTsl(String language) throws Exception {

		CertificateContainer provider = findProvider(language);
		if (provider == null) {
			throw new CryptoException(strings[27]);
		}
		String tslLocation = provider.getLocation();

		Set<String> tslSigners = new HashSet<>();
		Iterator identities = provider.getDigitalIdentities().iterator();
		while (identities.hasNext()) {
			CertificateHolder signerCertificate = ((Section4) identities.next()).getCertificate();
			if (signerCertificate != null) {
				tslSigners.add(CertificateUtils.hashValue(signerCertificate));
			}
		}
		LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[7]),
				language + strings[47] + tslLocation));
		Chapter tslCache_language = (Chapter) tslCache.get(language.toUpperCase());
		if (tslCache_language != null) {
			return tslCache_language;
		}

		byte[] data = DataReader.readData(new URI(tslLocation));
		String log = MessageFormat.format(MessageManager.getMessage(strings[6]), tslLocation);
		LogDispatcher.log(log);

		VerifyingResultWrapper verifyResult = CertificateUtils.verifySignature(data, new LocalStore());

		if (verifyResult.getResult() == 0) {
			String hashCerificate = CertificateUtils.hashCertificate(verifyResult.getSigningCertificate());
			if (tslSigners.contains(hashCerificate)) {
				Chapter parsedTSL = parseTsl(data);
				if (isTslValid(parsedTSL)) {
					tslCache.put(language.toUpperCase(), parsedTSL);
					return parsedTSL;
				}
			}
		} else {
			log = MessageFormat.format(MessageManager.getMessage(strings[31]), verifyResult.getFailureMessage());
			LogDispatcher.log(log);
		}
		throw new CryptoException(strings[27]);
	}

	private boolean isTslValid(Chapter parsedTSL) {
		SchemeInformation schemeInformation = parsedTSL.getSchemeInformation();
		try {
			Date now = new Date();
			String listIssueDateTime = schemeInformation.getListIssueDateTime();
			Date listDateTime = DateUtils.parseDate(listIssueDateTime);
			Date nextUpdate = null;
			ArrayList schemeInformationNextUpdate = schemeInformation.getNextUpdate();
			if (schemeInformationNextUpdate != null && !schemeInformationNextUpdate.isEmpty()) {
				nextUpdate = DateUtils.parseDate((String) schemeInformationNextUpdate.get(0));
			}
			if (listDateTime.after(now)) {
				return false;
			}
			if (nextUpdate == null) {
				return true;
			}
			return !nextUpdate.before(now);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void refreshSigners() throws Exception {
		ArrayList pointers = getCachedTsl().getSchemeInformation().getTslPointers();
		for (int m = 0; m < pointers.size(); m++) {
			CertificateContainer pointer = (CertificateContainer) pointers.get(m);
			String code = "";
			String uri = "";
			ArrayList services = pointer.getAttributes();
			for (int x = 0; x < services.size(); x++) {
				ProviderService service = (ProviderService) services.get(x);
				if (service.getCountry() != null) {
					code = service.getCountry().getValue();
				}
				if (service.getType() != null) {
					uri = service.getType().getValue();
				}
			}
			if (uri.indexOf(strings[22]) > 0) {
				try {
					instance.fetchTsl(code);
				} catch (TransportException failed_to_fetch_trusted_list) {
					failed_to_fetch_trusted_list.printStackTrace();
				}
			}
		}
	}

	private static Chapter parseTsl(byte[] data) throws Exception {
		return Chapter.parse(XMLUtils.getFirstChildElement(new XMLDecoder().decode(data)));
	}

	private static CertificateContainer findTslPointer(Chapter tsl) {
		List pointers = tsl.getSchemeInformation().getTslPointers();
		for (Object item : pointers) {
			CertificateContainer pointer = (CertificateContainer) item;
			if (pointer.getAttributes() == null) {
				continue;
			}
			for (ProviderService attribute : (ArrayList<ProviderService>) pointer.getAttributes()) {
				if (attribute.getCountry() != null
						&& attribute.getCountry().getValue().equalsIgnoreCase(strings[29])) {
					return pointer;
				}
			}
		}
		return null;
	}

	public static CertificateContainer findProvider(String locale) {
		String _pl_ = normalizeLocale(locale);
		ArrayList certificates;
		try {
			certificates = getCachedTsl().getSchemeInformation().getTslPointers();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (certificates == null) {
			return null;
		}

		for (Object item : certificates) {
			CertificateContainer provider = (CertificateContainer) item;
			Iterator services = provider.getAttributes().iterator();
			String tdString = "";
			String encoding = "";

			while (services.hasNext()) {
				ProviderService service = (ProviderService) services.next();
				if (service.getType() != null) {
					tdString = service.getType().getValue();
				}
				if (service.getCountry() != null) {
					encoding = service.getCountry().getValue();
				}
			}

			if (tdString.indexOf(strings[33]) > 0 && encoding.equalsIgnoreCase(_pl_)) {
				return provider;
			}
		}
		return null;
	}

	private static Chapter getCachedTsl() throws Exception {

		if (cachedTsl == null) {
			if (localStore != null)
				getInstance(localStore).loadTsl();
			else
				getInstance(new LocalStore()).loadTsl();
		}

		return cachedTsl;
	}

	public static String getSchemeVersion() throws Exception {
		getInstance(new LocalStore());
		return cachedTsl.getSchemeInformation().getVersion();
	}

}
