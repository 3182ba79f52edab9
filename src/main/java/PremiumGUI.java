/*
 * Builds a window that collects name, company, brand, year and license type and turns them into a
 * product key and a PDF certificate. License passes the form to a PremiumLicense builder chosen by
 * type, has Premium write License.pdf in the working directory, then copies it into a folder named
 * after company and name. Load fills name, company and brand from Registration.der through
 * readRegistration. Window size and every grid margin scale with the screen through
 * breakUpViewSize and scalingFactor, which the constructor sets before building any panel.
 */
import com.galberio.util.PremiumLicense;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class PremiumGUI extends JFrame {
	private JTextField nameField;
	private JTextField companyField;
	private JButton loadButton;
	private JComboBox brandCombo;
	private JSpinner yearSpinner;
	private JComboBox licenseCombo;
	private JButton licenseButton;
	private JPanel formPanel;
	private JPanel leftSpacer;
	private JPanel rightSpacer;
	private JLabel nameLabel;
	private JLabel companyLabel;
	private JPanel keyPanel;
	private JPanel keyLeftSpacer;
	private JPanel bottomLeftPanel;
	private JPanel bottomRightPanel;

	/** Titolo originale della finestra */
	private String title = "PowerNETGuard license";

	// variabili per la gestione automatica delle dimensioni della GUI
	/** Dimensione di base del frame (altezza da usare a pieno in verticale) */
	private int breakUpViewSize;

	/** Fattore di scala per il display */
	private double scalingFactor;
	
	/** Keep the preferred dimension */
	private Dimension preferredSize;

	/**
	 * Crea la finestra per la generazione delle licenze.
	 */
	public PremiumGUI() {

		// Per prima cosa stabilisco le dimensioni del frame in base alla risoluzione.
		// obtain the screen resolution to decide what to do
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

		// X/Y var is a base value for our scaling mesurements
	    breakUpViewSize = Math.min((screenDimension.height << 2) / 3, screenDimension.width);

		// Scaling
		scalingFactor = 1.0;
		// breakUpViewSize, set just above, is the smaller of four thirds of the screen height and
		// the screen width: 1920x1080 gives min(1440, 1920) = 1440, and 1280x1024 gives min(1365,
		// 1280) = 1280. Only an exact 1280x1024 screen gets a factor of 1280/1200, about 1.067;
		// every other size keeps 1.0.
		if((screenDimension.height == 1024) && (screenDimension.width == 1280))
			scalingFactor = 1280.0/1200.0;

		// My preferred resolution
		preferredSize = new Dimension((int)(breakUpViewSize * Math.sqrt(0.20532226562499997) / scalingFactor), (int)(breakUpViewSize * Math.sqrt(0.07524353780864197) * scalingFactor));

		// form panel
		formPanel = new JPanel();
		leftSpacer = new JPanel();
		rightSpacer = new JPanel();
		nameLabel = new JLabel();
		nameField = new JTextField("");
		companyLabel = new JLabel();
		companyField = new JTextField("");
		loadButton = new JButton();

		// panel relativo alla sezione con la scelta del brand, della licenza e del bottone
		keyPanel = new JPanel();
		keyLeftSpacer = new JPanel();
		brandCombo = new JComboBox();
		yearSpinner = new JSpinner();
		licenseCombo = new JComboBox();
		licenseButton = new JButton();

		// barra del fondo, usata per fissare le altezze dei box sopra
		bottomLeftPanel = new JPanel();
		bottomRightPanel = new JPanel();

		// form panel
		formPanel.setLayout(new GridBagLayout());

		// Zero preferred size means these panels add nothing of their own and only take up spare
		// space through their grid weights.
		leftSpacer.setPreferredSize(new Dimension(0, 0));
		rightSpacer.setPreferredSize(new Dimension(0, 0));

		nameLabel.setText("Name");

		companyLabel.setText("Company");

		loadButton.setText("Load");

		keyPanel.setLayout(new GridBagLayout());
		keyLeftSpacer.setPreferredSize(new Dimension(0, 0));
		licenseButton.setText("License");

		bottomLeftPanel.setPreferredSize(new Dimension(0, 0));
		bottomRightPanel.setPreferredSize(new Dimension(0, 0));

		// Column 0 has weightx 0 and column 1 weightx 1, so labels and Load keep their natural
		// width while fields and keyPanel take all spare width; rows 0 and 4 both have weighty 1,
		// so spare height is split evenly above and below the form rows.
		formPanel.add(leftSpacer, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));
		formPanel.add(rightSpacer, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));
		formPanel.add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(2, 2, 2, 2), 0, 0));
		formPanel.add(nameField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, createMargins(2, 2, 2, 2), 0, 0));
		formPanel.add(companyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(2, 2, 2, 2), 0, 0));
		formPanel.add(companyField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, createMargins(2, 2, 2, 2), 0, 0));
		formPanel.add(loadButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(2, 2, 2, 2), 0, 0));
		formPanel.add(keyPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));
		formPanel.add(bottomLeftPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));
		formPanel.add(bottomRightPanel, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));

		// The left spacer and both combos each have weightx 1 and share spare width in thirds,
		// while the year spinner and License button stay at natural width.
		keyPanel.add(keyLeftSpacer, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(0, 0, 0, 0), 0, 0));
		keyPanel.add(brandCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, createMargins(2, 2, 2, 2), 0, 0));
		keyPanel.add(yearSpinner, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, createMargins(2, 2, 2, 2), 0, 0));
		keyPanel.add(licenseCombo, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, createMargins(2, 2, 2, 2), 0, 0));
		keyPanel.add(licenseButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, createMargins(2, 2, 2, 2), 0, 0));

		// imposto il frame
		setTitle(title);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(formPanel, BorderLayout.CENTER);

		// per la licenza
		licenseCombo.addItem("50 UPS, annuale");
		licenseCombo.addItem("\u221e UPS, annuale");
		licenseCombo.addItem("50 UPS, non scade");
		licenseCombo.addItem("\u221e UPS, non scade");

		// per il brand
		brandCombo.addItem("Riello");
		brandCombo.addItem("AROS");
		brandCombo.addItem("Neutro");

		// carica l'anno corrente
		yearSpinner.setValue(new GregorianCalendar().get(Calendar.YEAR));

		// Runs on the event thread when License is pressed: builds the code, writes the PDF, waits
		// two seconds, then copies the PDF into a per-customer folder.
		this.licenseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// seleziona la licenza da calcolare
					int index = licenseCombo.getSelectedIndex();

					String name = nameField.getText(), company = companyField.getText();

					String bName = (String)brandCombo.getSelectedItem();
					int expire = ((Integer)yearSpinner.getValue()).intValue();
					byte[] code = null;

					// Indexes follow the order items were added to licenseCombo: 0 and 1 build
					// codes that include the spinner year, 2 and 3 build codes without it, though
					// the year is still passed on to the PDF step.
					switch (index) {
					case 0:
						code = PremiumLicense.buildPCode(name, company, bName, expire);
						break;
					case 1:
						code = PremiumLicense.buildUCode(name, company, bName, expire);
						break;
					case 2:
						code = PremiumLicense.buildECode(name, company, bName);
						break;
					case 3:
						code = PremiumLicense.buildACode(name, company, bName);
						break;
					}

					// Premium writes License.pdf into the working directory, and that is the file
					// copied below.
					Premium.createLicensePdf(company, name, bName, expire, code);

					// breve pausa prima della copia del file
					try { Thread.sleep(2000); }
					catch(InterruptedException ex) { /* User interruption */ }


					// creo la cartella con la name
					File pdfDir = new File(company+" "+name);
					// For company "C" and name "N" the folder is "C N", relative to the working
					// directory; an existing folder is left in place and its License.pdf is
					// overwritten by the copy.
					pdfDir.mkdirs();

					// copio il file pdf
					File pdfOrigin = new File ("License.pdf");
					File pdfDest = new File (pdfDir.getAbsolutePath()+File.separatorChar+"License.pdf");
					try {
						FileChannel source = new FileInputStream(pdfOrigin).getChannel();
						FileChannel destination = new FileOutputStream(pdfDest).getChannel();

						source.transferTo(0, source.size(), destination);

						source.close();
						destination.close();
					}
					catch (IOException ex) { }
				}
			});

		// Fills the form from Registration.der when Load is pressed; a missing file or fewer than
		// three values throws before any field changes, and the exception is caught here.
		this.loadButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String name, company, brand;
					try {
						// legge il file xml serializzato
						String[] values = readRegistration("Registration.der");
						// recupera la name
						name = values[0];
						// recupera la company
						company = values[1];
						// recupera il brand
						brand = values[2];

						// carica i dati a schermo
						nameField.setText(name);
						// Name and company are shown before the brand is read, so a null or empty
						// brand still fills both fields and only leaves the brand selection
						// unchanged.
						companyField.setText(company);
						// seleziona il brand corretto
						switch(brand.charAt(0)) {
						// Cases follow the order of brandCombo entries: initial R selects the
						// first, A the second, and any other initial the third.
						case 'R':
							brandCombo.setSelectedIndex(0);
							break;
						case 'A':
							brandCombo.setSelectedIndex(1);
							break;
						default:
							brandCombo.setSelectedIndex(2);
						}
					}
					catch (Exception ex) {
						// mettere un messaggio??
					}

				}
			});
	}

	// centro la finestra prima di farla comparire
	@Override
	public void show() {
		// pack runs first so getWidth and getHeight hold the layout's own size; each side is then
		// raised to preferredSize, about 0.453 of breakUpViewSize divided by scalingFactor wide
		// and about 0.274 of it multiplied by scalingFactor high, which is 543 by 374 at
		// 1280x1024, before centering on screen.
		this.pack();

   		// il frame assume almeno le dimensioni preferite
   		this.setSize(new Dimension(Math.max(this.getWidth(), this.preferredSize.width), Math.max(this.getHeight(), this.preferredSize.height)));

   		this.setLocationRelativeTo(null);
		super.show();
	}

	class CustomSeparator extends JComponent {

	};

	// legge le stringhe serializzate nel file xml di registrazione
	private static String[] readRegistration(String fileName) throws Exception {
		// Entity expansion, external entities and external DTD loading are turned off, so parsing
		// reads only the file itself; a parser lacking one of these features makes setFeature
		// throw to the caller.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		InputStream in = new BufferedInputStream(new FileInputStream(fileName));
		Document doc;
		try {
			doc = dbf.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		List<String> values = new ArrayList<String>();
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			// Only element children of the root count; whitespace text and comments between them
			// are skipped.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// Each string element yields its text and each null element a null, in document order:
			// string A, null, string B gives {"A", null, "B"}; any other element name ends the
			// read with IOException.
			if ("string".equals(n.getNodeName()))
				values.add(n.getTextContent());
			else if ("null".equals(n.getNodeName()))
				values.add(null);
			else
				throw new IOException("Unexpected element: " + n.getNodeName());
		}
		return values.toArray(new String[values.size()]);
	}

   	// usato in tutti i posti per i pannelli keypad
   	private Insets createMargins(int top, int left, int bottom, int right)
   	{
   		// internal base adj for scaling
   		int baseAdj = 1000;
   		// Adding half of 1000 before the integer division rounds to the nearest pixel:
   		// breakUpViewSize 1280 and margin 2 give (2560 + 500) / 1000 = 3.
   		int baseDisp = baseAdj >> 1;

   		// Setting Margins
   		int rMargin, lMargin, tMargin, dMargin;

   		// The integer division happens before scaling and the cast then truncates; vertical
   		// margins are multiplied and horizontal ones divided by scalingFactor, so at 1280x1024 a
   		// margin of 2 becomes 3 on top and bottom but 3 / 1.067 = 2 on left and right.
   		tMargin = (int)((breakUpViewSize * top + baseDisp) / baseAdj * scalingFactor);
   		dMargin = (int)((breakUpViewSize * bottom + baseDisp) / baseAdj * scalingFactor);
   		lMargin = (int)((breakUpViewSize * left + baseDisp) / baseAdj / scalingFactor);
   		rMargin = (int)((breakUpViewSize * right + baseDisp) / baseAdj / scalingFactor);
   		return new Insets(tMargin, lMargin, dMargin, rMargin);
   	}

} // PremiumGUI
