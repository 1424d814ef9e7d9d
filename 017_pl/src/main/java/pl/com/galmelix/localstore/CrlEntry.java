/*
 * Represents CRL-kind revocation data: one main RevocationList, a list of further lists, an
 * optional responder list, a name and a list of string attributes. It can be built from a name and
 * attributes (as CertificateRecord.fromXml does), from raw CRL bytes parsed by
 * RevocationList.parse, or from lists that are already parsed.
 */
package pl.com.galmelix.localstore;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.RevocationList;

public class CrlEntry implements RevocationEntry {

	private RevocationList certificate = null;
	private RevocationList responder = null;
	
	private String name = "";

	private ArrayList<String> attributes = new ArrayList<String>();
	private ArrayList<RevocationList> certificates = new ArrayList<RevocationList>();
	
	public RevocationList getResponder()
	{
		return responder;
	}

	public void setResponder(RevocationList responder)
	{
		this.responder = responder;
	}

	public RevocationList getCertificate() {
		return certificate;
	}

	public ArrayList<RevocationList> getCertificates() {
		return certificates;
	}

	/**
	 * In mode 0 the held list is cleared first, so the call replaces its contents, and null leaves
	 * it empty. In other modes the items are appended.
	 */
	public void setCertificates(List<RevocationList> certificates) 
	{
		if (LocalStore.mode == 0)
		{
			ArrayList<RevocationList> result = this.certificates;

			result.clear();

			if (certificates == null)
			{
				return;
			}			
		}
			
		
		this.certificates.addAll(certificates);
		
	}

	/**
	 * Keeps the caller's list object itself, so later setAttributes calls modify that same list.
	 */
	public CrlEntry(String name, ArrayList<String> attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public CrlEntry(RevocationList certificate, List<RevocationList> certificates) {

		this.certificate = certificate;
		// The certificates field is already initialised when the constructor body runs, so
		// setCertificates has a list to fill.
		this.setCertificates(certificates);

	}

	public CrlEntry(byte[] data) throws CRLException, CertificateException, InvalidBERException {

		this.certificate = RevocationList.parse(data);
	}

	public CrlEntry(RevocationList base)
	{
		certificate = base;
	}

	public ArrayList<String> getAttributes()
	{
		return attributes;
	}

	/**
	 * Copies the items into the list already held instead of replacing the reference.
	 */
	public void setAttributes(ArrayList<String> attributes)
	{
		this.attributes.clear();
		this.attributes.addAll(attributes);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public RevocationKind getKind() 
	{

		return RevocationKind.CRL;
	}

}
