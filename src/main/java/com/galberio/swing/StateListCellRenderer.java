package com.galberio.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the alarm list of the status pane: each entry is one of stateMessages, shown in red.
 */
public class StateListCellRenderer extends DefaultListCellRenderer {

	/**
	 * Loaded at class init. A missing key in the array below makes the class fail to load.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");

	/** Alarm texts by alarm flag index 1..24; index 0 is unused. */
	public static String[] stateMessages = { "",
			bundle.getString("batbad"), bundle.getString("onbat"), bundle.getString("lowbat"),
			bundle.getString("depbat"), bundle.getString("tembad"), bundle.getString("inbad"),
			bundle.getString("outbad"), bundle.getString("outoverload"), bundle.getString("onbpass"),
			bundle.getString("bypbad"), bundle.getString("outoffar"), bundle.getString("upsoffar"),
			bundle.getString("chfail"), bundle.getString("upsoutf"), bundle.getString("upssoff"),
			bundle.getString("fanfal"), bundle.getString("fusefal"), bundle.getString("genfau"),
			bundle.getString("diatestfal"), bundle.getString("commlost"), bundle.getString("awapow"),
			bundle.getString("shutpen"), bundle.getString("shuimm"), bundle.getString("test") };

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The superclass sets the text and colours; only the foreground is changed afterwards.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Selected rows keep the list's selection colours, so the text stays readable on the
		// highlight.
		if (!isSelected)
			setForeground(Color.red.darker());
		return this;
	}
}
