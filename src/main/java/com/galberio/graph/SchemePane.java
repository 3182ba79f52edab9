/*
 * Shows a clickable power diagram beside a black info panel of seven text rows under a title. An
 * inner component paints the diagram, blinking relay icons, a pulsing highlight box and a mouse
 * crosshair. It runs its own thread that advances a shared blink phase and repaints. Mouse clicks
 * pick one of five sections (0 general, 1 input, 2 battery, 3 output, 4 bypass) in selectedPart,
 * and updateInfoPanel fills the labels from string fields that callers set beforehand, laid out
 * according to topology.
 */
package com.galberio.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Both children are placed with absolute bounds, so the diagram coordinates used in paint and
 * sectionAt assume the 404x300 size set in the constructor.
 */
public class SchemePane extends JPanel
{
    /**
     * Draws the diagram and a crosshair under the mouse, and runs its own thread that advances the
     * blink phase and repaints while the component is displayable.
     */
    class SchemeComponent extends JComponent implements Runnable
    {
        /**
         * Last pointer position, written only by sectionAt; the crosshair is drawn from these.
         */
        int mouseX;
        int mouseY;
        private ImageIcon schemaIcon;
        private ImageIcon inputRelayIcon;
        private ImageIcon outputRelayIcon;
        private ImageIcon bypassRelayIcon;
        private ImageIcon batteryRelayIcon;
        private ImageIcon batteryAltIcon;
        /**
         * When false, paint skips the highlight box and the relay icons and shows only the gray
         * diagram.
         */
        private boolean enabledFlag;
        /**
         * Identity of the running animation thread; run loops only while this still names the
         * current thread, so setting it to null stops the loop.
         */
        private volatile Thread thread;

        SchemeComponent()
        {
            // Each icon is loaded from the classpath root; an image missing from the jar leaves
            // that icon empty.
            schemaIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schema.gif"));
            inputRelayIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schemainr.gif"));
            outputRelayIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schemaout.gif"));
            bypassRelayIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schemabypr.gif"));
            batteryRelayIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schemabatr.gif"));
            batteryAltIcon = new ImageIcon(SchemePane.this.getClass().getResource("/img/trek1/schemabaty.gif"));
            enabledFlag = true;
            // Two separate listener instances, one for clicks and enter/exit and one for movement;
            // they share state only through the enclosing fields.
            addMouseListener(new SchemeListener());
            addMouseMotionListener(new SchemeListener());
            // The animation thread starts in addNotify and ends in removeNotify.
        }

        @Override
        public void addNotify()
        {
            super.addNotify();
            // Starting here rather than in the constructor ties the thread to the component being
            // shown; after removeNotify clears the field, a new add starts a fresh thread.
            if(thread == null)
                (thread = new Thread(this)).start();
        }

        @Override
        public void removeNotify()
        {
            // Clearing the volatile field first makes the running loop exit at its next check.
            thread = null;
            super.removeNotify();
        }

        @Override
        public void setEnabled(boolean flag)
        {
            enabledFlag = flag;
            // Enabling reloads the original image instead of undoing the filter, so repeated
            // disable/enable cycles do not keep darkening it.
            if(flag)
                schemaIcon = new ImageIcon(getClass().getResource("/img/trek1/schema.gif"));
            else
                schemaIcon = new ImageIcon(GrayFilter.createDisabledImage(schemaIcon.getImage()));
            repaint();
        }

