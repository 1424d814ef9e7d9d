/*
 * Loads key and certificate entries from the active crypto provider and picks out the ones to use
 * for signing and for time-stamping, as the settings direct. load() must run first: it fills the
 * shared certs array, clears both cached selections and passes the new list to the task processor.
 * getSigningCerts and getTimeStampCerts then filter that list by qualified status or by an
 * explicit subject, serial and issuer criterion, and cache the result. isSigningCert and
 * isTimeStampCert compare against these cached arrays. Locked entries are unlocked with passwords
 * from the handler, and rejected entries are reported through the task processor against both the
 * signing and verifying task lists.
 */
package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import pl.com.galmelix.validation.CertStoreChecker;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.Settings;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.ApprovedCertificateType;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.OneCertificateType;
import pl.com.galmelix.digitalsignature.api.certs.CertificateSource;
import pl.com.galmelix.timestamp.RevocationChecker;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.xml.tasks.TaskList;

public class CertificateLoader implements CertificateSource {
	/**
	 * Full list from the last successful load. It starts as an empty array so the getters and
	 * checks work before load() is called.
	 */
	KeyCertInfo[] certs = new KeyCertInfo[0];
	Settings settings = null;
	TaskList reporter = null;
	TaskProcessor taskProcessor = null;
	/**
	 * Cached selections. A filtering that returns null leaves the previous selection in place, so
	 * callers get the last good result.
	 */
	KeyCertInfo[] timeStampCerts = new KeyCertInfo[0];
	KeyCertInfo[] signingCerts = new KeyCertInfo[0];
	public CertificateLoader(Settings settings, TaskList reporter, TaskProcessor taskProcessor){
		this.settings = settings;
		this.reporter = reporter;
		this.taskProcessor = taskProcessor;
	}

	/**
	 * Accepts only entries whose qualified status is known and that are valid now. QUALIFIED needs
	 * status true, NONQUALIFIED needs false, and any other type accepts both. The continue after
	 * each typed branch keeps an entry from also reaching the generic check below and being added
	 * twice.
	 */
	public KeyCertInfo[] getCertsByType(SupportedCertificateType certificateType) {
		List<KeyCertInfo> selectedCerts = new ArrayList<KeyCertInfo>();
		for (int i = 0; i < certs.length; i++) {
			if (certificateType == SupportedCertificateType.QUALIFIED) {
				if (certs[i].getQualified() != null
						&& certs[i].getQualified().booleanValue()
						&& RevocationChecker.isValidAt(certs[i]
								.getCertDecoded(), new GregorianCalendar().getTime()))
					selectedCerts.add(certs[i]);
				continue;
			}
			if (certificateType == SupportedCertificateType.NONQUALIFIED) {
				if (certs[i].getQualified() != null
						&& !certs[i].getQualified().booleanValue()
						&& RevocationChecker.isValidAt(certs[i]
								.getCertDecoded(), new GregorianCalendar().getTime()))
					selectedCerts.add(certs[i]);
				continue;
			}
			if (certs[i].getQualified() != null
					&& RevocationChecker.isValidAt(certs[i]
							.getCertDecoded(), new GregorianCalendar().getTime())) {
				selectedCerts.add(certs[i]);
			}
		}
		return selectedCerts.toArray(new KeyCertInfo[selectedCerts.size()]);
	}

	/**
	 * With makeCopy false, the unfiltered shared array itself is returned. Otherwise type 3
	 * selects by explicit criterion and every other type filters by qualified status. With no
	 * signing section, or when filtering yields null, the cached array is returned unchanged.
	 */
	public KeyCertInfo[] getSigningCerts(boolean makeCopy, IPasswordHandler handler) {
		if (!makeCopy)
			return certs;
		else {
			if (settings.getSigning() == null)
				return signingCerts;
			else if (settings.getSigning().getSigningCertificate().getType() == 3) {
				KeyCertInfo[] tmpCerts = loadCertsFromSettings(settings.getSigning().getSigningCertificate(), certs, handler);
				if (tmpCerts == null)
					return signingCerts;
				else {
					signingCerts = tmpCerts;
					return signingCerts;
				}
			} else {
				KeyCertInfo[] tmpCerts = filterCerts(certs, settings.getSigning().getSigningCertificate(), handler);
				if (tmpCerts != null)
					signingCerts = tmpCerts;
				return signingCerts;
			}
		}
	}

