/*
 * A panel that stacks six SingleSensorPane widgets in one column and routes each sensor reading to
 * one of them by its type code. The constructor builds and lays out the panes once through
 * initComponents. After that, updateSensor can be called any number of times, and each call
 * forwards a reading to the pane for its type.
 */
package Venus.manager;

import com.galberio.sunvision.guifx.SingleSensorPane;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class SensorPane extends JPanel {

    /** Creates new form SensorPane */
    public SensorPane() {
        initComponents();
    }

    /**
     * Type codes 0 to 5 select the humidity, irradiance, input, output, temperature and extra
     * panes in that order. Any other code matches no case, and the reading is dropped without
     * error. Every call passes false as the third argument and forwards dev_id, type, iddev and
     * valore as received, so a type 4 reading of 23.5 reaches only temperaturePane.
     */
    public final void updateSensor(int dev_id, int type, int iddev, float valore) {
        switch (type) {
            case 0:
                humidityPane.update(dev_id, type, false, iddev, valore);
                break;
            case 1:
                irradiancePane.update(dev_id, type, false, iddev, valore);
                break;
            case 2:
                inputPane.update(dev_id, type, false, iddev, valore);
                break;
            case 3:
                outputPane.update(dev_id, type, false, iddev, valore);
                break;
            case 4:
                temperaturePane.update(dev_id, type, false, iddev, valore);
                break;
            case 5:
                extraPane.update(dev_id, type, false, iddev, valore);
                break;
        }
    }

    private void initComponents() {
        humidityPane = new SingleSensorPane();
        irradiancePane = new SingleSensorPane();
        inputPane = new SingleSensorPane();
        outputPane = new SingleSensorPane();
        temperaturePane = new SingleSensorPane();
        extraPane = new SingleSensorPane();

        // All six panes sit in one non-resizable parallel group, so they share a single width,
        // with a stretchable gap preferring 72 pixels on their right.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(irradiancePane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(inputPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(outputPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(temperaturePane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(extraPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(humidityPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap(72, Short.MAX_VALUE)));
        // Panes stack at their preferred heights in the same order as the cases in updateSensor.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(humidityPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(irradiancePane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(inputPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outputPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(temperaturePane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(extraPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(36, Short.MAX_VALUE)));
    }
    /**
     * There is one pane per type code handled in updateSensor, each assigned only in
     * initComponents.
     */
    private SingleSensorPane humidityPane;
    private SingleSensorPane irradiancePane;
    private SingleSensorPane inputPane;
    private SingleSensorPane outputPane;
    private SingleSensorPane temperaturePane;
    private SingleSensorPane extraPane;
}
