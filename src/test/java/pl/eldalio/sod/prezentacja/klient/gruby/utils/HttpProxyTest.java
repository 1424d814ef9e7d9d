package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings: the proxy chosen in "Zaawansowane" (none or manual) is the one each connection uses. */
class HttpProxyTest {

	@TempDir
	File katalog;

	@Test
	void recznyProxyDlaHttpIHttpsAlboBezProxy() throws Exception {
		// Manual proxy, with one server for every protocol, so an https URL gets it too.
		KatalogBazowyTestowy.utworz(katalog, "http://localhost:1/soap", "bezProxy", "N", "wykrywajAutomatycznie", "N",
				"reczne", "T", "serwerProxy", "proxy.lokalny", "portProxy", "3128", "tenSamSerwerProxy", "T");
		Proxy proxy = HttpProxy.getProxy(new URL("https://serwer.example/soap"));
		assertEquals(Proxy.Type.HTTP, proxy.type());
		assertEquals("proxy.lokalny", ((InetSocketAddress) proxy.address()).getHostString());
		assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());

		DaneGlobalne.parametryKonf.ustawParametr("bezProxy", "T");
		// Reloaded so the changed parameter is applied.
		HttpProxy.reload();
		assertEquals(Proxy.NO_PROXY, HttpProxy.getProxy(new URL("http://serwer.example/soap")));
	}
}
