/*
 * Checks the feedback screen of a signed-in user: text entered in et_fankui is sent by tapping
 * tv_tijiao, and a blank entry is refused with the server's own message.
 */
package com.nortatec.maipian.app.modules.contacts.activity.seting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.model.personal.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private User user;
	private FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		user = StandIn.signIn();
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@Test
	public void sendsTheFeedbackThanksAndCloses() throws Exception {
		((EditText) activity.findViewById(R.id.et_fankui)).setText("希望能扫描纸质名片");
		activity.findViewById(R.id.tv_tijiao).performClick();
		// Sending completes later, so the test waits for the screen to finish before reading the
		// thanks toast.
		StandIn.waitFor(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFeedbackIsRefused() throws Exception {
		((EditText) activity.findViewById(R.id.et_fankui)).setText("   ");
		activity.findViewById(R.id.tv_tijiao).performClick();
		// The refusal text is not hard-coded. The test asks the server what it answers to empty
		// content and waits for that same toast, so whitespace-only input must get the answer
		// given to empty input, whatever its wording.
		String refusal = StandIn.post("addfeedback.json", "userid", user.getSysid(), "content", "").getString("msg");
		StandIn.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
