// Stand-in for the AndBase library: shows a progress dialog for a context and removes it again.
package com.ab.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class AbDialogUtil {

	private static final Map<Context, WeakReference<Dialog>> sDialogs = new WeakHashMap<Context, WeakReference<Dialog>>();

	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		removeDialog(context);
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		if (indeterminateDrawable != 0) {
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable, context.getTheme()));
		}
		dialog.setMessage(message);
		dialog.show();
		sDialogs.put(context, new WeakReference<Dialog>(dialog));
	}

	public static void removeDialog(Context context) {
		WeakReference<Dialog> ref = sDialogs.remove(context);
		Dialog dialog = ref == null ? null : ref.get();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
