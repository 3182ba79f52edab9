package com.galberio.graph;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboBoxRenderer extends JLabel implements ListCellRenderer
{
    public ComboBoxRenderer() {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
    }

    /*
     * This method takes the text and image from the value
     * and returns the label, set up to display them.
     */
    public Component getListCellRendererComponent(
                                       JList list,
                                       Object value,
                                       int index,
                                       boolean isSelected,
                                       boolean cellHasFocus) {
        // Value is expected to be an Object[] of {text, icon}
        Object[] values = (Object[])value;
      String lang;
      ImageIcon icon;

        // The value has to be a two-element array holding a String and an ImageIcon, or the casts
        // fail.
        lang = (String)values[0];
      icon = (ImageIcon)values[1];
      

        // Set the icon; the text is only set when an icon is present.
      setIcon(icon);
        // When the icon is null, the previous text and font stay in place, because this label is
        // reused for every row.
        if (icon != null) {
          setText(lang);
          setFont(list.getFont());
      }

       
        // The colors are set on every call because the same label draws every row.
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        return this;
    }
}
