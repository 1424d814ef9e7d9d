/*
 * Opens a JKS keystore file and, for one alias, keeps its X.509 certificate and private key.
 * Callers then read both through the getters. Loading happens entirely in the constructor, so a
 * failure is thrown from there.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

class KeyStoreHelper
{
    private PrivateKey   privateKey;

    private X509Certificate signerCertificate;

    public KeyStoreHelper(String password, String keyStoreLocation, String astrAlias)
            throws Exception
    {
        loadKeyStore(password, keyStoreLocation, astrAlias);
    }

    private void loadKeyStore(String password, String keyStoreLocation, String astrAlias)
            throws Exception
    {


        String kst = "JKS";
        KeyStore ks = KeyStore.getInstance(kst); // JKS = Java Keystore

        // The store is opened with an empty store password. The supplied password is used only to
        // unlock the key entry below.
        ks.load(new FileInputStream(keyStoreLocation), new char[0]);



        // load the certificate and private key for the alias

        signerCertificate = (X509Certificate) ks.getCertificate(astrAlias);
        // KeyStore returns null for an alias that is not present, so both fields can end up null
        // without an exception.
        privateKey = (PrivateKey) ks.getKey(astrAlias, password.toCharArray());
    }

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public X509Certificate getSignerCertificate()
    {
        return signerCertificate;
    }
}
