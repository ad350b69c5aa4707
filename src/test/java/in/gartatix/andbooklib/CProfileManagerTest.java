/*
 * Checks the profile manager's derived identifiers under Robolectric. The device ID is expected to
 * be the MD5 of the stored secure Android ID with a fixed suffix appended. Each app hash is
 * expected to be the MD5 of that device ID joined with its matching random GUID, so each GUID is
 * reset before the hash built from it.
 */
package in.gartatix.andbooklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import in.gartatix.cryptography.CHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CProfileManagerTest {
	@Test
	public void hashesDeviceIdAndStoredTimes() {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		CProfileManager cpm = new CProfileManager(ctx);
		String deviceId = CHasher.GetMD5Hash("a1b2c3123456789");
		assertEquals(deviceId, cpm.ReadUniqueDeviceID());

		cpm.ResetRandGuid2();
		assertNotEquals("0", cpm.GetRandGuid2());
		cpm.ResetAppHash();
		assertEquals(CHasher.GetMD5Hash(deviceId + cpm.GetRandGuid2()), cpm.GetAppHash());

		cpm.ResetRandGuid3("QUI105");
		cpm.ResetAppHash3("QUI105");
		assertEquals(CHasher.GetMD5Hash(deviceId + cpm.GetRandGuid3("QUI105")), cpm.GetAppHash3("QUI105"));
		// A name whose GUID and hash were never reset yields the library's null hash.
		assertEquals(CHasher.NULLHASH, cpm.GetAppHash3("OTHER"));
	}
}
