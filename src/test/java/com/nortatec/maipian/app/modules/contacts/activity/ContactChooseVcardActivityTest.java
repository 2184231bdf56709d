/*
 * Runs the vcard-choosing screen under Robolectric for a signed-in user. After setup the web page
 * must have loaded a URL ending in the user's id. Finishing the page load must inject a
 * javascript: URL and hide the loading view. Tapping the title bar's right button must queue
 * exactly one "chooseVcard" command on the bridge registered as AndroidMaiPianBridge, and
 * answering that command's serial with code "1" must close the screen.
 */
package com.nortatec.maipian.app.modules.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.personal.User;
import com.nortatec.maipian.core.web.jsb.JavascriptBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ContactChooseVcardActivityTest {

	@Test
	public void theSaveCommandGoesThroughTheBridgeAndCodeOneClosesTheScreen() throws Exception {
		StandIn.start();
		User user = StandIn.signIn();
		ContactChooseVcardActivity activity = Robolectric.buildActivity(ContactChooseVcardActivity.class).setup().get();
		WebView page = activity.findViewById(R.id.choose_vcard);
		ShadowWebView web = shadowOf(page);
		assertTrue(web.getLastLoadedUrl().endsWith("userid=" + user.getSysid()));
		// Robolectric does not run page loads, so the chrome client is called directly with
		// progress 100 to act as the end of the load.
		page.getWebChromeClient().onProgressChanged(page, 100);
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:"));
		assertEquals(View.GONE, activity.findViewById(R.id.ll_loading_webview).getVisibility());

		((ViewGroup) activity.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
		JavascriptBridge bridge = (JavascriptBridge) web.getJavascriptInterface("AndroidMaiPianBridge");
		JSONArray commands = new JSONArray(bridge.getCommands());
		assertEquals(1, commands.length());
		JSONObject command = commands.getJSONObject(0);
		assertEquals("chooseVcard", command.getString("cmd"));
		// The second read returns an empty array, so reading the commands also empties the queue
		// and each command is handed out only once.
		assertEquals(0, new JSONArray(bridge.getCommands()).length());
		// The answer is matched to the pending command by the serial the command carried.
		bridge.setResult(command.getString("serial"), "{\"code\":\"1\"}");
		// The closing is awaited by polling rather than asserted at once.
		StandIn.waitFor(activity::isFinishing);
	}
}
