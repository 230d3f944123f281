/*
 * Checked exception for installer failures, with the four usual constructors that pass on a
 * message, a cause, both or neither.
 */
package org.pelvatec.puckinstaller;

public class PuckInstallerException extends Exception {
	private static final long serialVersionUID = 2320169742273411056L;

	public PuckInstallerException() {
		super();
	}

	public PuckInstallerException(String pMessage) {
		super(pMessage);
	}

	public PuckInstallerException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	public PuckInstallerException(Throwable pCause) {
		super(pCause);
	}

}
