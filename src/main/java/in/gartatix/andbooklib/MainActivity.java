/*
 * Runs an offline-licensed book reader: a ViewFlipper holds an authentication layout as child 0
 * and a WebView as child 1 that shows HTML pages from the app's assets. onCreate builds the layout
 * and derives an authorization token from the manifest's package id and a device hash. It then
 * either opens the book or shows the token so the user can request a key. The WebView client
 * routes links: audio plays through a shared MediaPlayer, videos start VideoActivity, HTML pages
 * are read from assets, passed through Decrypt and loaded, and http links open the browser. The
 * insideBook flag lets Back return from a page to index.html.
 */
package in.gartatix.andbooklib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import in.gartatix.cryptography.CHasher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends Activity {
	MediaPlayer mSoundPlayer;
	ViewFlipper mViewFlipperMain;
	String userID, userPCCode;
	final String BASEURL = "file:///android_asset/";
	final int BASEURLLEN = BASEURL.length();
	final String HOVENCLIENTID = "catalka";
	final String CLIENT_PHONE = "+00-0000000000";
	final String CLIENT_EMAIL = "support@bookpublisher.example";
	final int WEBVIEW_ID = 1;
	final int LLWEBVIEW_ID = 2;
	
	String PACKAGEID = null;
	String APPPACKAGE= null;
		
	@Override
	public void onBackPressed() {
		// From a chapter page Back reloads the index instead of leaving; at the index insideBook
		// is false and the activity closes normally.
		if(insideBook) launchBook();
		else super.onBackPressed();
	}
	
	/**
	 * Reuses one lazily created MediaPlayer for all sounds; soundFile is a path relative to the
	 * assets folder.
	 */
	public void playBeep(String soundFile){
		if(mSoundPlayer == null){
			mSoundPlayer = new MediaPlayer();
			mSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mSoundPlayer.stop();
				}
			});
			mSoundPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so the completion listener is not
					// also called; reset puts the player back in the idle state for the next
					// sound.
					mSoundPlayer.reset();
					return true;
				}
			});			
		}
		
		try{
			if(mSoundPlayer.isPlaying()) mSoundPlayer.stop();
			// reset is needed before setDataSource, because a player that has already played is no
			// longer in the idle state.
			mSoundPlayer.reset();

			AssetFileDescriptor descriptor = getAssets().openFd(soundFile);
			mSoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mSoundPlayer.prepare();
			mSoundPlayer.setVolume(1f, 1f);
			mSoundPlayer.setLooping(false);
			mSoundPlayer.start();
		} catch(Exception e){
			Toast.makeText(this, "Sound Error" + e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mSoundPlayer != null){
			mSoundPlayer.release();
			mSoundPlayer = null;
		}
		super.onDestroy();
	}
	/**
	 * Finds a generated resource id by reflection on packageName.R: it takes the nested class
	 * whose name after "$" equals className, such as "layout", and reads its static int field
	 * called name. Every exception is swallowed, so a missing class, field or package gives 0.
	 */
	public int getResourseIdByName(String packageName, String className, String name) {
	  packageName += ".R";
	  try {
		for(int ii=0; ii<Class.forName(packageName).getClasses().length; ii++){
			if(Class.forName(packageName).getClasses()[ii].getName().split("\\$")[1].equals(className)){
			       if(Class.forName(packageName).getClasses()[ii] != null)       
			       return Class.forName(packageName).getClasses()[ii].getField(name).getInt(Class.forName(packageName).getClasses()[ii]); 
			       else break;       
			}
		}
	  } catch (Exception e) {}
	  
	  return 0;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void CreateLayout(){
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mViewFlipperMain = new ViewFlipper(this);
		LinearLayout llWebView = new LinearLayout(this);
		llWebView.setId(LLWEBVIEW_ID);
		
		WebView wvMain = new WebView(this);
		wvMain.setId(WEBVIEW_ID);
		llWebView.addView(wvMain, lp);
		
		wvMain.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 boolean ret = false;
				 if(url.endsWith(".mp3") || url.endsWith(".ogg")) {
					 String soundFile = url.substring(BASEURLLEN);
					 playBeep(soundFile);
					 ret = true;
				 } else if(url.endsWith(".mp4")){
					int lastIndexOfSlash = url.lastIndexOf('/');
					String videoName = url.substring(lastIndexOfSlash + 1);
					videoName = videoName.substring(0,  videoName.length() - 4);
					Toast.makeText(getApplicationContext(), videoName, Toast.LENGTH_LONG);
					
					Intent i = new Intent(APPPACKAGE + ".videoactivity");					
					i.putExtra(INTENTPARAMVIDNAME, videoName);
					startActivity(i);
					ret = true;
				 } else if(url.endsWith(".html")){
					String baseURL = BASEURL;
					int lastIndexOfSlash = url.lastIndexOf('/');
					baseURL += url.substring(BASEURLLEN, lastIndexOfSlash + 1);
					try {
						view.loadDataWithBaseURL(baseURL, 
								readFile(url.substring(BASEURLLEN)), 
								"text/html", null , null);
					} catch (IOException e) {
						Toast.makeText(MainActivity.this, "Error Reading file", Toast.LENGTH_LONG).show();
					}
					// This is set even when reading failed, so Back then returns to the index.
					insideBook = true;
					ret = true;
				 } else if(url.startsWith("http:")){
					 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					 startActivity(browserIntent);
					 ret = true;
				 }
				 // Returning false lets the WebView load any other URL itself.
				 return ret;
		    } 
		});
		wvMain.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = wvMain.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			SetZoomControls(webSettings);
		
		// The auth layout and its button come from the host app's R class, so these resource names
		// must exist in APPPACKAGE; because it is added first, it is the flipper's default child.
		int RllAuth = getResourseIdByName(APPPACKAGE, "layout", "llauth_layout");
		int RbtnEnterKey = getResourseIdByName(APPPACKAGE, "id", "btnEnterKey");
		LinearLayout llAuthentication = (LinearLayout)getLayoutInflater().inflate(RllAuth, null);
		Button btnEnterKey = llAuthentication.findViewById(RbtnEnterKey);
		btnEnterKey.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doRegisterOffline();
			}
		});
		mViewFlipperMain.addView(llAuthentication);
		// Order matters: launchBook selects child 1, which must be this WebView container.
		mViewFlipperMain.addView(llWebView, lp);
	}	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void SetZoomControls(WebSettings webSettings){
			webSettings.setDisplayZoomControls(false);
	}
	
	// Maps the package code letter to a digit character; unknown letters map to '9'
	private char ConvertPackageCodeToInt(char cPackageIn){
		int i = 57;
		switch(cPackageIn){
		case 'Y':
			i=54;
			break;
		case 'X':
			i=55;
			break;
		case 'Q':
			i=56;
			break;
		case 'M':
			i=53;
			break;
		case 'F':
			i=52;
			break;
		case 'K':
			i=50;
			break;
		case 'H':
			i=51;
			break;
		case 'T':
			i=49;
			break;
		case 'L':
			i=48;
			break;
		}
		return (char)i;
	}
	
	/**
	 * Puts the package code in place of the first character and drops the character at index 7. It
	 * then appends a check digit computed from the first seven characters of the unchanged input,
	 * so those characters should be digits and strIn must be longer than seven. The modulus is 7
	 * when CHasher.isPhoneRooted() reports true and 8 otherwise, so the token differs between the
	 * two cases.
	 */
	private String CheckSumAuthorizationKey(String strIn, char packageIntCode){
		final int iMod = 7;
		StringBuilder sb = new StringBuilder(strIn);
	    sb.setCharAt(0, packageIntCode);
	    
	    int iCheckSum = 0;
	    int iXRoot = CHasher.isPhoneRooted() ? (iMod + 0): (iMod + 1);
	    sb.deleteCharAt(iMod);
	    
	    for (int j = 0; j <iMod; j++) {
	    	int iToken = (strIn.charAt(j) - '0') % iXRoot;
	        iCheckSum += (iToken);
	    }
	    // The check value lies between 1 and the modulus, never 0. With first seven 1234567 and
	    // modulus 8, the tokens sum to 28, 28 % 8 = 4, and 8 - 4 = 4 is appended. With modulus 7
	    // the tokens sum to 21, 21 % 7 = 0, and 7 is appended.
	    sb.append(iXRoot - (iCheckSum % iXRoot));
	    return sb.toString();
	}
	private boolean insideBook = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean skipAuthentication = false;
		insideBook = false;
		APPPACKAGE = getPackageName();
		try {
		    // Reads the manifest meta-data: packname names the book package, and iscompressed set
		    // to true bypasses the key check. Any failure leaves the defaults, null and false.
		    ApplicationInfo ai = getPackageManager().getApplicationInfo(APPPACKAGE, PackageManager.GET_META_DATA);
		    Bundle bundle = ai.metaData;
		    PACKAGEID = bundle.getString("packname");
		    skipAuthentication = bundle.getBoolean("iscompressed");
		} catch (Exception e) {
		}
		
		CreateLayout();
		// The content view must be set before the label lookups below, since findViewById searches
		// it.
		setContentView(mViewFlipperMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		
    	final String strPackage = PACKAGEID;
    	CProfileManager cpm = new CProfileManager(this);
    	
		userPCCode = cpm.ReadUniqueDeviceID();
		userID = cpm.ReadUserID();
		// The token is the MD5 of the package id plus the device hash, tokenized and then
		// checksummed. doRegisterOffline repeats the same steps, so both places must change
		// together.
		String strAuthorizationKey = CHasher.Tokenize(CHasher.GetMD5Hash(strPackage + userPCCode));
		
		strAuthorizationKey = CheckSumAuthorizationKey(strAuthorizationKey, ConvertPackageCodeToInt(strPackage.charAt(0)));		
		final String strPackageKey = cpm.ReadPackageKey(strPackage);
		// The stored key counts as valid only if it equals EncodeToken of the token plus the
		// client id; the "0" default from ReadPackageKey fails unless authentication is skipped.
		final boolean bOK = (skipAuthentication || strPackageKey.equals(CHasher.EncodeToken(strAuthorizationKey+HOVENCLIENTID)));
		
		if(bOK) launchBook();
		else {
			int RIns2 = getResourseIdByName(APPPACKAGE, "id", "lblKeyIns2");
			int RIns1 = getResourseIdByName(APPPACKAGE, "id", "lblKeyIns1");
			((TextView)findViewById(RIns2)).setText(strAuthorizationKey);
			((TextView)findViewById(RIns1)).setText(
					String.format("To obtain your key send the token shown below to %s or %s. The token is: %s", 
							CLIENT_PHONE,CLIENT_EMAIL, strAuthorizationKey)
					);
		}
	}
	/**
	 * Shows the WebView child and reloads the index page, and clears insideBook so the next Back
	 * leaves the activity.
	 */
	private void launchBook(){
		WebView wv = mViewFlipperMain.findViewById(WEBVIEW_ID);
		mViewFlipperMain.setDisplayedChild(1);
		wv.loadUrl(BASEURL + "index.html");
		Toast.makeText(MainActivity.this, "Book Reader - www.bookpublisher.example", Toast.LENGTH_LONG).show();
		insideBook = false;
	}
	// XORs every character with a fixed value to decode asset content
	private String Decrypt(String input){
		// XOR with a fixed value is its own inverse, so the same routine turns asset text either
		// way; each 16-bit char is transformed whole.
		StringBuilder sb = new StringBuilder();
		int j = input.length();
		for(int i=0; i<j; i++){
			sb.append((char)(input.charAt(i) ^ 0x96b9));
		}
		return sb.toString();
	}
	/**
	 * readLine drops line terminators, so the page passed to Decrypt has no newline characters
	 * from the file; the reader is closed even when reading fails.
	 */
	private String readFile(String path) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				                        getAssets().open(path) ));
		StringBuilder sb = new StringBuilder();
		try{
			String line = br.readLine();
		    while (line != null) {
		        sb.append(line);
		        line = br.readLine();
		    }
		}finally {
		    br.close();
		}
		return Decrypt(sb.toString());
	}
	/**
	 * Extra key shared with VideoActivity for the name of the video resource.
	 */
	public static final String INTENTPARAMVIDNAME = "vidname";
	
	private void doRegisterOffline(){
		int RtxtKey = getResourseIdByName(APPPACKAGE, "id", "txtKey");
		
    	CharSequence csKey = ((TextView)findViewById(RtxtKey)).getText();
    	String strKey = csKey.toString().trim();
    	
    	// Empty or whitespace-only input is rejected before any hashing.
    	if(strKey.equals("")){
    		Toast.makeText(MainActivity.this, "Key is required", Toast.LENGTH_LONG).show();
    	} else {
    		final String strPackage = PACKAGEID;
    		CProfileManager cpm = new CProfileManager(this);
    		String strAuthorizationKey = CHasher.Tokenize(CHasher.GetMD5Hash(strPackage + userPCCode));
    		strAuthorizationKey = CheckSumAuthorizationKey(strAuthorizationKey, ConvertPackageCodeToInt(strPackage.charAt(0)));
    		
    		final String strMatch = CHasher.EncodeToken(strAuthorizationKey + HOVENCLIENTID);
    		
    		if(strMatch.equals(strKey)){
    			// Saving under the package id lets the next onCreate accept this key without
    			// asking again.
    			cpm.SavePackageKey(strPackage, strKey);
    			launchBook();
    		} else {
    			Toast.makeText(MainActivity.this, "Invalid Key", Toast.LENGTH_LONG).show();
    		}
    	}
	}
}
