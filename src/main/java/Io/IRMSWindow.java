/*
 * Internal desktop frame whose content pane holds one given component.
 */
package Io;

import java.awt.Component;

import javax.swing.JInternalFrame;

public class IRMSWindow extends JInternalFrame
{
    IRMSWindow(Component component) { getContentPane().add(component); }
}
