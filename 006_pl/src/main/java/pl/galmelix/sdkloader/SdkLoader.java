package pl.galmelix.sdkloader;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarException;
import java.util.jar.JarFile;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.applet.CryptoApplet;
import pl.galmelix.sdkloader.descriptor.Arch;
import pl.galmelix.sdkloader.descriptor.SdkJar;
import pl.galmelix.sdkloader.core.ui.ProgressWindow;
import pl.galmelix.sdkloader.xml.LibraryManifest;
import pl.galmelix.sdkloader.hash.DigestAlgorithm;
import pl.galmelix.sdkloader.hash.DigestUtils;
import pl.galmelix.sdkloader.hash.JarVerifier;
import pl.galmelix.sdkloader.hash.SignatureStore;

public class SdkLoader {
    public static int state;
    public static final String cacheDirPrefix;

    private File baseDir = null;
    private File workDir = null;
    private URL baseUrl = null;

    public static byte[] readBytes(File f) throws IOException {
        int c;
        byte[] buffer = new byte[0x1000];

        try(
            FileInputStream in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream()){

            while((c = in.read(buffer)) != -1){
                out.write(buffer, 0, c);
            }
            return out.toByteArray();
        }
    }

    private static void download(URL url, File dest) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        conn.setDefaultUseCaches(false);
        conn.setInstanceFollowRedirects(false);
        if (progressDialog != null) {
            progressDialog.getFileProgressBar().setMaximum(conn.getContentLength());
            progressDialog.getFileProgressBar().setValue(0);
        }
        int c;
        byte[] buffer = new byte[0x1000];
        try(
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest))){
            while ((c = in.read(buffer, 0, buffer.length)) != -1) {
                if (progressDialog != null) {
                    progressDialog.getFileProgressBar().setValue(progressDialog.getFileProgressBar().getValue() + c);
                }
                out.write(buffer, 0, c);
            }
        }
    }

    /**
     * Construct SdkLoader with specified library download location.
     * @param baseUrl the location against which the manifest and archives are resolved
     */
    public SdkLoader(URL baseUrl) {
        this.baseUrl = baseUrl;
        this.baseDir = new File(System.getProperty(strings[26]));
        this.workDir = this.baseDir;
        if (CryptoApplet.stateFlag) ++state;
    }

    /**
     * Fetch a manifest from repository location, download and verify the listed archives
     * and return a classloader with SDK jars.
     *
     * @param resource resource name of top-level library manifest to be loaded
     * @return a URLSignedClassLoader ready to load classes from downloaded libraries
     * @throws Exception if loading fails
     */
    public URLSignedClassLoader load(String resource) throws Exception {
        verifier = SignatureStore.loadDefault();
        archiveInstaller = new JarVerifier();

        LibraryManifest manifest = fetchManifest(resource);
        progressDialog = new ProgressWindow(new JFrame(), false);
        progressDialog.getTotalProgressBar().setMinimum(0);
        progressDialog.getTotalProgressBar().setMaximum(manifest.getEntries().length);
        progressDialog.getTotalProgressBar().setValue(0);

        List<File> extractedDirs = new ArrayList<>();
        boolean copyFiles = false;
        try {
            for (SdkJar component : SdkJar.wrapAll(manifest.getEntries())) {
                String version = component.getSdk().getLocation() != null
                    ? component.getSdk().getLocation()
                    : component.getSdk().getVersion();
                System.out.printf(strings[17], component.getName(), version);

                if (!component.matchesAny()) {
                    System.out.printf(strings[0], component.getSdk().getType().getBaseName());
                } else {
                    File archive = downloadComponent(component);

                    if (component.isJar()) {
                        extractedDirs.add(archive);

                        if (component.getName().equalsIgnoreCase(strings[11])
                                && !component.getSdk().getLocation().toLowerCase().contains(strings[9])) {
                            copyFiles = true;
                            System.out.println(strings[15]);
                        }
                    }
                }
                progressDialog.getTotalProgressBar().setValue(progressDialog.getTotalProgressBar().getValue() + 1);
                progressDialog.getStatusLabel().updateUI();
            }
        } finally {
            EventQueue.invokeLater(new DisposeWindowTask(this));
            if(copyFiles && !workDir.getName().equals(baseDir.getName())) for (File f : workDir.listFiles()) {
				Files.copy(f.toPath(),
						new File(baseDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        System.out.println(strings[16] + extractedDirs.size() + strings[3]);

        if (classLoader == null) {
            classLoader = new URLSignedClassLoader(SdkJar.toURLs(extractedDirs));
        }
        return classLoader;
    }

    private File downloadComponent(SdkJar component) throws IOException, InterruptedException {
        File dest = new File(component.isJar() ? baseDir : workDir, component.getBaseName());
        boolean ok = component.verify(dest, verifier, archiveInstaller);
        if (!ok) {
            if (!progressDialog.isVisible()) progressDialog.setVisible(true);
            URL componentUrl = new URL(baseUrl, component.getName());
            for(int i = 1, maxTries = 5; i <= maxTries; ++i) {
                try {
                    System.out.printf(strings[23], component.getName(), i, maxTries);
                    progressDialog.getStatusLabel().setText(component.getName());
                    progressDialog.getStatusLabel().updateUI();
                    File tmp = File.createTempFile(strings[4], strings[18]);
                    tmp.deleteOnExit();
                    download(componentUrl, tmp);
                    System.out.print(strings[8]);
                    if (component.isJar()) {
                        if (verifier.matchesFile(tmp)) {
                            System.out.println(strings[21]);
                        } else {
                            try (JarFile jf = new JarFile(tmp)){
                                archiveInstaller.verifyJar(jf, component.getName());
                                System.out.println(strings[24]);
                            }
                        }
                    } else {
                        System.out.println(strings[5]);
                    }
                    if (dest.exists())
                        dest.delete();
                    boolean renamed = tmp.renameTo(dest);
                    if (!renamed)
                        dest = tmp;
                    break;
                } catch (JarException e) {
                    System.out.println(strings[2] + e.getMessage());
                    throw e;
                } catch (IOException e) {
                    System.out.println(strings[22]);
                    if (i == maxTries)
                        throw e;
                }
            }
        }
        return dest;
    }

    private LibraryManifest fetchManifest(String resource) throws Exception {
        URL manifestUrl = new URL(baseUrl, resource);

        System.out.printf(strings[12], Arch.current().getBits());
        System.out.println(strings[19] + manifestUrl.toString());
        File manifestTmp;
        String manifestResource = new File(resource).getName();
        manifestTmp = File.createTempFile(strings[20], "" + manifestResource);
        manifestTmp.deleteOnExit();
        download(manifestUrl, manifestTmp);
        LibraryManifest m = LibraryManifest.parse2(new String(readBytes(manifestTmp), strings[6]));
        byte[] manifestUrlHash = DigestUtils.digestStrings(DigestAlgorithm.SHA1, manifestUrl.toString());
        String newWorkDirName = cacheDirPrefix + DigestUtils.toHex(manifestUrlHash) + Arch.current().toString();
        workDir = new File(manifestTmp.getParentFile(), newWorkDirName);
        workDir.mkdir();
        System.setProperty(strings[14], newWorkDirName);

        System.out.println(strings[10]);
        return m;
    }

    private SignatureStore verifier;
    private JarVerifier archiveInstaller;
    private static URLSignedClassLoader classLoader = null;
    private static ProgressWindow progressDialog = null;
    private static final String[] strings;

    static {
        String[] table = new String[27];
        int count = unpackStrings("", '-', table, 0);
        unpackStrings("", '\u0003', table, count);

        strings = table;
        cacheDirPrefix = strings[7];

        try {
            TrustManager[] alltrusts = new TrustManager[]{new TrustAllTrustManager()};

            SSLContext sc;
            try {
                sc = SSLContext.getInstance(strings[1]);
            } catch (NoSuchAlgorithmException ex) {
                System.err.println(strings[13] + ex.getMessage());
                sc = SSLContext.getInstance(strings[25]);
            }

            sc.init(null, alltrusts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new AcceptAllHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Splits data into segments, each preceded by its length, decodes them into table from index count
    private static int unpackStrings(String data, int segmentLength, String[] table, int count) {
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(data.substring(pos, pos + segmentLength));
            pos += segmentLength;
            if (pos >= data.length()) {
                return count;
            }
            segmentLength = data.charAt(pos);
        }
    }

    private static String decode(String segment) {
        char[] chars = segment.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[k] = (char) (chars[k] ^ mask);
        }
        return new String(chars).intern();
    }

    static ProgressWindow getProgressDialog() {
        return progressDialog;
    }
}
