/*
 * Holds one static flag. b() reads it, c() returns its negation and b(boolean) sets it. The
 * remaining methods have empty bodies.
 */
package org.mozilla.jss.util;

public class f
{
    public static void b(boolean enable) {
             b = enable;
         }

    public static boolean b() {
            return b;
        }

    public static boolean c() {
            return ! b();
        }

    public static void a(String s){
    }

    public static void b(String s){
    }

    public static void a(){
    }

    public static void a(boolean z, String s) {
    }

    public static void a(boolean z) {
    }

    private static boolean b;
    static {
        // The flag starts false, so this call is skipped.
        if ( ! c() ) {
                    b(true);
                }
    }
}