	/**
	 * Same flow as getSigningCerts, except that a time-stamping section with no certificate
	 * element is also treated as nothing configured.
	 */
	public KeyCertInfo[] getTimeStampCerts(boolean makeCopy, IPasswordHandler handler) {
		if (!makeCopy)
			return certs;
		else {
			if (settings.getTimeStamping() == null
					|| settings.getTimeStamping().getTimeStampingCertificate() == null)
				return timeStampCerts;
			else if (settings.getTimeStamping().getTimeStampingCertificate().getType() == 3) {
				KeyCertInfo[] tmpCerts = loadCertsFromSettings(settings.getTimeStamping().getTimeStampingCertificate(), certs, handler);
				if (tmpCerts == null)
					return timeStampCerts;
				else {
					timeStampCerts = tmpCerts;
					return timeStampCerts;
				}
			} else {
				KeyCertInfo[] tmpCerts = filterCerts(certs, settings.getTimeStamping().getTimeStampingCertificate(), handler);
				if (tmpCerts != null)
					timeStampCerts = tmpCerts;
				return timeStampCerts;
			}
		}
	}

	/**
	 * Matches on the encoded certificate bytes, and the argument must also have a known qualified
	 * status. With an empty cache the loop never runs, so the result is false even for a null
	 * argument.
	 */
	public boolean isSigningCert(KeyCertInfo cert) {
		for (int i = 0; i < signingCerts.length; i++) {
			if (cert == null)
				return false;
			else if (ByteUtils.areEqual(cert.getCert(),
							signingCerts[i].getCert())
					&& cert.getQualified() != null)
				return true;
		}
		return false;
	}

	public boolean isTimeStampCert(KeyCertInfo cert) {
		for (int i = 0; i < timeStampCerts.length; i++) {
			if (cert == null)
				return false;
			else if (ByteUtils.areEqual(cert.getCert(),
							timeStampCerts[i].getCert())
					&& cert.getQualified() != null)
				return true;
		}
		return false;
	}

	/**
	 * Clearing both caches means isSigningCert and isTimeStampCert match nothing from the new load
	 * until the getters run again. Provider errors pass on their own code, and any other exception
	 * is reported with code 1999. Nothing is reported when reporter is null.
	 */
	public boolean load() {
		try {
			certs = ProviderManager.getInstance(settings.getCryptoProviders().getActiveProvider()).getKeyCertInfos(new QualifyingCertificate(settings.getLocalStore()), null);
			signingCerts = new KeyCertInfo[0];
			timeStampCerts = new KeyCertInfo[0];
			taskProcessor.updateCerts(certs);
			return true;
		} catch (ProviderException ex) {
			if (reporter != null)
				taskProcessor.reportError(ex.getMessage(), ex.getCode());
			return false;
		}
		catch (Exception ex) {
			if (reporter != null)
				taskProcessor.reportError(ex.getMessage(), 1999);
			return false;
		}
	}

	/**
	 * If nothing matches the criterion, not-found is reported for both task lists and null is
	 * returned. A single match with unknown qualified status rejects the whole result: with two
	 * matches where the second has a null status, that entry is reported and the caller keeps its
	 * cached array.
	 */
	private KeyCertInfo[] loadCertsFromSettings(ApprovedCertificateType source,
			KeyCertInfo[] certs, IPasswordHandler handler) {

		int i = 0;
		KeyCertInfo[] filteredCerts = filterCertsByCriteria(certs, source.getOneCertificate(), handler);
		if (filteredCerts.length == 0) {
			taskProcessor.reportCertNotFound(certs, source.getOneCertificate(),
					reporter.getSigningTasks());
			taskProcessor.reportCertNotFound(certs,
					source.getOneCertificate(), reporter.getVerifyingTasks());
			return null;
		}
		for (i = 0; i < filteredCerts.length; i++)
			if (filteredCerts[i].getQualified() == null) {
				taskProcessor.reportInvalidCert(filteredCerts[i],
						reporter.getSigningTasks());
				taskProcessor.reportInvalidCert(filteredCerts[i],
						reporter.getVerifyingTasks());
				return null;
			}

		return filteredCerts;
	}

