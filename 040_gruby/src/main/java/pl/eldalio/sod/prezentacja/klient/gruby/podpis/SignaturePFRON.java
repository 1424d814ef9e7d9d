package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.security.Signature;

/**
 *	obsluga podpisu PFRON
 * 
 */
class SignaturePFRON implements ISignature {

	/**
	 * podpisywanie
	 * 
	 * @param keyStoreHelper - KeyStoreHelper
	 * @param content - String
	 * @return String - podpis
	 */
	public String sign(KeyStoreHelper keyStoreHelper, String content) throws Exception {

		// The algorithm comes from the certificate's getSigAlgName. Content arrives as Base64 with
		// spaces for line breaks, and the signature leaves in that same form.
		Signature signature = Signature.getInstance(keyStoreHelper.getSignerCertificate().getSigAlgName());
		signature.initSign(keyStoreHelper.getPrivateKey());

		// dekodowanie Base64 i konwersja na String
		String wiadomosc = new String(Base64.decode(content.replace(' ', '\n')), "UTF-8");

		signature.update(wiadomosc.getBytes("UTF-8"));

		String trescPodpisu = Base64.encodeBytes(signature.sign());

		return trescPodpisu.replaceAll(System.getProperty("line.separator", "\n"), " ");

	}
}
