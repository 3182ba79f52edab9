/*
 * Shows the details of one socket on one unit in a 200x470 offscreen image. It draws the unit's
 * name, its two input voltages, eight outlet currents, two sine traces and four buttons. Each
 * paint reads fresh values from the IRMSTools ancestor four containers up, at
 * components[unitIndex]. Clicking a button opens a Yes/No dialog. On Yes, it calls setSocketState
 * on that same ancestor with action code 0 (off), 1 (line A), 2 (line B) or 3 (reset). addNotify
 * must run before paint, because it creates the buffer.
 */
package Io;

import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

public class IRMSConfig extends Component implements MouseListener
{
    private Image image;
    private Graphics offscreen;
    /**
     * This field is static, so every constructor overwrites it and every panel draws the image
     * passed to the most recent one.
     */
    private static Image buttonImage;
    /**
     * unitIndex indexes IRMSTools.components. socketIndex is zero-based and is shown to the user
     * plus one.
     */
    public int unitIndex,socketIndex;

    public IRMSConfig(int pdu,int s,Image i)
    {
        unitIndex = pdu;
        socketIndex = s;
        buttonImage = i;
        // The panel registers itself, so its own clicks reach mouseClicked.
        this.addMouseListener(this);
    }

    // Disable AWT's default drawing method
    public void update(Graphics g)
    {
        paint(g);
    }

    // Initialize offscreen buffer
    public void addNotify()
    {
        super.addNotify();

        // paint writes to offscreen without a check, so a paint before this point would throw
        // NullPointerException.
        image = createImage(200, 470);
        offscreen = image.getGraphics();

    }

    public void mousePressed(MouseEvent e){}

    public void mouseReleased(MouseEvent e){}

    public void mouseExited(MouseEvent e){}

    public void mouseEntered(MouseEvent e){}

    public void mouseClicked(MouseEvent e)
    {
        // Each hit rectangle starts at the same x (16, 60, 104, 148) and y 400 as a drawn button.
        // The four checks are independent, and each maps to its action code.
        if(Framer.isMouseInRect(e,16,400,36,40)) confirmAction(0);
        if(Framer.isMouseInRect(e,60,400,36,40)) confirmAction(1);
        if(Framer.isMouseInRect(e,104,400,36,40)) confirmAction(2);
        if(Framer.isMouseInRect(e,148,400,36,40)) confirmAction(3);
        // Result unused
        getParent().getParent().getParent().getParent();
    }

