package com.galberio.awt;

import java.awt.Dialog;
import java.awt.Frame;

public class StandardPane extends Dialog {

	/**
	 * @param parent parent frame
	 * @param modal true for a modal dialog
	 */
	public StandardPane(Frame parent, boolean modal) {
		// Whether input to the parent is blocked is set by the modal flag.
		super(parent, modal);
		addWindowListener(new StandardPane$1(this));
	}

}
