/*
 * Shows a small dialog of three buttons for power actions: a shutdown delay, a reboot duration and
 * a Wake-on-LAN packet. Each button prompts for input and passes it to a static UPSnmp setter or
 * to WakeOnLan.wake. Any exception, including an unparsable number, is caught and reported with
 * the same error message.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;
import com.galberio.util.WakeOnLan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AdvancedControl  extends JDialog{
    
	/**
	 * The no-argument JDialog constructor runs implicitly, so the dialog has no owner and is not
	 * modal.
	 */
	public AdvancedControl(UPSnmp pui){
        setTitle(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advancedcontrol"));
        
        // A single 100dlu column, so each appended button lands on its own row.
        FormLayout layout = new FormLayout(
                "100dlu");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        
        JButton b = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Shutdown"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				try{
					// With OK_CANCEL_OPTION the OK button returns OK_OPTION, which equals
					// YES_OPTION, so this test passes only on OK.
					if(JOptionPane.showConfirmDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.YES_OPTION){
						// Cancelling the input returns null and parseInt throws, which the catch
						// turns into the error message instead of a setter call.
						UPSnmp.setShutdownDelay(Integer.parseInt(JOptionPane.showInputDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("shuad"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE)));
					}
				}catch(Exception exception){
					JOptionPane.showMessageDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
				}
            }
        });
        builder.append(b);
        
        b = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance5"));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try{
					if(JOptionPane.showConfirmDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance2"), "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.YES_OPTION){
						// Same confirm-then-prompt flow as Shutdown, but the number goes to
						// setRebootDuration.
						UPSnmp.setRebootDuration(Integer.parseInt(JOptionPane.showInputDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("suad"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE)));
					}
                }catch(Exception exception){
					JOptionPane.showMessageDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        builder.append(b);
        
		b = new JButton("Wake On Lan");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try{
					// The magic packet goes to the address the user gives, the limited broadcast
					// address unless changed; the MAC format is left to WakeOnLan to check.
					String mac = JOptionPane.showInputDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("macaddress"), "PowerNETGuard", JOptionPane.QUESTION_MESSAGE);
					// This three-argument overload takes its last argument as the initial text of
					// the input, not as a title.
					WakeOnLan.wake(JOptionPane.showInputDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("hostname"), "255.255.255.255"), mac);
                }catch(Exception exception){
					JOptionPane.showMessageDialog(AdvancedControl.this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("advance3"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        builder.append(b);
        
        getContentPane().add(builder.getPanel());
        
        Framer.centerWindow(this, 240, 150);
    }
    
}
