// Stand-in for xUtils: fills @ViewInject fields and wires @OnClick methods from an activity or a root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

	public static void inject(Activity activity) {
		injectFrom(activity, activity::findViewById);
	}

	public static void inject(Object handler, View root) {
		injectFrom(handler, root::findViewById);
	}

	private static void injectFrom(Object handler, IntFunction<View> finder) {
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c.getName()); c = c.getSuperclass()) {
			try {
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					if (vi != null) {
						f.setAccessible(true);
						f.set(handler, finder.apply(vi.value()));
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			for (Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				m.setAccessible(true);
				for (int id : oc.value()) {
					View v = finder.apply(id);
					if (v != null)
						v.setOnClickListener(view -> call(m, handler, view));
				}
			}
		}
	}

	private static boolean isFramework(String name) {
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void call(Method m, Object handler, View view) {
		try {
			m.invoke(handler, view);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
