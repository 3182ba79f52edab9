/*
 * Pushes status flags and currents into StandardPane2 and DetailPane and checks the texts they
 * show. Label texts are gathered from the whole component tree through MainWindowFixture.find.
 * Alarm texts are compared against ManagerBundle and StateListCellRenderer.stateMessages.
 */
package com.galberio.graph;

import static Venus.manager.MainWindowFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberio.swing.StateListCellRenderer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

/** What the status tab (StandardPane2) and the scheme tab (DetailPane) show for the values pushed to them. */
class StatusPanesTest {

    /**
     * Includes labels nested at any depth, in the order find returns them.
     */
    private static List<String> texts(Container c) {
        List<String> texts = new ArrayList<String>();
        for (JLabel l : find(c, JLabel.class, new ArrayList<JLabel>()))
            texts.add(l.getText());
        return texts;
    }

    @Test
    void alarmListShowsTheTextOfEachSetFlagOnly() {
        StandardPane2 pane = new StandardPane2();
        // The first JList in the pane is taken as the alarm list.
        ListModel list = find(pane, JList.class, new ArrayList<JList>()).get(0).getModel();
        // Flags 3 and 8 are expected to appear as lowbat and outoverload, in flag order.
        boolean[] flags = new boolean[25];
        flags[3] = true;
        flags[8] = true;
        pane.updateStates(flags);
        assertEquals(2, list.getSize());
        assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("lowbat"), list.getElementAt(0));
        assertEquals(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outoverload"), list.getElementAt(1));
        // With flag 3 cleared and flag 24 set, the list still holds two entries, and flag 24's
        // text follows outoverload. So each update rebuilds the list from the whole array.
        flags[24] = true;
        flags[3] = false;
        pane.updateStates(flags);
        assertEquals(2, list.getSize());
        assertEquals(StateListCellRenderer.stateMessages[24], list.getElementAt(1));
        // An all-false array empties the list.
        pane.updateStates(new boolean[25]);
        assertEquals(0, list.getSize());
    }

    @Test
    void detailPaneShowsStatusAndTenthsOfAmpere() {
        ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
        DetailPane pane = new DetailPane();
        // All flags false shows Normal.
        pane.updateStatus(new boolean[25]);
        assertTrue(texts(pane).contains(bundle.getString("Normal")));
        boolean[] flags = new boolean[25];
        flags[2] = true;
        flags[20] = true;
        // Two set flags are joined with ", " in flag order: 2 before 20.
        pane.updateStatus(flags);
        assertTrue(texts(pane).contains(bundle.getString("onbat") + ", " + bundle.getString("commlost")));
        // Currents are tenths of an ampere: 123 is expected as 12.3. %.1f uses the default locale,
        // so the decimal separator matches what the pane shows.
        pane.setInputCurrent(123, 0, 0);
        pane.setOutputCurrent(45, 46, 47);
        assertTrue(texts(pane).contains(String.format("%.1f", 12.3f)));
        assertTrue(texts(pane).contains(String.format("%.1f", 4.7f)));
    }
}
