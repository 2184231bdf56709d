// Stand-in for the AndBase library: app-wide settings (the name of the default SharedPreferences file).
package com.ab.global;

public class AbAppConfig {

	public static final String SHARED_PATH = "ab_share";
}
