package pl.com.galmelix.digitalsignature.api.certs;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Where the certificate chooser dialog takes its signing and time-stamping certificates from
 * (the controller's CertificateLoader): the two lists (filtered by the settings' key sources when
 * asked to reload), whether a choice is one of them, and whether a certificate is in the local store.
 */
public interface CertificateSource
{
	/**
	 * reload true asks for a fresh list; the handler answers any password prompts needed while
	 * listing.
	 */
	KeyCertInfo[] getSigningCerts( boolean reload, IPasswordHandler handler );

	KeyCertInfo[] getTimeStampCerts( boolean reload, IPasswordHandler handler );

	boolean isSigningCert( KeyCertInfo cert );

	boolean isTimeStampCert( KeyCertInfo cert );

	boolean isCertInStore( KeyCertInfo cert );
}