        @Override
        public void paint(Graphics graphics)
        {
            graphics.setColor(Color.WHITE);
            if(enabledFlag)
            {
                Graphics graphics1 = graphics;
                graphics1.setColor(Color.white);
                // Each case draws two nested rectangles 5 px apart, giving a double outline around
                // the selected section.
                switch(selectedPart)
                {
                case 1:
                    SchemeComponent schemecomponent = this;
                    // At blinkPhase 50 this box (0,122)-(113,182) is drawn at x 28, y 137 with
                    // size 56x30, half-grown around its center (56,152).
                    schemecomponent.drawHighlight(graphics1, 0, 122, 113, 182);
                    schemecomponent.drawHighlight(graphics1, 5, 127, 108, 177);
                    break;

                case 2:
                    SchemeComponent schemecomponent1 = this;
                    schemecomponent1.drawHighlight(graphics1, 163, 182, 232, 230);
                    schemecomponent1.drawHighlight(graphics1, 168, 187, 227, 225);
                    break;

                case 3:
                    SchemeComponent schemecomponent2 = this;
                    schemecomponent2.drawHighlight(graphics1, 282, 122, 398, 182);
                    schemecomponent2.drawHighlight(graphics1, 287, 127, 393, 177);
                    break;

                case 4:
                    SchemeComponent schemecomponent3 = this;
                    schemecomponent3.drawHighlight(graphics1, 60, 80, 330, 162);
                    schemecomponent3.drawHighlight(graphics1, 65, 85, 325, 157);
                    break;

                case 0:
                default:
                    SchemeComponent schemecomponent4 = this;
                    schemecomponent4.drawHighlight(graphics1, 0, 70, 398, 232);
                    schemecomponent4.drawHighlight(graphics1, 5, 75, 393, 227);
                    break;
                }
            }
            // Drawn after the highlight boxes, so the diagram image is painted over any part of
            // them it covers.
            graphics.drawImage(schemaIcon.getImage(), 0, 100, this);
            if(enabledFlag)
            {
                // Phase runs 0..99, so each active relay icon is shown for phases 51..99, just
                // under half of each cycle.
                if(inputRelayOn && blinkPhase > 50)
                    graphics.drawImage(inputRelayIcon.getImage(), 0, 142, this);
                if(outputRelayOn && blinkPhase > 50)
                    graphics.drawImage(outputRelayIcon.getImage(), 285, 144, this);
                if(bypassRelayOn && blinkPhase > 50)
                    graphics.drawImage(bypassRelayIcon.getImage(), 78, 103, this);
                // Both battery icons share one position; when both flags are set the battery relay
                // icon is drawn last and ends up on top.
                if(batteryAltOn && blinkPhase > 50)
                    graphics.drawImage(batteryAltIcon.getImage(), 178, 162, this);
                if(batteryRelayOn && blinkPhase > 50)
                    graphics.drawImage(batteryRelayIcon.getImage(), 178, 162, this);
            }
            if(mouseInside)
            {
                Graphics graphics2 = graphics;
                // Red while a mouse button is held, yellow otherwise.
                if(mousePressed)
                    graphics2.setColor(Color.red);
                else
                    graphics2.setColor(Color.yellow);
                // Four dots mark where the crosshair meets the edges of the 404x300 area; the top
                // and left ones start at -5 and are clipped to half.
                graphics2.fillOval(mouseX - 5, -5, 10, 10);
                graphics2.fillOval(-5, mouseY - 5, 10, 10);
                graphics2.fillOval(mouseX - 5, 295, 10, 10);
                graphics2.fillOval(399, mouseY - 5, 10, 10);
                graphics2.drawLine(mouseX, 0, mouseX, 300);
                graphics2.drawLine(0, mouseY, 404, mouseY);
                // Tick marks every 20 px along both crosshair lines, from 0 to 380.
                for(int i = 0; i < 20; i++)
                {
                    graphics2.drawLine(mouseX - 2, i * 20, mouseX + 2, i * 20);
                    graphics2.drawLine(i * 20, mouseY - 2, i * 20, mouseY + 2);
                }

                graphics2.drawString(mouseX + "; " + mouseY, mouseX - 40, mouseY + 10);
                // The section label comes from hoveredPart, which follows the mouse, not from the
                // clicked selectedPart.
                switch(hoveredPart)
                {
                case 1:
                    graphics2.drawString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Input"), mouseX + 2, mouseY - 2);
                    break;

                case 2:
                    graphics2.drawString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Battery"), mouseX + 2, mouseY - 2);
                    break;

                case 3:
                    graphics2.drawString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Output"), mouseX + 2, mouseY - 2);
                    break;

                case 4:
                    graphics2.drawString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Bypass"), mouseX + 2, mouseY - 2);
                    break;

                case 0:
                default:
                    graphics2.drawString(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("General"), mouseX + 2, mouseY - 2);
                    break;
                }
            }
        }

