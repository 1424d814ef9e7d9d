package pl.com.galmelix.crypto.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import netscape.javascript.JSObject;

/**
 * The browser's part for the applet {@link CryptoApplet2}: serves a local SDK folder (its manifest,
 * jars and native files) over HTTP on this machine, gives the applet the page's parameters
 * ({@code name=value} arguments) and window, then calls init, start, the methods a page calls,
 * stop and destroy.
 *
 * <pre>mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=pl.com.galmelix.crypto.applet.BrowserHost -Dexec.args="SDK_FOLDER [name=value...]"</pre>
 */
public class BrowserHost implements AppletStub, AppletContext, Supplier<JSObject> {

    private final URL page;
    private final Map<String, String> parameters;

    /** The page's window: JavaScript calls from the applet are printed. */
    private final JSObject window = new JSObject() {
        // Every call returns null, so the applet never gets a result from the page.
        public Object call(String name, Object... args) {
            System.out.println("page: " + name + java.util.Arrays.toString(args));
            return null;
        }
        public Object eval(String s) { return null; }
        public Object getMember(String name) { return null; }
        public void setMember(String name, Object value) { }
        public void removeMember(String name) { }
        public Object getSlot(int index) { return null; }
        public void setSlot(int index, Object value) { }
    };

    BrowserHost(URL page, Map<String, String> parameters) {
        this.page = page;
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception {
        // Without arguments an empty temporary folder is served, so every request gets a 404.
        File sdk = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("sdk").toFile();
        Map<String, String> parameters = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            // Each argument is split at its first '=', so a value may contain '='. An argument
            // with no '=' makes substring throw.
            parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        // Port 0 takes any free port, and a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(sdk, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body; it covers both 404 answers and empty files. A length
            // of 0 would mean chunked.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            URL page = new URL("http://localhost:" + server.getAddress().getPort() + "/index.html");
            CryptoApplet2 applet = new CryptoApplet2();
            // The stub is set before init, so getParameter and getDocumentBase already work during
            // init.
            applet.setStub(new BrowserHost(page, parameters));
            applet.init();
            applet.start();
            System.out.println("platform: " + AppletSupport.getSdkInfo());
            System.out.println("certificates: " + java.util.Arrays.toString(applet.listCertificates()));
            // The applet is given the file URI of the folder's index.html, not the HTTP page.
            System.out.println("encoded: " + applet.encodeBase64(new File(sdk, "index.html").toURI().toString()));
            applet.stop();
            applet.destroy();
        } finally {
            // The server stops with no delay, even when the applet throws.
            server.stop(0);
        }
    }

    public JSObject get() { return window; }
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    /**
     * The code base is the page URL itself.
     */
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
