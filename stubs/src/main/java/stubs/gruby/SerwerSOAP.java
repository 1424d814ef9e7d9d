package stubs.gruby;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the fund's SOAP server that the thick client (040_gruby) talks to, for runs and
 * tests on this machine. It does the work the client's requests ask for:
 * <ul>
 * <li>{@code logujPracodawce}: finds the employer's certificate {@code pracodawcy/<login>.cer} in
 * the data folder, checks that {@code sn} is its serial and that {@code haslo} (hex) is the
 * employer's signature of {@code sn}, and hands out a ticket ({@code bilet});</li>
 * <li>{@code wyslijWniosek}: checks the ticket, verifies each "PX" signature (enveloping XML-DSig
 * made with the employer's key), and stores the document under {@code odebrane/<login>/};</li>
 * <li>{@code dajSlowniki}: the newest version of each dictionary in {@code slowniki/};</li>
 * <li>GET {@code /_gruby/wersja.txt}: the server's client version ({@code wersja.txt}).</li>
 * </ul>
 * Start: {@code java -cp ... stubs.gruby.SerwerSOAP <port> <data folder>}; the client's
 * {@code parametry.xml} names {@code http://localhost:<port>/soap} as {@code serwer} and
 * {@code http://localhost:<port>/_gruby/} as {@code adresURL}.
 */
public class SerwerSOAP {

	private final File dane;
	private final Map<String, String> bilety = new ConcurrentHashMap<String, String>();
	private HttpServer serwer;

	public SerwerSOAP(File dane) {
		this.dane = dane;
	}

	public static void main(String[] args) throws Exception {
		new SerwerSOAP(new File(args[1])).start(Integer.parseInt(args[0]));
	}

	public void start(int port) throws IOException {
		serwer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		serwer.createContext("/soap", this::soap);
		serwer.createContext("/", this::strona);
		serwer.start();
	}

	public int port() {
		return serwer.getAddress().getPort();
	}

	public void stop() {
		serwer.stop(0);
	}

	private void strona(HttpExchange ex) throws IOException {
		String sciezka = ex.getRequestURI().getPath();
		if (sciezka.endsWith("/wersja.txt")) {
			File f = new File(dane, "wersja.txt");
			odpowiedz(ex, 200, f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "0.0");
		} else {
			odpowiedz(ex, 200, "<html><body>serwer</body></html>");
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		try {
			Document koperta = parsuj(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Element body = (Element) koperta.getElementsByTagNameNS("*", "Body").item(0);
			Element metoda = pierwszyElement(body);
			Element arg = pierwszyElement(metoda);
			String pytanie = arg == null ? null : arg.getTextContent();
			String wynik;
			switch (metoda.getLocalName()) {
			case "logujPracodawce":
				wynik = logujPracodawce(parsuj(pytanie).getDocumentElement());
				break;
			case "wyslijWniosek":
				wynik = wyslijWniosek(parsuj(pytanie).getDocumentElement());
				break;
			case "dajSlowniki":
				wynik = dajSlowniki();
				break;
			default:
				wynik = blad(1, "Nieznana metoda " + metoda.getLocalName());
			}
			odpowiedz(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<ns1:" + metoda.getLocalName() + "Response xmlns:ns1=\"http://soapinterop.org/\">"
					+ "<" + metoda.getLocalName() + "Return>" + escape(wynik) + "</" + metoda.getLocalName() + "Return>"
					+ "</ns1:" + metoda.getLocalName() + "Response></soapenv:Body></soapenv:Envelope>");
		} catch (Exception e) {
			e.printStackTrace();
			odpowiedz(ex, 500, "<?xml version=\"1.0\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
		}
	}

	String logujPracodawce(Element pytanie) throws Exception {
		String login = pytanie.getAttribute("login");
		File plikCert = new File(new File(dane, "pracodawcy"), login + ".cer");
		if (login.isEmpty() || login.contains("/") || !plikCert.exists()) {
			return blad(10, "Nieznany login " + login);
		}
		X509Certificate cert;
		try (InputStream is = Files.newInputStream(plikCert.toPath())) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
		}
		if (!cert.getSerialNumber().equals(new BigInteger(pytanie.getAttribute("sn"), 16))) {
			return blad(11, "Certyfikat o numerze " + pytanie.getAttribute("sn") + " nie należy do pracodawcy " + login);
		}
		Signature podpis = Signature.getInstance(cert.getSigAlgName());
		podpis.initVerify(cert.getPublicKey());
		podpis.update(pytanie.getAttribute("sn").getBytes(StandardCharsets.UTF_8));
		if (!podpis.verify(hex(pytanie.getAttribute("haslo")))) {
			return blad(12, "Niepoprawny podpis numeru certyfikatu");
		}
		String bilet = UUID.randomUUID().toString();
		bilety.put(bilet, login);
		String id = String.valueOf(Math.abs(login.hashCode()));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><odpowiedz><dane><pracodawca bilet=\"" + bilet
				+ "\" idPracodawcy=\"" + id + "\" idOddzialu=\"1\" dataSerwera=\""
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "\"/></dane><bledy><blad kodBledu=\"0\" opisBledu=\"\"/></bledy></odpowiedz>";
	}

	String wyslijWniosek(Element pytanie) throws Exception {
		String login = bilety.get(pytanie.getAttribute("bilet"));
		if (login == null || !login.equals(pytanie.getAttribute("login"))) {
			return blad(20, "Niewazny bilet - zaloguj sie ponownie");
		}
		NodeList podpisy = pytanie.getElementsByTagName("podpis");
		for (int i = 0; i < podpisy.getLength(); i++) {
			Element p = (Element) podpisy.item(i);
			if ("PX".equals(p.getAttribute("typPodpisu")) && !sprawdzPodpisPX(p.getAttribute("podpis"), login)) {
				return blad(21, "Niepoprawny podpis dokumentu");
			}
		}
		Element dokument = (Element) pytanie.getElementsByTagName("dokument").item(0);
		if (dokument == null) {
			return blad(22, "Brak dokumentu w pytaniu");
		}
		File katalog = new File(new File(dane, "odebrane"), login);
		katalog.mkdirs();
		String id = dokument.getAttribute("idDokumentuTemp");
		if (id.isEmpty() || !id.matches("[A-Za-z0-9_.-]+")) {
			id = UUID.randomUUID().toString();
		}
		Files.write(new File(katalog, dokument.getAttribute("idTypu") + "_" + id + ".xml").toPath(),
				tekst(pytanie).getBytes(StandardCharsets.UTF_8));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><odpowiedz kodPowrotu=\"0\"><bledy><blad kodBledu=\"0\" opisBledu=\"\"/></bledy></odpowiedz>";
	}

	/** "PX": Base64 (spaces for line breaks) of an enveloping XML-DSig signed with the employer's certificate. */
	private boolean sprawdzPodpisPX(String podpis, String login) throws Exception {
		if (podpis.isEmpty()) {
			return false;
		}
		Document doc = parsuj(new String(Base64.getMimeDecoder().decode(podpis.replace(' ', '\n')), StandardCharsets.UTF_8));
		NodeList sygnatury = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (sygnatury.getLength() == 0) {
			return false;
		}
		NodeList certyfikaty = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
		if (certyfikaty.getLength() == 0) {
			return false;
		}
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(Base64.getMimeDecoder().decode(certyfikaty.item(0).getTextContent())));
		File zarejestrowany = new File(new File(dane, "pracodawcy"), login + ".cer");
		if (cert == null || !zarejestrowany.exists() || !cert.equals(CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(zarejestrowany.toPath()))))) {
			return false;
		}
		DOMValidateContext kontekst = new DOMValidateContext(cert.getPublicKey(), sygnatury.item(0));
		NodeList obiekty = doc.getElementsByTagNameNS("*", "Object");
		for (int i = 0; i < obiekty.getLength(); i++) {
			kontekst.setIdAttributeNS((Element) obiekty.item(i), null, "Id");
		}
		// the client signs with RSA-SHA1, which the JDK's secure validation refuses
		kontekst.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(kontekst).validate(kontekst);
	}

	String dajSlowniki() throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><odpowiedz><dane>");
		File[] pliki = new File(dane, "slowniki").listFiles((d, n) -> n.endsWith(".xml"));
		if (pliki != null) {
			for (File f : pliki) {
				Element slownik = parsuj(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getDocumentElement();
				NodeList wersje = slownik.getElementsByTagName("wersja");
				Element najnowsza = null;
				for (int i = 0; i < wersje.getLength(); i++) {
					Element w = (Element) wersje.item(i);
					if (najnowsza == null || Double.parseDouble(w.getAttribute("nrWersji")) > Double.parseDouble(najnowsza.getAttribute("nrWersji"))) {
						najnowsza = w;
					}
				}
				if (najnowsza == null) {
					continue;
				}
				sb.append("<slownik nazwa=\"").append(slownik.getAttribute("nazwa")).append("\" wersja=\"")
						.append(najnowsza.getAttribute("nrWersji")).append("\">");
				for (Node n = najnowsza.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						sb.append(tekst((Element) n));
					}
				}
				sb.append("</slownik>");
			}
		}
		return sb.append("</dane><bledy><blad kodBledu=\"0\" opisBledu=\"\"/></bledy></odpowiedz>").toString();
	}

	private static String blad(int kod, String opis) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><odpowiedz><bledy><blad kodBledu=\"" + kod + "\" opisBledu=\""
				+ escape(opis) + "\"/></bledy></odpowiedz>";
	}

	private static Document parsuj(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static Element pierwszyElement(Node rodzic) {
		for (Node n = rodzic.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String tekst(Element e) throws Exception {
		StringWriter sw = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(e), new StreamResult(sw));
		return sw.toString();
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void odpowiedz(HttpExchange ex, int kod, String tresc) throws IOException {
		byte[] b = tresc.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(kod, -1);
		} else {
			ex.sendResponseHeaders(kod, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		}
		ex.close();
	}
}
