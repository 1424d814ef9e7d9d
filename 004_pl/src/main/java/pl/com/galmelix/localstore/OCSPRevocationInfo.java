/*
 * Holds revocation data of the OCSP kind: either a service address to query, or a decoded response
 * envelope from which the production time and the earliest next-update time are taken.
 * setOcspResponse does that extraction and both response constructors go through it, while the
 * responder id and the nonce are filled only by their setters. certVerified can be raised only
 * inside setOcspResponse. downloadOCSP is a plain flag kept for callers.
 */
package pl.com.galmelix.localstore;

import java.io.ByteArrayInputStream;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.cert.CertChainRecord;
import pl.com.galmelix.asn1.cert.CodeEnum;
import pl.com.galmelix.asn1.cert.Envelope;
import pl.com.galmelix.asn1.cert.ValuePair;

public class OCSPRevocationInfo implements RevocationInformation {

	private Envelope ocspResponse;
	private boolean downloadOCSP = false;
	private String serviceAddress;

	private Name responderIdName = null;
	private OCTET_STRING responderIdByKey = null;
	private GeneralizedTime producedAt;
	/**
	 * Earliest nextUpdate across the single responses read so far; it is not reset between calls,
	 * so a later envelope can only lower it.
	 */
	private GeneralizedTime minNextUpdate;
	private byte[] nonce = null;

	private boolean certVerified = false;

	public byte[] getNonce() {
		return nonce;
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	public GeneralizedTime getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(GeneralizedTime producedAt) {
		this.producedAt = producedAt;
	}

	public GeneralizedTime getMinNextUpdate() {
		return minNextUpdate;
	}

	public void setMinNextUpdate(GeneralizedTime minNextUpdate) {
		this.minNextUpdate = minNextUpdate;
	}

	public Name getResponderIdName() {
		return responderIdName;
	}

	public OCTET_STRING getResponderIdByKey() {
		return responderIdByKey;
	}

	public void setResponderIdName(Name responderIdName) {
		this.responderIdName = responderIdName;
	}

	public void setResponderIdByKey(OCTET_STRING responderIdByKey) {
		this.responderIdByKey = responderIdByKey;
	}

	public boolean isCertVerified() {
		return certVerified;
	}

	/**
	 * Private so that only setOcspResponse can mark the response as verified.
	 */
	private void setCertVerified(boolean certVerified) {
		this.certVerified = certVerified;
	}

	public Envelope getOcspResponse() {
		return ocspResponse;
	}

	public void setOcspResponse(Envelope ocspResponse) {

		// wyciągnięcie producedAt i minNextUpdate
		this.ocspResponse = ocspResponse;
		String[] modes = LocalStore.getModes();

		if (modes != null) {

			// A status other than CodeEnum.ZERO ends the call before certVerified is set and
			// before any times are read.
			if (this.ocspResponse.getStatus().getValue() != CodeEnum.ZERO.getValue()) {
				return;
			}
			setCertVerified(true);
		}
		try {
			ValuePair valuePair = this.ocspResponse.getValuePair();
			if (valuePair == null) {
				return;
			}
			// Only a pair whose first part equals ValuePair.SECOND carries the record decoded
			// below; any other pair leaves producedAt and minNextUpdate untouched.
			if (!ValuePair.SECOND.equals(valuePair.getFirstPart())) {
				return;
			}

			ByteArrayInputStream oin = new ByteArrayInputStream(valuePair.getSecondPart().toByteArray());
			CertChainRecord rozkodowane = (CertChainRecord) ASN1Util.decode(CertChainRecord.getDecoder(), oin);

			setProducedAt(rozkodowane.getIssuer().getProducedAt());
			for (int i = 0; i < rozkodowane.getIssuer().getResponseCount(); i++) {
				GeneralizedTime d = rozkodowane.getIssuer().getResponse(i).getNextUpdate();
				if (modes == null) {
					return;
				}
				// Keeps the earlier of the two times, e.g. nextUpdate values of 10:00 and then
				// 09:00 leave minNextUpdate at 09:00.
				if (minNextUpdate == null || d.toDate().before(minNextUpdate.toDate())) {
					minNextUpdate = d;
				}
			}
		} catch (Exception e) {
			// Decoding and cast failures are printed and swallowed, so fields set before the
			// failure keep their values and the caller sees no error.
			e.printStackTrace();
		}

	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public OCSPRevocationInfo(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * Invalid BER in the bytes propagates as InvalidBERException before setOcspResponse runs.
	 */
	public OCSPRevocationInfo(byte[] ocspResponse) throws InvalidBERException {
		setOcspResponse((Envelope) ASN1Util.decode(Envelope.getDecoder(), ocspResponse));
	}

	public OCSPRevocationInfo(Envelope ocspResponse) {
		setOcspResponse(ocspResponse);
	}

	@Override
	public Flags getRevocationType() {
		return Flags.OCSP;
	}

	public boolean isDownloadOCSP() {
		return this.downloadOCSP;
	}

	public void setDownloadOCSP(boolean downloadOCSP) {
		this.downloadOCSP = downloadOCSP;
	}

}
