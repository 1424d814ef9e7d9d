package pl.com.galmelix.validation;

import java.util.Date;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * The certificate dialogs' local check of a listed certificate (written from its callers: the
 * selection and chooser dialogs mark a certificate that fails it in red, before they ask the
 * provider to verify it): the certificate is in force now.
 */
public final class CertificateValidator {

	private CertificateValidator() {
	}

	public static boolean isValid(KeyCertInfo certificate) {
		Date now = new Date();
		Date notBefore = certificate.getValidityNotBefore();
		Date notAfter = certificate.getValidityNotAfter();
		// A null bound counts as open. Both ends are inclusive, so a certificate passes at exactly
		// notBefore and at exactly notAfter.
		return (notBefore == null || !now.before(notBefore)) && (notAfter == null || !now.after(notAfter));
	}
}