        public void run()
        {
            // Each pass advances the phase, sleeps, then repaints; the loop ends once removeNotify
            // clears the thread field.
            while (thread == Thread.currentThread()) 
            {
                // Pre-increment then modulo wraps the phase from 99 back to 0.
                blinkPhase = ++blinkPhase % 100;
                try
                {
                    int i;
                    // 100 steps of 20, 14 or 10 ms give a full blink cycle of about 2 s for
                    // general, 1.4 s for bypass and 1 s for the other sections.
                    if(selectedPart == 0)
                        i = 20;
                    else
                    if(selectedPart == 4)
                        i = 14;
                    else
                        i = 10;
                    Thread.sleep(i);
                }
                catch(Exception exception)
                {
                    // An interrupted sleep is only printed; the loop goes on while the thread
                    // field still matches.
                    exception.printStackTrace();
                }
                // This repaint also refreshes the crosshair, since the enter, exit and release
                // handlers do not repaint themselves.
                repaint();
            }
        }

        /**
         * Shared between the animation thread and the event thread; mousePressed resets it to 0 to
         * restart the highlight growth.
         */
        int blinkPhase;

        /**
         * Draws the box with corners (i,j) and (k,l) scaled by blinkPhase/100 around its center:
         * phase 0 gives a zero-size box at the center, phase 99 nearly the full box.
         */
        private void drawHighlight(Graphics graphics, int i, int j, int k, int l)
        {
            // Integer division, so odd spans round the center down.
            int i1 = (i + k) / 2;
            int j1 = (j + l) / 2;
            graphics.drawRect(i + (i1 - i) * (100 - blinkPhase) / 100, j + (j1 - j) * (100 - blinkPhase) / 100, (k - i) * blinkPhase / 100, (l - j) * blinkPhase / 100);
        }


        {
            // Runs before the constructor body, so the first frames start at phase 5.
            enabledFlag = true;
            blinkPhase = 5;
        }

        class SchemeListener extends MouseInputAdapter
        {

            @Override
            public void mouseMoved(MouseEvent mouseevent)
            {
                // Movement updates only the hovered section; the selection changes only on a
                // press.
                hoveredPart = sectionAt(mouseevent);
                component.repaint();
            }

            @Override
            public void mousePressed(MouseEvent mouseevent)
            {
                mousePressed = true;
                // sectionAt also stores the pointer position used by the crosshair.
                selectedPart = sectionAt(mouseevent);
                // Restarting at 0 makes the new highlight grow from its center immediately.
                component.blinkPhase = 0;
                // Runs on the event thread, so the labels change in the same click.
                updateInfoPanel();
                component.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent mouseevent)
            {
                mousePressed = false;
            }

            @Override
            public void mouseEntered(MouseEvent mouseevent)
            {
                mouseInside = true;
            }

            @Override
            public void mouseExited(MouseEvent mouseevent)
            {
                mouseInside = false;
            }

            // 1 = input, 2 = battery, 3 = output, 4 = bypass, 0 = general
            private int sectionAt(MouseEvent mouseevent)
            {
                mouseX = mouseevent.getX();
                mouseY = mouseevent.getY();
                // Strict bounds leave the border pixels x 0, 113, 285 and y 142, 240 outside these
                // bands.
                if(0 < mouseX && mouseX < 113 && 142 < mouseY && mouseY < 240)
                    return 1;
                if(113 < mouseX && mouseX < 285 && 142 < mouseY && mouseY < 240)
                    return 2;
                if(285 < mouseX && mouseX < 395 && 142 < mouseY && mouseY < 240)
                    return 3;
                // Only x 71..319 with y 81..141 maps to bypass; for example (200,100) gives 4,
                // while (200,60) gives 0.
                return 70 >= mouseX || mouseX >= 320 || 80 >= mouseY || mouseY >= 142 ? 0 : 4;
            }

            private SchemeComponent component;


            SchemeListener()
            {
                // Held so the listener can reach blinkPhase and repaint on the component that
                // created it.
                component = SchemeComponent.this;
            }
        }
    }

