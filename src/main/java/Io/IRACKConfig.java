/*
 * Draws two animated toggles, each a dot with three spinning wedges, gray when off and green when
 * on, into a 200x50 offscreen image that is then copied to the screen. The on/off flags are the
 * static fields IRACKComponent.lineAEnabled and lineBEnabled, shared with other code. run() loops
 * forever: each enabled toggle's phase steps by 10, then the component repaints and sleeps 20 ms.
 * mousePressed flips a flag and sends a query over the serial link of the IRMSTools ancestor four
 * containers up, and flips the flag back if sending throws. addNotify must run before paint,
 * because paint draws into the buffer that addNotify creates.
 */
package Io;

import com.galberio.awt.Framer;
import com.galberio.nsio.IRSER;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class IRACKConfig extends Component implements MouseListener, Runnable
{
    private Image image;
    private Graphics offscreen;
    private int phaseA,phaseB;

    @Override
    public void run() {
        while(true) {
            try {
                if (IRACKComponent.lineAEnabled) {
                    // Java's % keeps the sign of the dividend, so the phase stays in -121..0. For
                    // example, it goes 0, -10, …, -120, then -130 % 122 = -8.
                    phaseA = (phaseA - 10) % 122;
                }
                if (IRACKComponent.lineBEnabled) {
                    phaseB = (phaseB - 10) % 122;
                }
                repaint();
                // 20 ms gives about 50 steps a second. Any exception, including an interrupt, is
                // printed and the loop continues.
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // The cast assumes the fourth ancestor is IRMSTools; if it is not, a ClassCastException is
        // thrown.
        IRMSTools irt = (IRMSTools)getParent().getParent().getParent().getParent();
        IRSER serial = irt.serial;

        // Toggle A
        if(Framer.isMouseInRect(e,30,5,40,40))
        {
            // The flag is flipped before sending, so the query carries the new state. The catch
            // puts it back if the send fails.
            IRACKComponent.lineAEnabled = !IRACKComponent.lineAEnabled;
            try
            {
                serial.send(serial.buildStatusQuery(IRACKComponent.lineAEnabled));
            }
            catch(Exception ex)
            {
                IRACKComponent.lineAEnabled = !IRACKComponent.lineAEnabled;
            }
        }
        // Toggle B
        if(Framer.isMouseInRect(e,120,5,40,40))
        {
            IRACKComponent.lineBEnabled = !IRACKComponent.lineBEnabled;
            try
            {
                serial.send(serial.buildAltStatusQuery(IRACKComponent.lineBEnabled));
            }
            catch(Exception ex)
            {
                IRACKComponent.lineBEnabled = !IRACKComponent.lineBEnabled;
            }
        }

    }
    public void mouseClicked(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}

    // Disable AWT's default drawing method
    public void update(Graphics g)
    {
        paint(g);
    }

    // Initialize offscreen buffer
    public void addNotify()
    {
        super.addNotify();

        // createImage returns null until the component has a peer, which is why this runs after
        // super.addNotify().
        image = createImage(200, 50);
        offscreen = image.getGraphics();

    }

    public void paint(Graphics g)
    {
        offscreen.setColor(Color.black);
        offscreen.fillRect(0,0,200,50);

        // Toggle LineA
        offscreen.setColor(Color.gray);
        if(IRACKComponent.lineAEnabled) offscreen.setColor(Color.green);
        offscreen.fillOval(45,20,10,10);
        // Three 45-degree wedges, 122 degrees apart and shifted by the phase, look like they
        // rotate as phaseA changes.
        offscreen.fillArc(30,5,40,40,phaseA,45);
        offscreen.fillArc(30,5,40,40,phaseA+122,45);
        offscreen.fillArc(30,5,40,40,phaseA+244,45);

        // Toggle LineB
        offscreen.setColor(Color.gray);
        if(IRACKComponent.lineBEnabled) offscreen.setColor(Color.green);
        offscreen.fillOval(135,20,10,10);
        offscreen.fillArc(120,5,40,40,phaseB,45);
        offscreen.fillArc(120,5,40,40,phaseB+122,45);
        offscreen.fillArc(120,5,40,40,phaseB+244,45);

        offscreen.setColor(new Color(60,60,60));
        g.drawImage(image,0,0,this);
    }

}
