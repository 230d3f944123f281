/*
 * Shows the installer window, built and made visible on the Swing event thread rather than on the
 * main thread.
 */
package org.pelvatec.puckinstaller;

import java.awt.EventQueue;

import org.pelvatec.puckinstaller.views.PuckInstallerWindow;

/**
 * This class starts the installer window.
 */
public class PuckInstaller {
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new PuckInstallerWindow().setVisible(true);
			}
		});
	}
}