    public SchemePane()
    {
        infoPanel = new JPanel();
        titleLabel = new JLabel();
        titleLabel.setBackground(Color.black);
        titleLabel.setForeground(Color.cyan);
        row1Label = new JLabel();
        row1Label.setBackground(Color.black);
        row1Label.setForeground(Color.cyan);
        row2Label = new JLabel();
        row2Label.setBackground(Color.black);
        row2Label.setForeground(Color.cyan);
        row3Label = new JLabel();
        row3Label.setBackground(Color.black);
        row3Label.setForeground(Color.cyan);
        row4Label = new JLabel();
        row4Label.setBackground(Color.black);
        row4Label.setForeground(Color.cyan);
        row5Label = new JLabel();
        row5Label.setBackground(Color.black);
        row5Label.setForeground(Color.cyan);
        row6Label = new JLabel();
        row6Label.setBackground(Color.black);
        row6Label.setForeground(Color.cyan);
        row7Label = new JLabel();
        row7Label.setBackground(Color.black);
        row7Label.setForeground(Color.cyan);
        // Null layout, so every child below needs explicit bounds to be visible.
        setLayout(null);
        infoPanel.setLayout(null);
        infoPanel.setBorder(new SoftBevelBorder(0));
        infoPanel.add(titleLabel);
        titleLabel.setBounds(20, 5, 81, 25);
        titleLabel.setFont(new Font("Dialog",1,15));
        infoPanel.add(row1Label);
        // Rows are 30 px apart from y 50 to y 230, inside the 310 px high panel.
        row1Label.setBounds(20, 50, 180, 17);;
        infoPanel.add(row2Label);
        row2Label.setBounds(20, 80, 180, 17);;
        infoPanel.add(row3Label);
        row3Label.setBounds(20, 110, 180, 17);;
        infoPanel.add(row4Label);
        row4Label.setBounds(20, 140, 180, 17);;
        infoPanel.add(row5Label);
        row5Label.setBounds(20, 170, 180, 17);;
        infoPanel.add(row6Label);
        row6Label.setBounds(20, 200, 180, 17);;
        infoPanel.add(row7Label);
        row7Label.setBounds(20, 230, 180, 17);;
        add(infoPanel);
        // The panel starts at x 415, just right of the diagram, which spans x 10..414.
        infoPanel.setBounds(415, 20, 180, 310);
        infoPanel.setBackground(Color.black);
        SchemeComponent schemeComponent = new SchemeComponent();
        add(schemeComponent);
        schemeComponent.setBounds(10, 10, 404, 300);
        setBackground(Color.black);
        // Read once here; setInputVoltages puts it in front of each voltage reading.
        voltageLabel = java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Voltage");
    }
private boolean mouseInside = false;
private boolean mousePressed = false;
/**
 * Section code 0..4 from the last click; any other value falls into the general branches of paint,
 * run and updateInfoPanel.
 */
int selectedPart;
int hoveredPart;
/**
 * These flags are read on each paint and cause the matching relay icon to blink while true.
 */
boolean inputRelayOn = false;
boolean outputRelayOn = false;
boolean batteryRelayOn = false;
boolean bypassRelayOn = false;
boolean batteryAltOn = false;
/**
 * Decides which stored strings updateInfoPanel shows and whether setInputVoltages fills the second
 * and third input lines; set it before those calls.
 */
public com.galberio.graph.StandardPane2.Type topology = com.galberio.graph.StandardPane2.Type.MONOMONO;
/**
 * Formatted by setInputVoltages; null until it is first called, which JLabel shows as no text.
 */
private java.lang.String inputVoltageL1;
private java.lang.String inputVoltageL2;
private java.lang.String inputVoltageL3;
java.lang.String inputPhase1;
java.lang.String outputSummary;
java.lang.String outputPhase1;
java.lang.String outputPhase2;
java.lang.String outputPhase3;
java.lang.String outputPhase4;
java.lang.String outputPhase5;
java.lang.String batterySummary;
java.lang.String batteryVoltage;
java.lang.String batteryCurrent;
java.lang.String outputNeutral;
java.lang.String bypassVoltage;
java.lang.String bypassSummary;
java.lang.String bypassPhase2;
java.lang.String bypassPhase3;
java.lang.String generalSummary;
java.lang.String generalPhase1;
java.lang.String generalPhase2;
java.lang.String voltageLabel;
private JPanel infoPanel;
private JLabel titleLabel;
private JLabel row1Label;
private JLabel row2Label;
private JLabel row3Label;
private JLabel row4Label;
private JLabel row5Label;
private JLabel row6Label;
private JLabel row7Label;

/**
 * Rewrites all eight labels for the selected section, so rows left over from another section are
 * cleared with "" or null.
 */
final void updateInfoPanel()
{
    switch(selectedPart)
    {
    case 1:
        titleLabel.setText(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Input"));
        row1Label.setText(inputVoltageL1);
        // A MONOMONO input shows its phase string on row 2; other topologies show it on row 4
        // after the three line voltages.
        if(topology == com.galberio.graph.StandardPane2.Type.MONOMONO)
            row2Label.setText(inputPhase1);
        else
            row2Label.setText(inputVoltageL2);
        // In MONOMONO setInputVoltages has set this to "", so row 3 comes out blank.
        row3Label.setText(inputVoltageL3);
        if(topology != com.galberio.graph.StandardPane2.Type.MONOMONO)
            row4Label.setText(inputPhase1);
        else
            row4Label.setText("");
        row5Label.setText("");
        row6Label.setText("");
        row7Label.setText("");
        break;

    case 2:
        titleLabel.setText(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Battery"));
        row1Label.setText(batterySummary);
        row2Label.setText(batteryVoltage);
        row3Label.setText(batteryCurrent);
        row4Label.setText(null);
        row5Label.setText("");
        row6Label.setText("");
        row7Label.setText("");
        break;

    case 3:
        titleLabel.setText(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Output"));
        row1Label.setText(outputSummary);
        // Only TRITRI output fills six rows; other topologies show just outputPhase3 and the
        // neutral line.
        if(topology == com.galberio.graph.StandardPane2.Type.TRITRI)
        {
            row2Label.setText(outputPhase1);
            row3Label.setText(outputPhase2);
            row4Label.setText(outputPhase3);
            row5Label.setText(outputPhase4);
            row6Label.setText(outputPhase5);
            row7Label.setText(outputNeutral);
        } else
        {
            row2Label.setText(outputPhase3);
            row3Label.setText(outputNeutral);
            row4Label.setText("");
            row5Label.setText("");
            row6Label.setText("");
            row7Label.setText("");
        }
        break;

    case 4:
        titleLabel.setText(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("Bypass"));
        row1Label.setText(bypassSummary);
        // MONOMONO bypass shows one voltage line; others show two phase strings and then the
        // voltage.
        if(topology == com.galberio.graph.StandardPane2.Type.MONOMONO)
        {
            row2Label.setText(bypassVoltage);
            row3Label.setText("");
            row4Label.setText("");
            row5Label.setText("");
            row6Label.setText("");
            row7Label.setText("");
        } else
        {
            row2Label.setText(bypassPhase2);
            row3Label.setText(bypassPhase3);
            row4Label.setText(bypassVoltage);
            row5Label.setText("");
            row6Label.setText("");
            row7Label.setText("");
        }
        break;

    case 0:
    default:
        titleLabel.setText(java.util.ResourceBundle.getBundle("i18n/ManagerBundle", java.util.Locale.getDefault()).getString("General"));
        row1Label.setText(generalSummary);
        row2Label.setText(generalPhase1);
        row3Label.setText(generalPhase2);
        row4Label.setText("");
        row5Label.setText("");
        row6Label.setText("");
        row7Label.setText("");
        break;
    }
}

public final void setInputVoltages(int i, int j, int k)
{
    // Produces text such as the localized voltage label followed by " 230 V" for i = 230.
    inputVoltageL1 = (new StringBuilder()).append(voltageLabel).append(" ").append(i).append(" V").toString();
    // The j and k readings are used only outside MONOMONO; otherwise those lines are blanked.
    if(topology != com.galberio.graph.StandardPane2.Type.MONOMONO)
    {
        inputVoltageL2 = (new StringBuilder()).append(voltageLabel).append(" ").append(j).append(" V").toString();
        inputVoltageL3 = (new StringBuilder()).append(voltageLabel).append(" ").append(k).append(" V").toString();
    } else
    {
        inputVoltageL2 = "";
        inputVoltageL3 = "";
    }
    // Pushes the new strings to the labels right away if the input section is selected.
    updateInfoPanel();
}

public final void refreshInfo(int i)
{
    // Re-renders the labels from the currently stored strings for the selected section.
    updateInfoPanel();
}

public final void setSchemeEnabled(boolean flag)
{
    // Covers the diagram component, whose setEnabled override grays or restores its image, and the
    // info panel itself.
    Component acomponent[] = getComponents();
    for(int i = 0; i < acomponent.length; i++)
        acomponent[i].setEnabled(flag);

    // The labels sit inside the info panel, so they need a second pass.
    acomponent = infoPanel.getComponents();
    for(int j = 0; j < acomponent.length; j++)
        acomponent[j].setEnabled(flag);

}

}
