package in.gartatix.andbooklib;

import android.content.Intent;
import android.widget.TextView;

import com.ralrozo.qui105.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The host's part of a start: Robolectric stands in for the device, launches the app's
// launcher activity through its whole life-cycle start and prints what the screen says.
// Run by the README's start command only (surefire's default run leaves it out).
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralrozo.qui105");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The two labels, the key field and the button are read in screen order.
		for (int id : new int[] { R.id.lblKeyIns1, R.id.txtKey, R.id.btnEnterKey, R.id.lblKeyIns2 }) {
			TextView tv = (TextView) activity.findViewById(id);
			// An empty field prints its hint in brackets, so the key box still shows what it asks
			// for.
			System.out.println(tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]");
		}
	}
}
