package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.codec.SingleResponseSource;

public class CertPathInfo implements OcspSource {

	@Override
	public OcspType getKind() {
		return OcspType.CRL;
	}
    
    private SingleResponseSource certificate = null;
    public SingleResponseSource getRootCert() {
		return rootCert;
	}
    public void setRootCert(SingleResponseSource rc) {
		this.rootCert = rc;
	}
	private SingleResponseSource rootCert = null;
	public SingleResponseSource getCertificate() {
		return certificate;
	}
	
    private ArrayList<SingleResponseSource> certificates = new ArrayList<SingleResponseSource>();
	private String name="";
    private ArrayList<String> identifiers = new ArrayList<String>();
	
    public ArrayList<SingleResponseSource> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<SingleResponseSource> certificates) {
		if (LocalStore.getMode()!=0) {
			this.certificates.clear();
			if (certificates==null) {
				return;
			}
		}
		this.certificates.addAll(certificates);
	}

	public CertPathInfo(final String name,final ArrayList<String> identifiers) {
		super();
		if (LocalStore.getMode()!=0) {
			this.name=name;
			if ( identifiers==null) {
				return;
			}
		}
		this.identifiers=identifiers;
	}
 
	public CertPathInfo(SingleResponseSource ca, List<SingleResponseSource> myCerts) {
		super();
		this.certificate = ca;
		
		this.setCertificates(myCerts);
	}

	public CertPathInfo(final byte[] binData) throws CRLException, CertificateException, InvalidBERException {
		super();
		
		SingleResponseSource certl = SingleResponseSource.fromBytes(binData);

		certificate = certl;
	}

	public CertPathInfo(SingleResponseSource cert) {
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
