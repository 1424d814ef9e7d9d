package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.d.c.l;

import pl.com.galmelix.asn1.Archive;
import pl.com.galmelix.asn1.AttributeValue;
import pl.com.galmelix.asn1.CertificateEntry;
import pl.com.galmelix.asn1.Status;

public class OcspInfo implements RevocationEntry {
	private String url;

	private CertificateEntry response;

	private boolean parsed = false;

	private boolean needsRefresh = false;

	private l certId = null;

	private V responseData = null;
	private an producedAt;
	private an latestUpdate;
	private byte[] rawData = null;

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public an getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(an producedAt) {
		this.producedAt = producedAt;
	}

	public an getLatestUpdate() {
		return latestUpdate;
	}

	public void setLatestUpdate(an latestUpdate) {
		this.latestUpdate = latestUpdate;
	}

	public l getCertId() {
		return certId;
	}

	public V getResponseData() {
		return responseData;
	}

	public void setCertId(l certId) {
		this.certId = certId;
	}

	public void setResponseData(V responseData) {
		this.responseData = responseData;
	}

	public boolean isParsed() {
		return parsed;
	}

	private void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public CertificateEntry getResponse() {
		return response;
	}

	public void setResponse(CertificateEntry response) {
		this.response = response;
		if ((LocalStore.getGuard() != null && this.response
				.getStatus().getValue() != Status.zero.getValue()))
			return;
		setParsed(true);
		try {
			AttributeValue attr = response.getAttributeValue();
			if ((attr != null
					&& AttributeValue.valueType.equals(attr.getNameType()))) {
				ByteArrayInputStream bais = new ByteArrayInputStream(attr
						.getValueType().a_4());
				Archive archive = (Archive) i.a(Archive.getTemplate(), bais);

				setProducedAt(archive.getHeader().getProducedAt());

				for (int i = 0; (LocalStore.getGuard() != null && i < archive
						.getHeader().getResponseCount()); i++) {
					an producedAt = archive.getHeader()
							.getResponse(i).getNextUpdate();
					if ((LocalStore.getGuard() != null
							&& this.latestUpdate == null)
							|| (LocalStore.getGuard() != null && producedAt
									.a_4().before(this.latestUpdate.a_4())))
						this.latestUpdate = producedAt;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	public OcspInfo(String url) {
		this.url = url;
	}

	public OcspInfo(byte[] encoded) throws InvalidBERException {
		setResponse((CertificateEntry) i.a(CertificateEntry
				.getTemplate(), encoded));
	}

	public OcspInfo(CertificateEntry response) {
		setResponse(response);
	}

	@Override
	public RevocationEntryType getType() {
		return RevocationEntryType.OCSP;
	}

	public boolean isNeedsRefresh() {
		return needsRefresh;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}
}
