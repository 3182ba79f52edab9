/*
 * Edits, for each alarm level, whether a script runs and which command it runs. The values are
 * kept as two parallel six-slot arrays and saved with XMLEncoder to ConfigScript.xml, flags first
 * and paths second. The alarm combo picks the slot: its listener shows that slot in the checkbox
 * and path field, and the checkbox and document listeners write edits back into it. load and apply
 * give ActionHandler the same array objects the panel edits, so cancel re-reads the file through
 * loadConfig.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PrefScript extends JPrefPanel {
    @Override
	public String getName() {
        return "Script";
    }

    private JCheckBox scriptCheckBox;
    private JTextField pathField = new JTextField();
    private ActionHandler actionHandler;
    private JComboBox<String> alarmCombo;
    /**
     * Slot i belongs to alarm level i, the index of its label in the combo; every listener indexes
     * these arrays with the combo's selected index, so that index must stay below six.
     */
    boolean[] enabledFlags = new boolean[6];
    String[] scriptPaths = new String[6];

    PrefScript(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;

        JButton openButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("apri"));
        openButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                JFileChooser chooser = new JFileChooser();
                int returnVal = chooser.showOpenDialog(PrefScript.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    pathField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        // Switching level fills the widgets from the new slot; the checkbox is created only
        // further down, which works because the listener reads the field when it fires, not when
        // it is registered.
        alarmCombo = new JComboBox<String>(ActionHandler.alarmLabels);
        alarmCombo.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                scriptCheckBox.setSelected(enabledFlags[alarmCombo.getSelectedIndex()]);
                pathField.setText(scriptPaths[alarmCombo.getSelectedIndex()]);
            }
        });

        scriptCheckBox = new JCheckBox(ResourceBundle.getBundle("i18n/ManagerBundle").getString("script"));
        scriptCheckBox.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                enabledFlags[alarmCombo.getSelectedIndex()] = scriptCheckBox.isSelected();
            }
        });

        // Typing, deletion and setText all store the whole field text in the current level's slot;
        // when the combo listener sets the text, this writes the same value back to the same slot.
        pathField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
			public void insertUpdate(DocumentEvent e) {
                scriptPaths[alarmCombo.getSelectedIndex()] = pathField.getText();
            }

            @Override
			public void removeUpdate(DocumentEvent e) {
                scriptPaths[alarmCombo.getSelectedIndex()] = pathField.getText();
            }

            @Override
			public void changedUpdate(DocumentEvent e) {
                scriptPaths[alarmCombo.getSelectedIndex()] = pathField.getText();
            }
        });

        JButton testButton = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
        testButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent actionEvent) {
                // Runs the field's text as a command, saved or not; an IOException from starting
                // it is caught and dropped, so nothing is shown.
                try {
					Runtime.getRuntime().exec(pathField.getText());
				} catch (IOException e) {
				}
            }
        });

        FormLayout layout = new FormLayout(
                "200,10,90,10,90,100");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();

        builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"), alarmCombo, 3);
        builder.append(scriptCheckBox);
        builder.append(pathField);
        builder.append(openButton);
        builder.append("");
        builder.append("");
        builder.append(testButton);

        add(builder.getPanel());
    }

    @Override
	public final void apply() {
        // From here the handler and the panel share these arrays, so edits made after apply also
        // reach the handler without another apply.
        actionHandler.execEnabled = enabledFlags;
        actionHandler.scriptPaths = scriptPaths;
        try {
            // Write order must match the two reads in load and loadConfig; a file that cannot be
            // opened only prints a stack trace, after the handler was already updated.
            XMLEncoder xe = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("ConfigScript.xml")));
            xe.writeObject(enabledFlags);
            xe.writeObject(scriptPaths);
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
            XMLDecoder xd = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigScript.xml")));
            // A missing file or a wrong type goes to the catch and keeps the old arrays and
            // handler, except that a good flags array has already replaced enabledFlags if only
            // the paths fail.
            enabledFlags = (boolean[])xd.readObject();
            scriptPaths = (String[])xd.readObject();

            // The UI shows the slot of the level currently selected in the combo.
            scriptCheckBox.setSelected(enabledFlags[alarmCombo.getSelectedIndex()]);
            pathField.setText(scriptPaths[alarmCombo.getSelectedIndex()]);

            actionHandler.execEnabled = enabledFlags;
            actionHandler.scriptPaths = scriptPaths;
            xd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no panel: the handler gets freshly decoded arrays that no panel edits; on failure a
     * stack trace is printed and fields not yet replaced keep their values.
     */
    public static void loadConfig(ActionHandler actionHandler) {
    	try {
			XMLDecoder xd = new XMLDecoder(new BufferedInputStream(new FileInputStream("ConfigScript.xml")));
			actionHandler.execEnabled = (boolean[])xd.readObject();
			actionHandler.scriptPaths = (String[])xd.readObject();
			xd.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }
}
