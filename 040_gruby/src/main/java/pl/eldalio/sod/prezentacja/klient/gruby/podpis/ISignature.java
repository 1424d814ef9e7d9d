/*
 * Signs a string with key material obtained from a KeyStoreHelper.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.podpis;

interface ISignature
{
    String sign(KeyStoreHelper helper, String stringToSign) throws Exception;
}
