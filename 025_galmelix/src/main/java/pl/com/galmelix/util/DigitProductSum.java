package pl.com.galmelix.util;

public class DigitProductSum {

    public static int sumDigitProducts(String a, String b) {
        int flag = Guard.primaryFlag();

        int c = 0;

        // without the flag the first position is read before the bounds check
        boolean check = flag != 0;

        int d;
        for (int i = 0; ; ++i) {
            if (check && i >= b.length()) {
                if (flag != 0) {
                    return c;
                }
                d = c;
            } else {
                d = Integer.parseInt(a.substring(i, i + 1));
            }
            c += d * Integer.parseInt(b.substring(i, i + 1));
            check = true;
        }
    }

}
