/*
 * Hosts the Unity player and passes its onCreate, onNewIntent and onResume calls on to static
 * methods of a list of helper classes, found by reflection. Each override calls the superclass
 * first, then invokeMethod, which looks for a public method with the same name and parameter types
 * on every listed class. The list starts with JackpotActivityCallback, grows from manifest
 * meta-data, and is built once per instance.
 */
package com.mellelia.jackpot;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class JackpotActivity extends UnityPlayerNativeActivity {

	@SuppressWarnings("rawtypes")
	private static final Class[] defaultClasses = { JackpotActivityCallback.class };

	@SuppressWarnings("rawtypes")
	private ArrayList<Class> activityClasses;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String method = "onCreate";
		Log.d(method + "(Bundle)");
		super.onCreate(savedInstanceState);
		invokeMethod(method, new Class[] { Bundle.class }, new Object[] { savedInstanceState });
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		final String method = "onNewIntent";
		Log.d(method + "(Intent)");
		super.onNewIntent(intent);
		invokeMethod(method, new Class[]{ Intent.class }, new Object[]{ intent });
	}

	@Override
	protected void onResume() {
		final String method = "onResume";
		Log.d(method + "()");
		super.onResume();
		invokeMethod(method, new Class[0], new Object[0]);
	}

	/**
	 * Built once per activity instance and then cached. Default classes come first. After them
	 * comes each meta-data key whose String value is "com.mellelia.jackpot.JackpotActivityProxy",
	 * loaded as a class name. Keys naming missing classes are logged and skipped.
	 */
	@SuppressWarnings("rawtypes")
	private List<Class> getActivityClasses() {
		if (activityClasses != null) {
			return activityClasses;
		}
		activityClasses = new ArrayList<Class>(Arrays.asList(JackpotActivity.defaultClasses));

		ApplicationInfo appInfo = null;
		try {
			// A failure here leaves appInfo null, so only the default classes are used.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(e.getMessage());
		}

		if (appInfo == null || appInfo.metaData == null) {
			return activityClasses;
		}

		Set<String> keys = appInfo.metaData.keySet();
		for (String key : keys) {
			Object value = appInfo.metaData.get(key);
			// Only a String value equal to the proxy marker registers a class, and the class name
			// is the key, not the value.
			if (value instanceof String == false || "com.mellelia.jackpot.JackpotActivityProxy".equals(value) == false) {
				continue;
			}

			try {
				activityClasses.add(Class.forName(key));
			} catch (ClassNotFoundException e) {
				Log.d(e.getLocalizedMessage(), e);
			}
		}

		return activityClasses;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void invokeMethod(String methodName, Class<?>[] parameterTypes, Object[] args) {
		List<Class> classes = getActivityClasses();
		for (Class<?> clazz : classes) {
			Method method;
			try {
				// getMethod finds only public methods, inherited ones included; a class without
				// this hook is logged and skipped, so JackpotActivityCallback, which has only
				// onResume, is skipped for onCreate and onNewIntent.
				method = clazz.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				Log.d(e.getLocalizedMessage(), e);
				continue;
			}

			try {
				// With a null receiver the hooks must be static; a failure in one hook is rethrown
				// unchecked and stops the calls to the classes after it.
				method.invoke(null, args);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Package-private so JackpotActivityCallback can pause the inherited player.
	 */
	UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}
}
