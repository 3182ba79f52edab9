/*
 * Edits, for each alarm level, whether a sound plays and which file it plays. The values are kept
 * as two parallel six-slot arrays and saved with XMLEncoder to ConfigSound.xml, flags first and
 * paths second. The alarm combo chooses the slot: its listener shows that slot in the checkbox and
 * path field, and the checkbox and document listeners write edits back into it. load and apply
 * hand ActionHandler the same array objects the panel edits, which is why cancel re-reads the file
 * through loadConfig.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.MP3Player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrefSound extends JPrefPanel {
    @Override
	public String getName() {
        return "Sound";
    }

    private JCheckBox soundCheckBox;
    private JTextField pathField = new JTextField();
    private ActionHandler actionHandler;
    private JComboBox<String> alarmCombo;

    /**
     * One slot per alarm label, indexed by the combo's selected index, which therefore has to stay
     * below six.
     */
    boolean[] enabledFlags = new boolean[6];
    String[] soundPaths = new String[6];

    PrefSound(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;

        JButton openButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
        openButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                JFileChooser chooser = new JFileChooser();
                int returnVal = chooser.showOpenDialog(PrefSound.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    pathField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        alarmCombo = new JComboBox<String>(ActionHandler.alarmLabels);
        // Refills the widgets from the newly chosen level; setText then fires the document
        // listener, which stores the same text back into the same slot.
        alarmCombo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                soundCheckBox.setSelected(enabledFlags[alarmCombo.getSelectedIndex()]);
                pathField.setText(soundPaths[alarmCombo.getSelectedIndex()]);
            }
        });

        soundCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("sound"));
        // Stores the tick for the level shown right now; choosing another level first and ticking
        // after changes only that new level.
        soundCheckBox.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                enabledFlags[alarmCombo.getSelectedIndex()] =
                        soundCheckBox.isSelected();
            }
        });

        // All three callbacks copy the whole text, so after any kind of change the slot equals the
        // field.
        pathField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
			public void insertUpdate(DocumentEvent e) {
                soundPaths[alarmCombo.getSelectedIndex()] =
                        pathField.getText();
            }

            @Override
			public void removeUpdate(DocumentEvent e) {
                soundPaths[alarmCombo.getSelectedIndex()] =
                        pathField.getText();
            }

            @Override
			public void changedUpdate(DocumentEvent e) {
                soundPaths[alarmCombo.getSelectedIndex()] =
                        pathField.getText();
            }
        });

        JButton testButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
        testButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                // Plays whatever path is in the field, saved or not, with a new MP3Player for each
                // click.
                new MP3Player().play(pathField.getText());
            }
        });

        FormLayout layout = new FormLayout(
                "200,10,90,10,90,100");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmCombo, 3);
        builder.append(soundCheckBox);
        builder.append(pathField);
        builder.append(openButton);
        builder.append("");
        builder.append("");
        builder.append(testButton);

        add(builder.getPanel());
    }

    @Override
	public final void apply() {
        // After this the handler reads the panel's own arrays, so edits made later reach it even
        // without another apply.
        actionHandler.soundEnabled = enabledFlags;
        actionHandler.soundFiles = soundPaths;
        try {
            // Write order must match the reads in load and loadConfig; a file that cannot be
            // opened only prints a stack trace, and the handler has already been updated above.
            XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigSound.xml")));
            xe.writeObject(enabledFlags);
            xe.writeObject(soundPaths);
            xe.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
	public final void cancel() {
        // load handed the handler the arrays this panel edits: give it back the saved ones
        loadConfig(actionHandler);
    }

    @Override
	public final void load() {
        try {
            XMLDecoder xd = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigSound.xml")));
            // On a missing file or a wrong type the catch keeps the previous arrays and handler,
            // except that a good flags array has already replaced enabledFlags if only the paths
            // fail.
            enabledFlags = (boolean[])xd.readObject();
            soundPaths = (String[])xd.readObject();

            // The UI shows the slot of the level the combo is currently on.
            int level = alarmCombo.getSelectedIndex();
            soundCheckBox.setSelected(enabledFlags[level]);
            pathField.setText(soundPaths[level]);

            actionHandler.soundEnabled = enabledFlags;
            actionHandler.soundFiles = soundPaths;
            xd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no panel: each call gives the handler freshly decoded arrays that no panel edits; on
     * failure a stack trace is printed and fields not yet replaced keep their values.
     */
    public static void loadConfig(ActionHandler actionHandler) {
    	try {
			XMLDecoder xd = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigSound.xml")));
			actionHandler.soundEnabled = (boolean[])xd.readObject();
			actionHandler.soundFiles = (String[])xd.readObject();
			xd.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }
}
