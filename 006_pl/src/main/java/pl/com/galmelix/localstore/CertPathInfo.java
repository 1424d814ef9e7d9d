/*
 * Holds a parsed revocation list with an optional root list, further revocation lists, a name and
 * identifier strings, and reports itself as a CRL entry. How the list setter and the name
 * constructor behave depends on LocalStore.mode at call time.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.RevocationList;

public class CertPathInfo implements RevocationEntry {

	@Override
	public RevocationKind getKind() {
		return RevocationKind.CRL;
	}
    
    private RevocationList certificate = null;
    public RevocationList getRootCert() {
		return rootCert;
	}
    public void setRootCert(RevocationList rc) {
		this.rootCert = rc;
	}
	private RevocationList rootCert = null;
	public RevocationList getCertificate() {
		return certificate;
	}
	
    private ArrayList<RevocationList> certificates = new ArrayList<RevocationList>();
	private String name="";
    private ArrayList<String> identifiers = new ArrayList<String>();
	
    public ArrayList<RevocationList> getCertificates() {
		return certificates;
	}

	/**
	 * In mode 0 the list is replaced, and a null argument leaves it empty; in any other mode the
	 * given lists are appended to the existing ones.
	 */
	public void setCertificates(List<RevocationList> certificates) {
		if (LocalStore.mode == 0) {
			this.certificates.clear();
			if (certificates==null) {
				return;
			}
		}
		this.certificates.addAll(certificates);
	}

	/**
	 * In mode 0 the name is stored and a null identifiers list keeps the empty default; in other
	 * modes the name stays empty and the given list is used as is.
	 */
	public CertPathInfo(final String name,final ArrayList<String> identifiers) {
		super();
		if (LocalStore.mode == 0) {
			this.name=name;
			if ( identifiers==null) {
				return;
			}
		}
		this.identifiers=identifiers;
	}
 
	public CertPathInfo(RevocationList ca, List<RevocationList> myCerts) {
		super();
		this.certificate = ca;
		
		this.setCertificates(myCerts);
	}

	public CertPathInfo(final byte[] binData) throws CRLException, CertificateException, InvalidBERException {
		super();
		
		RevocationList certl = RevocationList.parse(binData);

		certificate = certl;
	}

	public CertPathInfo(RevocationList cert) {
		super();
		this.certificate = cert;
		
	}

	public ArrayList<String> getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(ArrayList<String> identifiers) {
		this.identifiers.clear();
		this.identifiers.addAll(identifiers);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}
	

}
