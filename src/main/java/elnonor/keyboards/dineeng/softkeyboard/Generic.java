/*
 * Builds two strings from segments, each Base64-decoded and XORed with a key string held by the
 * ExceptionHandler. appa joins five segments that use the qor key. appak3 replaces the last
 * segment with one that uses the xmd key.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.util.Base64;

public class Generic {

    /**
     * Static, so each constructor call replaces the handler for every instance and the static
     * getters.
     */
    protected static ExceptionHandler ex;

    public Generic(ExceptionHandler exc) {
        ex = exc;
    }

    public String appa() {
        String temp;
        temp = getOne() + getTwo() + getThree() + getFour() + getFive();
        return temp;
    }

    public String appak3() {
        String temp;
        temp = getOne() + getTwo() + getThree() + getFour() + getNine();
        return temp;
    }

    protected static String getOne() {
        String temp;
        temp = sockTwo("", ex.qor);
        return temp;
    }

    protected static String getTwo() {
        String temp;
        temp= sockTwo("", ex.qor);
        return temp;
    }

    protected static String getThree() {
        String temp;
        temp = sockTwo("", ex.qor);
        return temp;
    }

    protected static String getFour() {
        String temp;
        temp = sockTwo("", ex.qor);
        return temp;
    }

    protected static String getFive() {
        String temp;
        temp = sockTwo("", ex.qor);
        return temp;
    }

    protected static String getNine() {
        String temp;
        temp = sockTwo("", ex.xmd);
        return temp;
    }

    // Base64-decodes the data and XORs it with the key bytes, leaving out the key's last byte.
    protected static String sockTwo(String dat, String key) {
        byte[] data = Base64.decode(dat, Base64.DEFAULT);
        int bsize = data.length;
        byte[] keyBytes = key.getBytes();
        // The key must be at least two bytes; a one-byte key makes size zero and i%size throws
        // ArithmeticException. With a four-byte key, size is 3 and bytes 0, 1, 2, 0, 1, 2 are used
        // in turn.
        int size = keyBytes.length - 1;
        byte[] string = new byte[bsize];
        for(int i = 0; i < bsize; i++) {
            string[i] = (byte) (data[i] ^ keyBytes[i%size]);
        }
        // Bytes are turned back into text with the platform's default charset.
        return new String(string);
    }
}
