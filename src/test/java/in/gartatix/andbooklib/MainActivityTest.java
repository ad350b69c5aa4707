/*
 * Drives the reader activity under Robolectric from its launch intent and checks both screens of
 * its view flipper: child 0 is the registration screen with an eight-digit token, and child 1 is
 * the book, whose index page loads in the WebView. Each test starts the activity, then feeds URLs
 * straight to the WebView's client to act as link taps. Results are read back from Robolectric
 * shadows: toasts, loaded pages and started intents.
 */
package in.gartatix.andbooklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralrozo.qui105.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String PKG = "com.ralrozo.qui105";
	static final String INDEX = "file:///android_asset/index.html";

	/**
	 * Builds the activity from the package's launcher intent, so the launch matches the one the
	 * manifest declares; setup() runs it through create, start and resume.
	 */
	private MainActivity start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	// The test's own call opens the book behind the registration check; no key is made.
	private MainActivity startInsideBook() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The metadata must be changed before start() builds the activity, since the displayed
		// screen is checked right after launch.
		shadowOf(pm).getInternalMutablePackageInfo(PKG).applicationInfo.metaData.putBoolean("iscompressed", true);
		return start();
	}

	private WebView webView(MainActivity activity) {
		return (WebView) activity.findViewById(activity.WEBVIEW_ID);
	}

	/**
	 * Calls the client's shouldOverrideUrlLoading directly, as a link tap would; true means the
	 * activity handled the URL itself instead of letting the WebView load it.
	 */
	private boolean tap(MainActivity activity, String url) {
		WebView wv = webView(activity);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsRegistrationScreenWithToken() {
		MainActivity activity = start();
		assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());
		assertEquals(0, activity.mViewFlipperMain.getDisplayedChild());
		String token = text(activity, R.id.lblKeyIns2);
		// The token must be exactly eight decimal digits, and the sentence above it must end with
		// that same token.
		assertTrue(token, token.matches("\\d{8}"));
		String sentence = text(activity, R.id.lblKeyIns1);
		assertTrue(sentence.contains(activity.CLIENT_PHONE));
		assertTrue(sentence.contains(activity.CLIENT_EMAIL));
		assertTrue(sentence.endsWith(token));
	}

	@Test
	public void registerRefusesEmptyAndWrongKeys() {
		MainActivity activity = start();
		activity.findViewById(R.id.btnEnterKey).performClick();
		// An empty key field is refused with this toast before the key is checked at all.
		assertEquals("Key is required", ShadowToast.getTextOfLatestToast());

		((TextView) activity.findViewById(R.id.txtKey)).setText("ABCDEFGH");
		activity.findViewById(R.id.btnEnterKey).performClick();
		assertEquals("Invalid Key", ShadowToast.getTextOfLatestToast());
		// A refused key must not be stored: the package key stays at the string "0" and the
		// flipper stays on the registration screen.
		assertEquals("0", new CProfileManager(activity).ReadPackageKey("QUI105"));
		assertEquals(0, activity.mViewFlipperMain.getDisplayedChild());
	}

	@Test
	public void readShowsTheBookIndex() {
		MainActivity activity = startInsideBook();
		assertEquals(1, activity.mViewFlipperMain.getDisplayedChild());
		assertEquals(INDEX, shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Book Reader - "));
	}

	@Test
	public void chapterIsDecodedAndBackReturnsToIndex() {
		MainActivity activity = startInsideBook();
		// A chapter asset that does not exist only raises a toast; the return value is not checked
		// here.
		tap(activity, "file:///android_asset/ch1/missing.html");
		assertEquals("Error Reading file", ShadowToast.getTextOfLatestToast());

		assertTrue(tap(activity, "file:///android_asset/ch1/chapter1.html"));
		// Chapter pages are not loaded by URL: their HTML goes to loadDataWithBaseURL with the
		// chapter's folder as base, so relative links inside the chapter still resolve.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/ch1/", page.baseUrl);
		assertEquals("<html><body><h1>Chapter 1</h1><p>Once upon a time.</p></body></html>", page.data);

		// Loading another page first proves that the back press is what restores the index.
		webView(activity).loadUrl("about:blank");
		activity.onBackPressed();
		assertEquals(INDEX, shadowOf(webView(activity)).getLastLoadedUrl());
		// The first back press from a chapter returns to the index and keeps the activity; a
		// second, from the index, finishes it.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundLinkPlaysTheAsset() {
		// Gives every media source a 500 ms duration and zero preparation delay, so Robolectric's
		// player can prepare the asset and start playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity activity = startInsideBook();
		assertTrue(tap(activity, "file:///android_asset/beep.ogg"));
		assertTrue(activity.mSoundPlayer.isPlaying());

		// A missing sound file ends in a toast starting with "Sound Error" rather than in
		// playback.
		tap(activity, "file:///android_asset/missing.ogg");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sound Error"));
	}

	@Test
	public void videoLinkStartsVideoActivity() {
		MainActivity activity = startInsideBook();
		assertTrue(tap(activity, "file:///android_asset/video.mp4"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The video link becomes an intent with a package-prefixed action and the bare file name,
		// here "video", as an extra; the action must resolve to VideoActivity through the
		// manifest.
		assertEquals(PKG + ".videoactivity", intent.getAction());
		assertEquals("video", intent.getStringExtra(MainActivity.INTENTPARAMVIDNAME));
		assertEquals(VideoActivity.class.getName(),
				activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		ViewGroup content = (ViewGroup) video.findViewById(android.R.id.content);
		// VideoActivity builds its view in code: the VideoView is the first child of the content
		// frame's first child, and it plays the raw resource of the same name by an
		// android.resource URI.
		VideoView vv = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("android.resource://" + PKG + "/raw/video", shadowOf(vv).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		// The raw resource must exist in the app, or the path above would point at nothing.
		assertNotNull(video.getResources().openRawResource(R.raw.video));
	}

	@Test
	public void webLinkOpensBrowser() {
		MainActivity activity = startInsideBook();
		// Links outside the assets are handed to the system as ACTION_VIEW with the same URI
		// rather than loaded in the WebView.
		assertTrue(tap(activity, "http://www.bookpublisher.example/"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://www.bookpublisher.example/"), intent.getData());
	}
}
