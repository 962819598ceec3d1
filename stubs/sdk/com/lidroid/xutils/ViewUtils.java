// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): binds an activity to its layout by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/**
	 * setContentView from @ContentView, findViewById for each @ViewInject field and a click listener
	 * per id of each @OnClick method. The app's own superclasses are handled first, so a subclass wins.
	 * A view whose type differs from its field leaves the field null.
	 */
	public static void inject(Activity activity) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = activity.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			classes.add(c);
		}
		for (Class<?> c : classes) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		Collections.reverse(classes);
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = activity.findViewById(vi.value());
				if (v == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(activity, v);
				} catch (Exception e) {
					Log.e(TAG, "cannot inject " + c.getName() + "." + f.getName(), e);
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				m.setAccessible(true);
				View.OnClickListener l = new MethodClick(activity, m);
				for (int id : oc.value()) {
					View v = activity.findViewById(id);
					if (v != null) {
						v.setOnClickListener(l);
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}

	private static class MethodClick implements View.OnClickListener {
		private final Object target;
		private final Method method;

		MethodClick(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(target, v);
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new RuntimeException(t);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
