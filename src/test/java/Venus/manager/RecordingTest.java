/*
 * Records and replays graph data through the running main window. The test logs in as root and
 * inserts a local node. It points UPSnmp.scheduler at that node so that values pushed through
 * ManagerUI setters reach the node's graph series. Three rounds of values go in one second apart
 * while recording to a file. The test then checks the file length, replays the file with Play and
 * reads the values back from the chart windows it opens.
 */
package Venus.manager;

import static Venus.manager.MainWindowFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import Venus.UPSnmp;

import com.galberio.graph.StandardPane2;
import com.galberio.swing.UserAdmin;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

/** Data recording from the graph tab while values arrive, and its replay from the Play button. */
class RecordingTest {

    /**
     * Supplies the localized texts used to find buttons and chart titles.
     */
    static final ResourceBundle B = ResourceBundle.getBundle("i18n/ManagerBundle");

    /** One poll answer as RespHandler hands it to the main window (UPS-MIB units). */
    static void values(ManagerUI ui, int i) {
        // The setters take raw poll values. Only some of them shift with i, so replay can tell
        // samples apart: battery 2720, 2721, 2722 and load 40, 41, 42.
        ui.setPriority(2720 + i);          // battery voltage, 0.1 V
        ui.setVoltage(500);                // input frequency, 0.1 Hz
        ui.setPair(229 + i, 0);            // input voltages
        ui.setPair(230, 1);
        ui.setPair(231, 2);
        ui.setCurrent(499);                // output frequency, 0.1 Hz
        ui.setColor(228, 229, 230);        // output voltages
        ui.setWindow(40 + i, 41, 42);      // output load %
        ui.setRange(225 + i, 226, 227);    // bypass voltages
        ui.setFrequency(501);              // bypass frequency, 0.1 Hz
    }

    /**
     * Returns the first chart whose title matches exactly, and fails the test if there is none.
     */
    static JFreeChart chart(List<JFreeChart> charts, String title) {
        for (JFreeChart c : charts) {
            if (c.getTitle().getText().equals(title)) {
                return c;
            }
        }
        throw new AssertionError("no chart " + title);
    }

    @Test
    void recordWhilePolledAndReplayChart() throws Exception {
        ManagerUI ui = start();
        ui.login(UserAdmin.root);
        SnmpTreeNode ups = new SnmpTreeNode("UPS rec", "127.0.0.1", 1, 0, null, null, 0, 0, 0, 0, 1, 3, "public", "private", 10);
        onEdt(() -> ui.insertNode(ups));
        UPSnmp.scheduler.current = ups.monitor; // the device the scheduler polls
        UPSnmp.scheduler.idle = true;           // between walks: values go to the graphs
        onEdt(() -> ui.showPane(StandardPane2.Type.TRITRI));

        File file = new File("test-record.log").getAbsoluteFile();
        // Both buttons are looked up by localized text inside the graph pane only.
        AbstractButton record = find(ui.graphPane, AbstractButton.class, b -> B.getString("record").equals(b.getText()));
        AbstractButton stop = find(ui.graphPane, AbstractButton.class, b -> B.getString("stop").equals(b.getText()));
        // The click runs later on the event thread, because it opens a dialog that pressOk and
        // choose then answer from this thread.
        later(record::doClick);
        pressOk();
        choose(file);
        // stop becomes enabled only once recording has started.
        waitUntil(() -> stop.isEnabled());
        assertTrue(stop.isEnabled());

        for (int i = 0; i < 3; i++) {
            values(ui, i);
            Thread.sleep(1100); // the graph series take one value a second
        }
        // Three rounds one second apart give exactly three items.
        assertEquals(3, ups.frequencySeriesC.getItemCount(), "load % in the graph tab's series");

        later(stop::doClick);
        pressOk();
        // The length is checked only after record is enabled again, that is once stopping has
        // finished; 200 + 3 × 16 × 20 = 1160 bytes.
        waitUntil(() -> record.isEnabled());
        // 200-byte header, then 16 records of 20 bytes for each of the 3 samples
        assertEquals(200 + 3 * 16 * 20, file.length());

        // Play is found by its tooltip, anywhere in the main window.
        AbstractButton play = find(ui, AbstractButton.class, b -> B.getString("play").equals(b.getToolTipText()));
        later(play::doClick);
        choose(file);
        List<JFreeChart> charts = new ArrayList<>();
        // The list is rebuilt on each poll, so it ends up holding only the frames showing when the
        // condition holds.
        waitUntil(() -> {
            charts.clear();
            for (Window w : Window.getWindows()) {
                if (w instanceof ChartFrame && w.isShowing()) {
                    charts.add(((ChartFrame) w).getChartPanel().getChart());
                }
            }
            return charts.size() >= 8;
        });
        assertEquals(8, charts.size());

        // The Load chart has one series for each of the three setWindow arguments. Series 0
        // carries 40 + i and series 1 stays at 41.
        XYDataset load = chart(charts, B.getString("Load")).getXYPlot().getDataset();
        assertEquals(3, load.getSeriesCount());
        assertEquals(3, load.getItemCount(0));
        for (int i = 0; i < 3; i++) {
            assertEquals(40 + i, load.getYValue(0, i), 0.0);
            assertEquals(41, load.getYValue(1, i), 0.0);
        }
        // Third sample (i = 2): setRange gave 227 and 226 for the second and third bypass values,
        // which land in series 2 and 1.
        XYDataset bypass = chart(charts, B.getString("bypvolt")).getXYPlot().getDataset();
        assertEquals(227, bypass.getYValue(2, 2), 0.0);
        assertEquals(226, bypass.getYValue(1, 2), 0.0);
        XYDataset battery = chart(charts, B.getString("batvolt")).getXYPlot().getDataset();
        // The first sample's raw 2720 is expected back as 272.
        assertEquals(272, battery.getYValue(0, 0), 0.0);
        // Closes the replay frames so later tests do not find them among the windows.
        for (Window w : Window.getWindows()) {
            if (w instanceof ChartFrame) {
                w.dispose();
            }
        }
    }
}
