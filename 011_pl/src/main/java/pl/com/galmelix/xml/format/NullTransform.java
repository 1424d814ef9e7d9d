/*
 * A transform that produces nothing: both overloads ignore their arguments and return null.
 */
package pl.com.galmelix.xml.format;

public class NullTransform extends Transform2 {

    @Override
    public byte[] transform(String src, String data) {
        return null;
    }
    
    @Override
    public byte[] transform(String src, String signature, String data) {
        return null;
    }
}
