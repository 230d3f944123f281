/*
 * Stand-in for the fr.devinsy utility library, which no registry serves: only what this project calls.
 */
package fr.devinsy.util.cmdexec;

/**
 * Thrown when a command can't start or exits with a non-zero value.
 */
public class CmdExecException extends Exception {
	private static final long serialVersionUID = -6203491708458120533L;

	public CmdExecException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
