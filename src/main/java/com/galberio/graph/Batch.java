/*
 * Edits ten shutdown-event commands shown in a JList: selecting one copies its settings into the
 * execute and email checkboxes, the command and address fields and the text area, and edits in
 * those controls write straight back to the selected Command. A configure button opens the
 * ups_shut script in an editor chosen by operating system. Built with a null Message, the panel
 * only creates ten empty-named commands and no controls.
 */
package com.galberio.graph;

import com.galberio.util.OsType;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Batch extends JPanel
{

   /**
    * Fixed at ten entries; the constructor fills every slot in both of its paths.
    */
   public Command[] commands = new Command[10];
   private JLabel notice = new JLabel();
   private JButton configureButton = new JButton();
   JList commandList;
   JCheckBox executeBox = new JCheckBox();
   JCheckBox emailBox = new JCheckBox();
   JTextField commandField = new JTextField();
   JTextField addressField = new JTextField();
   JTextArea textArea = new JTextArea();
   private ResourceBundle bundle;
   Message message;

  public Batch(Message m)
  {
  	// Returns before any control is built, so commandList, bundle and message stay null on this
  	// path.
  	if (m == null)
  	{
  		initCommands();
	  	return;
  	}
  	
    try
    {
      message = m;
      // A missing key here or below throws and jumps to the catch, skipping the rest of the try,
      // including the adds at its end.
      bundle = ResourceBundle.getBundle("i18n/ups");
      commands[0] = new Command(bundle.getString("compersa"));
      commands[1] = new Command(bundle.getString("comrip"));
      commands[2] = new Command(bundle.getString("upsbat"));
      commands[3] = new Command(bundle.getString("online"));
      commands[4] = new Command(bundle.getString("batdep"));
      commands[5] = new Command(bundle.getString("batnor"));
      commands[6] = new Command(bundle.getString("upsover"));
      commands[7] = new Command(bundle.getString("upsload"));
      commands[8] = new Command(bundle.getString("bypass"));
      commands[9] = new Command(bundle.getString("inverter"));
      notice.setText(bundle.getString("nota"));
      notice.setBounds(new Rectangle(10, 17, 395, 29));
      // Null layout, so each control is placed by setBounds.
      this.setLayout(null);
      configureButton.setText(bundle.getString("Configure"));
      configureButton.setBounds(new Rectangle(87, 58, 209, 43));
      configureButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // The script path is relative, so it resolves against the process working directory;
            // with no matching OS branch nothing is started.
            if (OsType.isWindows())
            {
              Runtime r = Runtime.getRuntime();
              r.exec("notepad ups_shut.bat");
            }
            else if (OsType.isLinux())
            {
              Runtime r = Runtime.getRuntime();
              // The line is run through sh, so the text after ';' runs as a second command.
              r.exec(new String[] {"sh", "-c", "gedit ups_shut.sh; chmod 777 ups_shut.sh"});
            }
            else if(OsType.isSolaris())
            {
              Runtime r = Runtime.getRuntime();
              r.exec(new String[] {"sh", "-c", "vi ups_shut.sh; chmod 777 ups_shut.sh"});
            }
            else if(OsType.isMac())
            {
              Runtime r = Runtime.getRuntime();
              r.exec(new String[] {"sh", "-c", "open -e ups_shut.sh; chmod 777 ups_shut.sh"});
            }

          }
          catch (Exception ex)
          {
          }

        }
      });
      // The list holds the same Command objects as commands, so edits applied to the selected item
      // are seen through the array.
      commandList = new JList(commands);
      commandList.setBounds(new Rectangle(31, 120, 137, 190));
	commandList.addListSelectionListener(new ListSelectionListener()
     {
      public void valueChanged(ListSelectionEvent e) 
      {
      	// The value is null when no item is selected, and then nothing is loaded.
      	Command c = (Command)commandList.getSelectedValue();
      	if (c == null)
      	{
      		return;
      	}
      	// Loading into the controls does not trigger the writers below: setSelected and setText
      	// fire no ActionEvent or key event.
      	executeBox.setSelected(c.execute);
      	commandField.setText(c.command);
      	addressField.setText(c.address);
      	emailBox.setSelected(c.email);
      	textArea.setText(c.text);
      }
       });
      executeBox.setText(bundle.getString("Execute"));
      executeBox.setBounds(new Rectangle(180, 120, 131, 21));
	executeBox.addActionListener(new ActionListener()
	{
	   public void actionPerformed(ActionEvent e)
	   {
	     Command c = (Command)commandList.getSelectedValue();
	     if (c == null) return;
	     c.execute = executeBox.isSelected(); 
	   }
	});
      emailBox.setText(bundle.getString("doemail"));
      emailBox.setBounds(new Rectangle(180, 170, 131, 21));
	emailBox.addActionListener(new ActionListener()
	{
	   public void actionPerformed(ActionEvent e)
	   {
	     Command c = (Command)commandList.getSelectedValue();
	     if (c == null) return;
	     c.email = emailBox.isSelected(); 
	   }
	});
      commandField.setBounds(new Rectangle(180, 145, 185, 21));
	commandField.addKeyListener(new KeyListener()
	{
	  public void keyPressed(KeyEvent e)
	  {
	  }
	   public void keyTyped(KeyEvent e)
	   {
	   }
	   // keyReleased runs after the typed key has reached the field's text, so getText includes
	   // it.
	   public void keyReleased(KeyEvent e)
	   {
	     Command c = (Command)commandList.getSelectedValue();
	     if (c == null) return;
	     c.command = commandField.getText();
	   }   
	});
	
	JLabel addressLabel = new JLabel(bundle.getString("address"));
	addressLabel.setBounds(180,195,80,21);
	this.add(addressLabel);
      addressField.setBounds(new Rectangle(260, 195, 185, 21));
	addressField.addKeyListener(new KeyListener()
	{
	  public void keyPressed(KeyEvent e)
	  {
	  }
	   public void keyTyped(KeyEvent e)
	   {
	   }
	   public void keyReleased(KeyEvent e)
	   {
	     Command c = (Command)commandList.getSelectedValue();
	     if (c == null) return;
	     // The address is stored first, so refreshRecipients runs after c.address holds the new
	     // text.
	     c.address = addressField.getText();
	     message.refreshRecipients();
	   }   
	});
	JLabel textLabel = new JLabel(bundle.getString("text"));
	textLabel.setBounds(180,220,80,21);
	this.add(textLabel);
	textArea.addKeyListener(new KeyListener()
	{
	  public void keyPressed(KeyEvent e)
	  {
	  }
	   public void keyTyped(KeyEvent e)
	   {
	   }
	   public void keyReleased(KeyEvent e)
	   {
	     Command c = (Command)commandList.getSelectedValue();
	     if (c == null) return;
	     c.text = textArea.getText();
	   }   
	});
	// textArea gets no bounds of its own; the scroll pane wrapping it is what is sized and added.
	JScrollPane textPane = new JScrollPane(textArea);
	textPane.setBounds(new Rectangle(260, 220, 185, 100));
      this.add(notice);
      this.add(configureButton);
      this.add(commandList);
      this.add(executeBox);
      this.add(commandField);
      this.add(emailBox);
      this.add(addressField);
      this.add(textPane);
     

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void initCommands()
  {
    for (int i=0; i<10; i++)
    {
      commands[i] = new Command("");
    }
  }
  
  /**
   * Selecting index 0 fires the selection listener, which loads the first command into the
   * controls; commandList exists only when a Message was given.
   */
  public final void selectFirst()
  {
    commandList.setSelectedIndex(0);
  }

  
  public class Command
  {
    private String name;
    
    Command(String s)
    {
      name = s;
    }
    
    /**
     * The JList displays each Command by this name.
     */
    public final String toString()
    {
      return name;
    }

    /**
     * Edited in place by the listeners above; empty strings and false are the values before any
     * edit.
     */
    public String command = "";
    public boolean execute = false;
    public boolean email = false;
    public String address = "";
    public String text = "";

  }

}
