/*
 * Robolectric tests that change connectivity through broadcasts and check how the app's screens
 * react: a network dialog when the network is lost, a TipsToast when it returns, and a mobile-data
 * switch that cannot switch. Every connectivity change goes through network(), which sets the
 * state with StandIn.network, sends CONNECTIVITY_ACTION and then idles the main looper, so the
 * assertions see the handling already done.
 */
package com.nortatec.maipian.core.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.maipian.R;
import com.nortatec.maipian.StandIn;
import com.nortatec.maipian.app.login.ForgetPasswordActivity;
import com.nortatec.maipian.core.utils.network.NetWorkActivity;
import com.nortatec.maipian.core.utils.network.NetWorkDialog;
import com.nortatec.maipian.core.utils.network.TipsToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

	/**
	 * Idling the main looper runs the work that the broadcast queued on the main thread; without
	 * it, the dialog and toast checks could run before the screen has reacted.
	 */
	private void network(Activity activity, boolean connected) {
		StandIn.network(activity, connected);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLostNetworkShowsTheDialogAndItsReturnTheTip() {
		// setup() takes the activity through create, start and resume, so the screen is in the
		// foreground when the broadcast arrives.
		Activity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		network(activity, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NetWorkDialog);
		assertTrue(dialog.isShowing());

		// The same dialog object is checked after reconnecting: when the network returns, the
		// dialog must be dismissed and a tip shown.
		network(activity, true);
		Toast tip = ShadowToast.getLatestToast();
		assertTrue(tip instanceof TipsToast);
		// The tip uses a custom view, and its message sits in the child at index 1 of the root
		// ViewGroup.
		assertEquals("网络已连接", ((TextView) ((ViewGroup) tip.getView()).getChildAt(1)).getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aMobileDataSwitchThatCannotSwitchSaysSoAndKeepsItsIcon() {
		Activity screen = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
		ImageView icon = screen.findViewById(R.id.img_gprs);
		// The Drawable is kept so it can be compared by identity: assertSame passes only if the
		// background was never replaced.
		Object unconnected = icon.getBackground();
		((CheckBox) screen.findViewById(R.id.switch_liuliang)).setChecked(true);
		assertSame(unconnected, icon.getBackground());
		Toast tip = ShadowToast.getLatestToast();
		assertEquals("无法切换数据网络，请到系统设置中操作", ((TextView) ((ViewGroup) tip.getView()).getChildAt(1)).getText().toString());
	}

	@Test
	public void aDialogShowingWhenTheScreenPausesIsDismissed() {
		ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		network(screen.get(), false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The screen is paused and resumed between the loss and the return of the network; the
		// dialog shown before the pause must not be showing at the end.
		screen.pause().resume();
		network(screen.get(), true);
		assertFalse(dialog.isShowing());
	}
}
