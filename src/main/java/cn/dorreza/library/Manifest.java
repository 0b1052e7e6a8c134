/*
 * Holds the package's custom push-message permission name as a constant.
 */
package cn.dorreza.library;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "cn.dorreza.library.permission.JPUSH_MESSAGE";
	}
}
