/*
 * Hashes a string with MD5, shrinks the 32-digit hex digest to eight digits, and turns those
 * digits into letters. EncodeToken chains GetMD5Hash, then Tokenize, then a digit-to-letter map. A
 * failed digest gives NULLHASH, which becomes "00000000" and then "AAAAAAAA".
 */
package in.gartatix.cryptography;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CHasher {

    public static final String NULLHASH = "00000000000000000000000000000000";
    private static final int HASHLENGTH = 16;

    public static boolean isPhoneRooted() {
        return false;
    }

    // Takes in string, and returns its MD5 hash as uppercase hex (NULLHASH on failure).
    public static String GetMD5Hash(String strIn) {
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return NULLHASH;
        }

        byte[] x;
        try {
            x = m.digest(strIn.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return NULLHASH;
        }

        String s = NULLHASH;
        StringBuilder sb = new StringBuilder();
        // MD5 digests are 16 bytes, so this yields 32 hex characters.
        for (int i = 0; i < HASHLENGTH; i++)
            sb.append(String.format("%02X", x[i]));

        s = sb.toString();
        return s;
    }

    // sums each group of four hex digits and returns eight digits like 56374261
    public static String Tokenize(String strIn) {
        int x[] = new int[8];
        int n;
        int j;

        // Only the first 32 characters count. A shorter input leaves the later groups at zero.
        int iLen = Math.min(strIn.length(), 32);

        j = -1;
        for (int i = 0; i < iLen; i++) {
            // Every fourth character starts a new group, so characters 0–3 go to x[0], 4–7 to
            // x[1], and so on.
            if (i % 4 == 0)
                j++;

            try {
                n = Integer.valueOf(String.valueOf(strIn.charAt(i)), 16);
            } catch (Exception e) {
                n = Integer.valueOf(String.valueOf(strIn.charAt(i))) % 9;
            }

            x[j] += n;
        }

        StringBuilder sb = new StringBuilder();
        // Each group sum becomes one digit, for example "1234" gives 1+2+3+4=10 and 10%9=1.
        for (j = 0; j < x.length; j++)
            sb.append(x[j] % 9);

        return sb.toString();
    }

    // returns eight letters from A to I, like FGDHECGB
    // cannot be de-serialized
    public static String EncodeToken(String strToken) {
        String s = GetMD5Hash(strToken);
        s = Tokenize(s);
        StringBuilder sb = new StringBuilder();
        // Each digit d from 0 to 8 becomes the letter 'A'+d, so 5 gives 'F'.
        for (int i = 0; i < s.length(); i++)
            sb.append((char) (Integer.valueOf(String.valueOf(s.charAt(i)), 16) % 26 + 65));

        return sb.toString();
    }

}
