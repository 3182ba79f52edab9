/*
 * Builds a small frame holding the given text, an OK button and an empty spacer label, then beeps,
 * centres it on screen, shows it and disposes it two seconds later with a one-shot Swing Timer.
 * The OK button and the window close box only hide the frame; the timer's dispose still runs
 * afterwards.
 */
package com.galberio.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.border.SoftBevelBorder;

/**
 * UpsMessage
 * <br>Finestra di messaggio che si chiude da sola dopo due secondi
 */
public class UpsMessage extends JFrame {

	/**
	 * The constructor ends by calling show, which closes the message after about two
	 * seconds.
	 */
	public UpsMessage(String error) {
		super("UPSMon");
		ActionListener listener = new ActionListener() {
			private UpsMessage owner = UpsMessage.this;
        	public void actionPerformed(ActionEvent e) {
        		owner.setVisible(false);
        	}        	
        };
        // Closing the window only hides it; disposal is left to the timer started in show.
        this.addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent e) {
        		UpsMessage.this.setVisible(false);        		
        	}
        });
        ResourceBundle bundle = ResourceBundle.getBundle("i18n/ups");
        JButton buttonOK = new JButton(bundle.getString("OK"));
        buttonOK.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		UpsMessage.this.setVisible(false);
        	}
        });
        JLabel label = new JLabel(error);
        label.setSize(200, 200);
        label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        this.getContentPane().setLayout(new BorderLayout(0, 10));
        this.getContentPane().add(label, BorderLayout.CENTER);
        this.getContentPane().add(new JLabel(), BorderLayout.NORTH);
        this.getContentPane().add(buttonOK, BorderLayout.SOUTH);
        // pack sizes the frame from its contents before show centres it using getPreferredSize.
        pack();
        requestFocus();
        // Calls the overriding show below, which starts the closing timer.
        show();
	}
	/**
	 * show
	 * Centra la finestra, la mostra e la chiude dopo due secondi
	 */
	public void show() {
        java.awt.Toolkit.getDefaultToolkit().beep();
        Dimension objDim = getPreferredSize();
        Dimension objScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the frame by halving the spare space: on a 1920x1080 screen, a 300x150 frame
        // lands at (810, 465).
        setBounds(((int) objScreen.getWidth() - (int) objDim.getWidth()) / 2,
                  ((int) objScreen.getHeight() - (int) objDim.getHeight()) / 2,
                  (int) objDim.getWidth(), (int) objDim.getHeight());
        // Calls JFrame's own show to make the frame visible; calling show() here would recurse
        // into this method.
        super.show();
        try {
        	// The timer fires once after 2000 ms on the event thread and disposes the frame,
        	// whether or not it was already hidden. Each call to show starts a new timer.
        	Timer timer = new Timer(2000, new ActionListener() {
        		public void actionPerformed(ActionEvent e) {
        			UpsMessage.this.dispose();
        		}
        	});
        	timer.setRepeats(false);
        	timer.start();
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
}
