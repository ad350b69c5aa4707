/*
 * Stores per-install licensing and profile values in a private SharedPreferences file and derives
 * device-bound hashes from them. Every setter writes through commit(), so the value is on disk
 * before the call returns. The app hashes are built from the stored timestamps. ResetRandGuid2
 * must run before ResetAppHash, and ResetRandGuid3 before ResetAppHash3 for the same package;
 * otherwise the hash is built from the "0" default. A package's key is stored under the package
 * string itself, and that package's timestamp and hash use the "R3" and "H3" suffixes.
 */
package in.gartatix.andbooklib;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import in.gartatix.cryptography.CHasher;

import java.util.Calendar;

public class CProfileManager {
	private static final String PREFNAME = "andvid";
	private Context m_ctxt;
	private SharedPreferences m_sp;
	public static final String ANDMARK = "@_";

	private final String USERID 	= "UserID";
	private final String RANDGUID 	= "RandGUID";
	private final String RANDGUID2 	= "RandGUID2";
	private final String VIEWSUCCESS= "ViewSuccess";
	private final String APPHASH	= "AppHash";
	public CProfileManager(Context ctx){
    	m_ctxt = ctx;
    	m_sp = ctx.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
    }
    public String ReadUserID(){
    	return m_sp.getString(USERID, "HOVENNOX");
    }
    public boolean ReadViewSuccess(){
    	return m_sp.getBoolean(VIEWSUCCESS, false);
    }
    public void SetViewSuccess(boolean val){
    	m_sp.edit().putBoolean(VIEWSUCCESS, val).commit();
    }
    public void SaveUserID(String userID){
    	m_sp.edit().putString(USERID, userID).commit();
    }
    /**
     * Writes a fixed default on the first call, so later reads find a stored value and never write
     * again.
     */
    public String GetOrSetRandGuid(){
    	String ret = m_sp.getString(RANDGUID, null);
    	if(ret == null) {
    		ret = "123456789";
    		m_sp.edit().putString(RANDGUID, ret).commit();
    	}
    	return ret;
    }
    public void ResetRandGuid2(){
    	m_sp.edit().putString(RANDGUID2, String.valueOf(Calendar.getInstance().getTimeInMillis())).commit();
    }
    public String GetRandGuid2(){
		return m_sp.getString(RANDGUID2, "0");
    }
    public void ResetAppHash(){
    	// Hashes the device id joined with the current RandGUID2 value; if ResetRandGuid2 has
    	// never run, that value is "0".
    	m_sp.edit().putString(APPHASH, CHasher.GetMD5Hash(String.format("%s%s", ReadUniqueDeviceID(), GetRandGuid2()))).commit();
    }
    public String GetAppHash(){
		return m_sp.getString(APPHASH, CHasher.NULLHASH);
    }
    
    /**
     * Derived afresh on each call rather than stored, so it follows whatever ANDROID_ID the
     * platform reports now.
     */
    public String ReadUniqueDeviceID(){
    	String androidId = Settings.Secure.getString(m_ctxt.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    	return CHasher.GetMD5Hash(String.format("%s123456789",androidId));
    }
    public String ReadPackageKey(String strPackage){
    	return m_sp.getString(strPackage, "0");
    }
    public void SavePackageKey(String strPackage, String strKey){
    	m_sp.edit().putString(strPackage, strKey).commit();
    }
    public void ResetRandGuid3(String strPackage){
    	// Per-package entries share this file, so each package gets its own timestamp and hash
    	// without touching the global RandGUID2 and AppHash values.
    	m_sp.edit().putString(strPackage + "R3", String.valueOf(Calendar.getInstance().getTimeInMillis())).commit();
    }
    public String GetRandGuid3(String strPackage){
		return m_sp.getString(strPackage + "R3", "0");
    }
    public void ResetAppHash3(String strPackage){
    	m_sp.edit().putString(strPackage + "H3", CHasher.GetMD5Hash(String.format("%s%s", ReadUniqueDeviceID(), GetRandGuid3(strPackage)))).commit();
    }
    public String GetAppHash3(String strPackage){
		return m_sp.getString(strPackage + "H3", CHasher.NULLHASH);
    }
    
}
