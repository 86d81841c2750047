/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): ApEnv reads its keys
 * from Java system properties.
 */
package gov.fdc.library.env;

public class ApEnv {

	/** @return the system property of that name, null when absent */
	public static String get(String key) {
		return System.getProperty(key);
	}
}
