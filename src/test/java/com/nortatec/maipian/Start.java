/*
 * Walks the app from its launcher activity, building each started activity in turn and printing
 * the visible texts of every screen it reaches. On each screen it idles the main looper repeatedly
 * and answers any new alert dialog with its negative button. It then follows the first started
 * intent that names a component. The walk ends when a screen starts nothing within its polling
 * rounds.
 */
package com.nortatec.maipian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app (README: Start the app): the manifest's launcher activity against the stand-in server, printing each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent from the manifest gives the first screen.
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AlertDialog seen = null;
		while (next != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("screen " + screen.getClass().getName() + ": " + texts(screen.getWindow().getDecorView(), new ArrayList<>()));
			next = null;
			// Up to 100 rounds, each one looper idle plus 50 ms of sleep, so every screen gets
			// roughly five seconds to start the next one.
			for (int i = 0; i < 100 && next == null; i++) {
				StandIn.waitFor(() -> true);
				Thread.sleep(50);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// seen holds the last dialog answered, so the same dialog is not clicked again in
				// later rounds.
				if (dialog != null && dialog != seen && dialog.isShowing()) {
					seen = dialog;
					System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()) + ", pressing "
							+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				}
				// Drains the started intents until one names a component. Intents without a
				// component, such as implicit view intents, are skipped.
				for (Intent started; next == null && (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
					next = started.getComponent() != null ? started : null;
				}
			}
		}
		System.out.println("stays there");
	}

	private static List<String> texts(View view, List<String> out) {
		// Takes the text of each shown TextView, or its hint when the text is empty, and then
		// recurses into children depth first.
		if (view instanceof TextView text && view.isShown()) {
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.add(shown.toString());
			}
		}
		for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
			texts(group.getChildAt(i), out);
		}
		return out;
	}
}
