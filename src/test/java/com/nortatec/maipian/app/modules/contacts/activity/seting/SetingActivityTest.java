/*
 * Checks that the settings screen's two entries start the feedback and about screens. It then
 * opens the about screen from the captured intent and checks its title and that the app name
 * appears among its views.
 */
package com.nortatec.maipian.app.modules.contacts.activity.seting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.nortatec.maipian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {

	@Test
	public void leadsToAboutUsAndFeedback() {
		SetingActivity activity = Robolectric.buildActivity(SetingActivity.class).setup().get();
		activity.findViewById(R.id.fa_wrap_12).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iv_guanyume).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());

		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals(aboutUs.getString(R.string.contact_detail_guanyuwomen), aboutUs.getTitleBar().getTitleTextButton().getText().toString());
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText searches the whole decor view for views whose text contains the app
		// name, so the check does not depend on which view shows it.
		aboutUs.getWindow().getDecorView().findViewsWithText(found, aboutUs.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertFalse(found.isEmpty());
	}
}
