/*
 * Rewrites a text component's content after each key release, turning it into upper-case groups of
 * five characters joined by dashes, at most 29 characters long.
 */
package com.galberio.activation;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

// Formats the typed license as upper-case groups of five separated by '-'
public class TextLicense extends KeyAdapter {

    @Override
    public void keyReleased(KeyEvent me) {
        // Arrow keys and backspace are skipped, so moving the caret or deleting does not trigger a
        // rewrite through setText.
        if (me.getKeyCode() == KeyEvent.VK_LEFT) return;
        if (me.getKeyCode() == KeyEvent.VK_RIGHT) return;
        if (me.getKeyCode() == KeyEvent.VK_BACK_SPACE) return;

        JTextComponent ktf = (JTextComponent) me.getSource();

        String str1 = ktf.getText().toUpperCase();
        String str2 = "";
        String str3 = str1.replaceAll("-", "");

        // For example, "abcdefghijk" becomes "ABCDE-FGHIJ-K". A group of exactly five gets a
        // trailing dash, so "abcde" becomes "ABCDE-".
        while (str3.length() > 4) {
            str2 += str3.substring(0, 5) + '-';
            str3 = str3.substring(5);
        }
        str2 = str2 + str3;

        // The limit of 29 is five groups of five plus four dashes. A full 25 characters first
        // yields a trailing dash (30 characters), which this cut removes.
        if (str2.length() > 29)
            str2 = str2.substring(0, 29);
        ktf.setText(str2);
    }
}
