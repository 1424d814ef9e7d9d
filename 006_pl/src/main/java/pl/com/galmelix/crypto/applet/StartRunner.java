/*
 * Runs the start action for an applet on whatever thread executes this runnable, then reports
 * through CryptoApplet2.callJsFor and writes one outcome line to standard output. The message
 * texts come from the private strings array, which the static block fills when the class is
 * initialised, so they are ready before any instance can run.
 */
package pl.com.galmelix.crypto.applet;

/**
 * This is a runnable which executes the start action on the applet and reports its completion.
 */
class StartRunner implements Runnable {

    final CryptoAction handler;
    final CryptoApplet2 applet;

    /**
     * Creates instance of the class.
     *
     * @param applet the applet which executes the action.
     * @param handler the action to be executed.
     */
    StartRunner(CryptoApplet2 applet, CryptoAction handler) {
        this.applet = applet;
        this.handler = handler;
    }

	/**
     * Executes the action and report its completion
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        boolean completed = false;
        try {
            CryptoApplet2.executeActionFor(applet, handler);
            CryptoApplet2.callJsFor(applet, strings[3]);
            // completed is set only after both the action and the callJsFor call return, so an
            // exception from either one leads to the error log and the failure line.
            completed = true;
        } catch (Exception e) {
            CryptoApplet2.logJsErrorFor(applet, strings[0], e);
        } finally {
            // the successful run reports a different message than a failed one
            System.out.println(completed ? strings[2] : strings[1]);
        }
    }

    /**
     * Four message texts: index 3 goes to callJsFor on success, index 0 labels the logged error,
     * and indices 2 and 1 are the printed success and failure lines.
     */
    private final static String[] strings;
    static {
        String[] s = new String[4];
        int x = 0;
        String b = "";
        int p = -1;
        int xa = b.length();
        // Length of the first chunk; each later length is read from the character just after the
        // previous chunk.
        int xb = 14;
        outer:
        while (true) {
            p++;
            // A chunk spans p to p + xb - 1 and p is then moved past it; e.g. with p at 0 and xb
            // 14 it takes characters 0 to 13, and p then points at 14, the next length character.
            String c = b.substring(p, p + xb);
            int f = -1;
            while (true) {
                p += xb;
                char[] c2 = c.toCharArray();
                int l2 = c2.length;
                int i = 0;
                do {
                    int key;
                    // Each character is XORed with one of seven keys chosen by its position modulo
                    // 7, so characters 0, 7 and 14 of a chunk share a key.
                    switch (i % 7) {
                        case 0:
                            key = 31;
                            break;
                        case 1:
                            key = 123;
                            break;
                        case 2:
                            key = 83;
                            break;
                        case 3:
                            key = 103;
                            break;
                        case 4:
                            key = 110;
                            break;
                        case 5:
                            key = 80;
                            break;
                        default:
                            key = 27;
                            break;
                    }
                    c2[i] ^= key;
                    i++;
                } while (i < l2);
                String s3 = (new String(c2)).intern();
                // f is -1 while the first source is read and 0 for the second; when the first runs
                // out, the default branch resets b, p and xa and sets the second source's first
                // length to 39, and when the second runs out, break outer ends both loops.
                switch (f) {
                    case 0:
                        s[x++] = s3;
                        if (p < xa) {
                            xb = b.charAt(p);
                            break;
                        }
                        break outer;
                    default:
                        s[x++] = s3;
                        if (p < xa){
                            xb = b.charAt(p);
                            continue outer;
                        }
                        b = "";
                        p = -1;
                        xa = b.length();
                        xb = 39;
                        break;
                }
                p++;
                c = b.substring(p, p + xb);
                f = 0;
            }
        }
        strings = s;
    }
}
