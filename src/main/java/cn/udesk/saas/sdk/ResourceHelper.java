/*
 * Looks up resource ids by name and type in the app's own package, through one shared instance
 * built from the first context passed in.
 */
package cn.udesk.saas.sdk;

import android.content.Context;

/**
 * Finds the kit's resources by name in the package of the app that carries it.
 */
public class ResourceHelper {

	private static ResourceHelper instance;

	private Context context;

	private ResourceHelper(Context context) {
		// Keeps the application context, so the shared instance does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized ResourceHelper getResIdLoaderInstance(Context context) {
		if (instance == null) {
			instance = new ResourceHelper(context);
		}
		return instance;
	}

	public int getResLayoutID(String name) {
		return getResId(name, "layout");
	}

	public int getResIdID(String name) {
		return getResId(name, "id");
	}

	public int getResStringID(String name) {
		return getResId(name, "string");
	}

	private int getResId(String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