    private void confirmAction(int action)
    {
        String temp;
        switch(action)
        {
            case 1 :
                temp = "socket " + (socketIndex+1) + " on line A";
                break;
            case 2 :
                temp = "socket " + (socketIndex+1) + " on line B";
                break;
            case 3 :
                temp = "socket " + (socketIndex+1) + " reset";
                break;
            // The default branch covers code 0 and any other value. For example, socketIndex 2
            // with action 1 gives "socket 3 on line A".
            default :
                temp = "socket " + (socketIndex+1) + " off";
        }

        // The lookup runs before the dialog, so a wrong ancestor type throws even if the user
        // would have chosen No.
        IRMSTools irt = (IRMSTools)getParent().getParent().getParent().getParent();

        int conf = JOptionPane.showConfirmDialog(null,"Please confirm " + temp,"IRMSTools",JOptionPane.YES_NO_OPTION);
        // Choosing No or closing the dialog sends nothing.
        if(conf==JOptionPane.YES_OPTION) irt.setSocketState(unitIndex,socketIndex,action);

    }
    public void paint(Graphics g)
    {
        IRMSTools irmst = (IRMSTools)getParent().getParent().getParent().getParent();
        // The unit is looked up again on every paint, so values written elsewhere, such as the
        // voltages set by the SNMP handler, show up on the next repaint.
        IRMSComponent irms = irmst.components[unitIndex];

        offscreen.setColor(Color.black);
        offscreen.setFont(new Font("Dialog", Font.PLAIN, 15));
        offscreen.fillRect(0,0,200,470);

        offscreen.setColor(Color.yellow);

        // The unit number is shown zero-based, unlike the socket number below.
        offscreen.drawString("IRMS " + unitIndex, 80, 30);

        offscreen.drawString(irms.name, 40, 50);
        offscreen.setColor(Color.white);
        offscreen.drawLine(25,95,175,95);

        offscreen.setColor(new Color(0,230,0));
        // The green box spans x 10..190 and y 180..270. The eight currents sit on it in two
        // columns of four.
        offscreen.fillRect(10,180,180,90);

        offscreen.setFont(new Font("Dialog", Font.PLAIN, 12));
        offscreen.drawString("VinA: " + irms.voltageA + " V",10,140);
        offscreen.setColor(new Color(150,150,240));
        offscreen.drawString("VinB: " + irms.voltageB + " V",110,140);

        offscreen.setColor(new Color(0,60,0));
        offscreen.drawString("Iout1: " + irmst.components[unitIndex].sockets[0].current + " A", 20, 200);
        offscreen.drawString("Iout2: " + irmst.components[unitIndex].sockets[1].current + " A", 20, 220);
        offscreen.drawString("Iout3: " + irmst.components[unitIndex].sockets[2].current + " A", 20, 240);
        offscreen.drawString("Iout4: " + irmst.components[unitIndex].sockets[3].current + " A", 20, 260);
        offscreen.drawString("Iout5: " + irmst.components[unitIndex].sockets[4].current + " A", 110, 200);
        offscreen.drawString("Iout6: " + irmst.components[unitIndex].sockets[5].current + " A", 110, 220);
        offscreen.drawString("Iout7: " + irmst.components[unitIndex].sockets[6].current + " A", 110, 240);
        offscreen.drawString("Iout8: " + irmst.components[unitIndex].sockets[7].current + " A", 110, 260);

        offscreen.setColor(Color.yellow);

        offscreen.setFont(new Font("Dialog", Font.PLAIN, 15));
        offscreen.drawString("Socket " + (socketIndex+1),80,370);

        // Button Off
        offscreen.setColor(new Color(150,150,150));
        // Each color set after a drawImage becomes the fill and label color of the next button. In
        // order: gray for Off, green for In A, blue for In B and yellow for Rst.
        offscreen.fillRect(16,400,36,24);
        offscreen.drawString("Off",21,445);
        offscreen.setColor(new Color(0,240,0));
        offscreen.drawImage(buttonImage,16,400,this);
        // Button LineA
        offscreen.fillRect(60,400,36,24);
        offscreen.drawString("In A",65,445);
        offscreen.setColor(new Color(150,150,240));
        offscreen.drawImage(buttonImage,60,400,this);
        // Button LineB
        offscreen.fillRect(104,400,36,24);
        offscreen.drawString("In B",109,445);
        offscreen.setColor(new Color(255,255,0));
        offscreen.drawImage(buttonImage,104,400,this);
        // Button Reset
        offscreen.fillRect(148,400,36,24);
        offscreen.drawString("Rst",153,445);
        offscreen.drawImage(buttonImage,148,400,this);


        // Line A waveform
        if(!irms.blackoutA)
        {
            offscreen.setColor(new Color(0,240,0));
            for(int t=25;t<176;t++)
            {
                // This computes y = 95 + 30·sin(t/15 + radians(phaseShift)), so the shift in
                // degrees becomes a phase offset. The amplitude is 30 px, the period is about 94
                // px and the cast truncates toward zero. With phaseShift 90 and t=25,
                // sin(1.667+1.571) ≈ -0.096, which gives 95 + (int)(-2.88) = 93.
                int h = 95+(int)(Math.sin((double)((double)t+Math.toRadians(irms.phaseShift)*15d)/((double)15))*30d);
                offscreen.drawLine(t,h,t,h);
            }
        }

        // Line B waveform
        if(!irms.blackoutB)
        {
            offscreen.setColor(new Color(150,150,240));
            for(int t=25;t<176;t++)
            {
                // Line B is drawn unshifted and after line A, so where the two traces overlap, B's
                // pixels cover A's.
                int h = 95+(int)(Math.sin((double)t/(double)15)*30d);
                offscreen.drawLine(t,h,t,h);
            }
        }

        offscreen.setColor(Color.black);
        offscreen.fillRect(0,70,25,50);
        offscreen.fillRect(175,70,25,50);

        g.drawImage(image,0,0,this);
    }

}
