package stubs.tsa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the time-stamping authority the SDK's settings name (TimeStamping/Host): an
 * RFC 3161 server over HTTP on this machine. Each POSTed TimeStampReq (application/timestamp-query)
 * gets a real TimeStampResp, signed with BouncyCastle by a TSA key and certificate made at start.
 * Usage: java stubs.tsa.TimeStampServer [PORT] (default 8318).
 */
public class TimeStampServer {

	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.2.3.4.1");

	private final TimeStampResponseGenerator generator;

	private final AtomicLong serial = new AtomicLong();

	public TimeStampServer() throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair pair = keys.generateKeyPair();
		X500Name name = new X500Name("CN=Stand-in TSA");
		// The key and self-signed certificate are made anew at each start, unlike a real TSA,
		// whose certificate lasts across restarts.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 365L * 86400000L), name, pair.getPublic());
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
		DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(
				new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1));
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pair.getPrivate(), certificate), sha1, POLICY);
		tokens.addCertificates(new JcaCertStore(java.util.Collections.singletonList(certificate)));
		generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
	}

	/** The DER TimeStampResp for a DER TimeStampReq. */
	public byte[] respond(byte[] request) throws Exception {
		TimeStampRequest parsed = new TimeStampRequest(request);
		// Serials restart from 1 at each start.
		TimeStampResponse response = generator.generate(parsed, BigInteger.valueOf(serial.incrementAndGet()), new Date());
		return response.getEncoded();
	}

	public static void main(String[] args) throws Exception {
		TimeStampServer tsa = new TimeStampServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8318), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			int status = 200;
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				answer = tsa.respond(body.toByteArray());
			} catch (Exception e) {
				answer = String.valueOf(e.getMessage()).getBytes("UTF-8");
				status = 400;
			}
			exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/timestamp-reply" : "text/plain");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}
}