	/**
	 * Type 1 keeps qualified entries, type 2 non-qualified ones, and any other type keeps every
	 * entry valid now. Locked entries are tried only when a handler was given; without one they
	 * are skipped without any report.
	 */
	public KeyCertInfo[] filterCerts(KeyCertInfo[] certs,
			ApprovedCertificateType keySourceSettings, IPasswordHandler handler) {
		List<KeyCertInfo> tmpList = new ArrayList<KeyCertInfo>();
		PasswordContainer passwordContainer = null;
		KeyCertInfo[] filteredCerts = null;
		if (handler != null)
			passwordContainer = PasswordContainer.getInstance(handler);
		switch (keySourceSettings.getType()) {
		case 1:
			for (int i = 0; certs != null && i < certs.length; i++) {
				if (!certs[i].isLocked()) {
					if (certs[i].getQualified() == null) {
						taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
						taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
					} else if (certs[i].getQualified().booleanValue()
							&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
						tmpList.add(certs[i]);
				} else if (passwordContainer != null) {
					// After a successful unLock, a null qualified status is reported as invalid,
					// like in the unlocked branch.
					try {
						// The || short-circuits, so the qualified status is read only after a
						// successful unlock. A failed unlock and an unknown status get the same
						// report.
						if (!certs[i].unLock(passwordContainer.getPassword(certs[i], false)) || certs[i].getQualified() == null) {
							taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
							taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
						} else if (certs[i].getQualified().booleanValue()
								&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
							tmpList.add(certs[i]);
					} catch (PasswordException ex) {
						taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
						taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
					}
				}
			}

			// The true flag marks the qualified case to reportNoValidCerts. Unlike the default
			// branch, types 1 and 2 return null rather than an empty array when nothing is
			// selected.
			if (tmpList.size() == 0) {
				taskProcessor.reportNoValidCerts(certs, true, reporter);
				return null;
			}
			return tmpList.toArray(new KeyCertInfo[tmpList.size()]);
		case 2:
			for (int i = 0; certs != null && i < certs.length; i++) {
				if (!certs[i].isLocked()) {
					if (certs[i].getQualified() == null) {
						taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
						taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
					} else if (!certs[i].getQualified().booleanValue()
							&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
						tmpList.add(certs[i]);
				} else if (passwordContainer != null) {
					try {
						if (!certs[i].unLock(passwordContainer.getPassword(certs[i], false)) || certs[i].getQualified() == null) {
							taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
							taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
						} else if (!certs[i].getQualified().booleanValue()
								&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
							tmpList.add(certs[i]);
					} catch (PasswordException ex) {
						taskProcessor.reportInvalidCert(certs[i], reporter.getSigningTasks());
						taskProcessor.reportInvalidCert(certs[i], reporter.getVerifyingTasks());
					}
				}
			}

			if (tmpList.size() == 0) {
				// Same no-result handling as type 1, with the flag false for the non-qualified
				// case.
				taskProcessor.reportNoValidCerts(certs, false, reporter);
				return null;
			}
			return tmpList.toArray(new KeyCertInfo[tmpList.size()]);
		// No qualified-status check here and no per-entry reports. Entries that fail validity or
		// unlocking are simply left out.
		default:
			for (int i = 0; certs != null && i < certs.length; i++) {
				if (!certs[i].isLocked()) {
					if (RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
						tmpList.add(certs[i]);
				} else if (passwordContainer != null) {
					try {
						if (certs[i].unLock(passwordContainer.getPassword(certs[i], false))
								&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
							tmpList.add(certs[i]);
					} catch (PasswordException ex) {
						// the certificate stays locked and is skipped
					}
				}
			}
			break;
		}
		// Both branches build the same array. A null certs array skips the loops and yields an
		// empty array.
		filteredCerts = certs != null ? tmpList
				.toArray(new KeyCertInfo[tmpList.size()]) : tmpList
						.toArray(new KeyCertInfo[tmpList.size()]);
				return filteredCerts;
	}

	/**
	 * Every criterion present must match: the subject DN always, the serial only when given, and
	 * the issuer DN only when given. Surviving entries must also be valid now. Locked entries are
	 * unlocked with the handler's password when possible; any entry still locked is skipped by the
	 * isLocked check below.
	 */
	public static KeyCertInfo[] filterCertsByCriteria(KeyCertInfo[] certs, OneCertificateType certCriteria, IPasswordHandler handler) {
		List<KeyCertInfo> tmpList = new ArrayList<KeyCertInfo>();
		PasswordContainer passwordContainer = null;
		try {
			X500Principal _subjectDN = null;
			X500Principal _subjectAlternativeName = null;
			boolean matches = false;

			// A parse failure in either DN throws IllegalArgumentException, which turns the whole
			// result into an empty array rather than skipping one certificate.
			_subjectDN = new X500Principal(certCriteria.getSubject());
			if (handler != null)
				passwordContainer = PasswordContainer.getInstance(handler);
			for (int i = 0; i < certs.length; i++) {
				// Reset for each entry. The subject match sets it, and the later criteria only
				// skip the entry on a mismatch.
				matches = false;
				if (certs[i].isLocked() && passwordContainer != null) {
					try {
						if (!certs[i].unLock(passwordContainer.getPassword(certs[i], false)))
							continue;
					}
					catch (PasswordException ex) {
						// certificates that cannot be unlocked are skipped
						continue;
					}
				}
				if (!certs[i].isLocked()) {
					// X500Principal.equals compares canonical forms, so DNs that differ only in
					// attribute-value case or spacing still match.
					if (x509(certs[i]).getSubjectX500Principal().equals(_subjectDN))
						matches = true;
					else
						continue;
					// The serial is compared as text ignoring case, so values that differ only in
					// letter case match.
					if (certCriteria.getSerial() != null)
						if (certs[i].getSerial().equalsIgnoreCase(
								certCriteria.getSerial().toString()))
							matches = true;
						else
							continue;
					if (certCriteria.getIssuer() != null) {
						_subjectAlternativeName = new X500Principal(certCriteria.getIssuer());
						if (x509(certs[i]).getIssuerX500Principal().equals(
								_subjectAlternativeName))
							matches = true;
						else
							continue;
					}
					if (matches
							&& RevocationChecker.isValidAt(certs[i].getCertDecoded(), new GregorianCalendar().getTime()))
						tmpList.add(certs[i]);
				}
			}

			return tmpList.toArray(new KeyCertInfo[tmpList.size()]);
		} catch (IllegalArgumentException | CertificateException ex) {
			ex.printStackTrace();
			return new KeyCertInfo[] {};
		}
	}

	/**
	 * Parses the stored encoded bytes into a new X509Certificate on each call;
	 * filterCertsByCriteria calls it once for the subject check and again when an issuer is given.
	 */
	private static X509Certificate x509(KeyCertInfo keyCertInfo) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(keyCertInfo.getCert()));
	}

	/**
	 * Any exception raised while checking the local store yields false, so an error reads the same
	 * as a certificate that is not in the store.
	 */
	public boolean isCertInStore(KeyCertInfo keyCertInfo) {
		boolean isCertInStore = false;
		try {
			isCertInStore = CertStoreChecker.isInStore(keyCertInfo.getCertDecoded(), settings.getLocalStore());
		} catch (Exception ex) {
		}
		return isCertInStore;
	}
}
