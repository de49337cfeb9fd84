package com.obtetor.shop.app_32;

/** Permission names declared in the app's AndroidManifest.xml. */
public final class Manifest {

	/**
	 * Lowercase nested class follows the generated Manifest.permission naming.
	 */
	public static final class permission {
		
		public static final String app_32 = "getui.permission.GetuiService.com.obtetor.shop.app_32";

		/** Signature permission that the app's own address and store change broadcasts need. */
		public static final String CHANGE_TOAST = "com.obtetor.shop.app_32.permission.CHANGE_TOAST";
	}
	
	public Manifest() {
	}
	
}
