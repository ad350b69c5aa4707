package in.gartatix.cryptography;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CHasherTest {
	@Test
	public void hashesTokensAndEncodings() {
		// Hashes come back as 32 upper-case hex characters.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", CHasher.GetMD5Hash("abc"));
		// groups FFFF=60, 0000, 1111, 2222, 3333, 4444, 5555, 9999=36, each mod 9; the 33rd char is past the cap
		assertEquals("60483720", CHasher.Tokenize("FFFF00001111222233334444555599999"));
		// Tokenize(MD5("abc")) is 14337274: each digit becomes a letter from A
		assertEquals("BEDDHCHE", CHasher.EncodeToken("abc"));
	}
}
