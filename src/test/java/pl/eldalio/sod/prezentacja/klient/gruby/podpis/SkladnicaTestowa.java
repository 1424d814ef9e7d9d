package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** The employer's keystore for tests: JKS with an empty store password, key "PFRONCERT" under a password. */
public final class SkladnicaTestowa {

	public final File plik;
	public final X509Certificate certyfikat;

	public SkladnicaTestowa(File katalog, String haslo) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair para = kpg.generateKeyPair();
		X500Name nazwa = new X500Name("CN=Jan Kowalski, O=Firma Testowa, C=PL");
		Date teraz = new Date();
		// Self-signed: subject and issuer are the same name. The serial is the current time in ms,
		// and the certificate is valid for 86400000 ms = 24 h.
		certyfikat = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(nazwa,
				BigInteger.valueOf(teraz.getTime()), teraz, new Date(teraz.getTime() + 86400000L), nazwa, para.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(para.getPrivate())));
		KeyStore ks = KeyStore.getInstance("JKS");
		// A keystore must be loaded before use; load(null, null) makes it empty.
		ks.load(null, null);
		ks.setKeyEntry("PFRONCERT", para.getPrivate(), haslo.toCharArray(), new Certificate[] { certyfikat });
		plik = new File(katalog, "certyfikat");
		try (FileOutputStream out = new FileOutputStream(plik)) {
			// The store password is empty; the key keeps its own password, haslo.
			ks.store(out, new char[0]);
		}
		// A global setting: it points the client at this file for the rest of the run.
		Ustawienia.plikKeystore = plik.getAbsolutePath();
	}
}
