/*
 * Preference page contract: a list name plus the load, cancel and apply hooks that the dialog
 * calls.
 */
package com.galberio.swing;

import javax.swing.JPanel;

public abstract class JPrefPanel extends JPanel {
    @Override
    public abstract String getName();
    public abstract void load();
    public abstract void cancel();
    public abstract void apply();
}
