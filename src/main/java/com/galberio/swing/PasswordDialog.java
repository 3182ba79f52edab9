package com.galberio.swing;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks for a password in a modal dialog.
 */
public class PasswordDialog {

	/** Returns the typed password, or null when the dialog is cancelled. */
	public static String askPassword(Frame owner) {
		JPasswordField field = new JPasswordField(16);
		// The title is the "password" key of i18n/ManagerBundle. A missing bundle or key throws
		// MissingResourceException.
		int answer = JOptionPane.showConfirmDialog(owner, field, ResourceBundle.getBundle("i18n/ManagerBundle").getString("password"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Closing the dialog counts as cancel. An empty password confirmed with OK gives "", not
		// null.
		return answer == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
	}
}
