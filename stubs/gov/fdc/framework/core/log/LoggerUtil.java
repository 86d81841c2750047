/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): logs to log4j under the
 * caller's class.
 */
package gov.fdc.framework.core.log;

import org.apache.log4j.Logger;

public class LoggerUtil {

	public static void debug(Class clazz, String message) {
		Logger.getLogger(clazz).debug(message);
	}

	public static void info(Class clazz, String message) {
		Logger.getLogger(clazz).info(message);
	}

	public static void warn(Class clazz, String message) {
		Logger.getLogger(clazz).warn(message);
	}

	public static void error(Class clazz, String message, Throwable t) {
		Logger.getLogger(clazz).error(message, t);
	}
}
