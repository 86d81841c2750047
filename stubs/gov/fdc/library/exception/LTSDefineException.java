/*
 * Stand-in for the in-house gov.fdc framework (not to be had here): an unchecked wrapper.
 */
package gov.fdc.library.exception;

public class LTSDefineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LTSDefineException(Exception cause) {
		super(cause);
	}
}
