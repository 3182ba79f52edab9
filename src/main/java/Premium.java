import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds License.pdf in the working directory from the buyer data and the product key.
 */
public class Premium {

	/**
	 * Disegna il certificato in formato pdf fornito con il prodotto.
	 *
	 * @param name nome acquirente
	 * @param company società acquirente
	 * @param brand nome del brand attribuito a questo prodotto
	 * @param expire anno di scadenza
	 * @param hCode product key
	 */
	public static void createLicensePdf(String company,
	                                    String name,
	                                    String brand,
	                                    int expire,
	                                    byte[] hCode) {

		// Byte 6 of the key selects the licence type, so hCode must hold at least 7 bytes.
		System.out.println("PowerNETGuard licence type: " + (char)hCode[6]+"\r\n\r\n");

		System.out.println(company+" - "+name);

		System.out.println(new String(hCode));
		String nomeImm = null;
		// Only A, E, P and U choose an image. Any other value leaves nomeImm null.
		switch(hCode[6]) {
		case 'A':
			nomeImm="certificato-ultimate.png";
			break;
		case 'E':
			nomeImm="certificato-unlimited.png";
			break;
		case 'P':
			nomeImm="certificato-premium.png";
			break;
		case 'U':
			nomeImm="certificato-enterprise.png";
			break;
		}

		final boolean scadenza;
		// P and U keys are the ones that expire, and only they print the year in the expiry
		// message.
		if ((hCode[6] == 'P') || (hCode[6] == 'U'))
			scadenza = true;
		else
			scadenza = false;

		// step 1: creo il documento
		Document pdfDoc = new Document();

		try {
			// step 1.2 dimensiono e imposto l'output
			pdfDoc.setPageSize(PageSize.A5);
			// Output always goes to License.pdf. PremiumGUI copies that file afterwards, so the
			// two names must stay in step.
			PdfWriter writer = PdfWriter.getInstance(pdfDoc,
			                                         new FileOutputStream("License.pdf")
			                                         );

			// step 1.3 apro il documento
			pdfDoc.open();

			// step 2.1 inserisco l'immagine 1
			Image img1 = Image.getInstance(nomeImm);
			img1.scalePercent(20);
			pdfDoc.add(img1);

			//seleziono logo
			Image logo_b=Image.getInstance("Riello_UPS.JPG");
			// The brand is matched by its first letter. A and N choose their logo, and anything
			// else keeps the default one.
			if (brand.startsWith("A"))
				logo_b=Image.getInstance("AROS.jpg");
			if (brand.startsWith("N"))
				logo_b=Image.getInstance("Neutro.jpg");

			// step 2.2 inserisco il logo
			logo_b.setAlignment(Image.RIGHT);
			logo_b.scalePercent(10);
			// Absolute positions are in PDF points from the bottom left corner of the A5 page.
			logo_b.setAbsolutePosition(235, 100);
			pdfDoc.add(logo_b);



			// step 2.4 faccio i messaggi
			PdfContentByte cb = writer.getDirectContent();
			BaseFont bf1 = BaseFont.createFont(BaseFont.HELVETICA,
			                                   BaseFont.CP1252,
			                                   false);
			cb.beginText();

			// step 2.3 inserisco le etichette
			cb.setFontAndSize(bf1, 12);

			// Labels at x 70 and values at x 150 share y 350, 330 and 310, so each label lines up
			// with its value.
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Name:", 70, 350, 0);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Company:", 70, 330, 0);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Product key:", 70, 310, 0);

			// step 2.4 stampo il nome proprietario
			bf1 = BaseFont.createFont(BaseFont.COURIER,
			                          BaseFont.CP1252,
			                          false);
			cb.setFontAndSize(bf1,12);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, name	, 150, 350, 0);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, company, 150, 330, 0);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, new String(hCode), 150, 310, 0);

			// step 2.5 stampo il messaggio scadenza
			bf1 = BaseFont.createFont(BaseFont.TIMES_ROMAN,
			                          BaseFont.CP1252,
			                          false);
			cb.setFontAndSize(bf1,6);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "This license grants a non-exclusive, non-transferable right to use the software."	, 70, 220, 0);
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Important: do not lose your Product Key. Keep the license in a safe place."			, 70, 210, 0);
			String msgScadenza;
			// The year is printed as given, with no check on its range.
			if (scadenza) msgScadenza = "This license must be used during "+expire+" and will expire 1 year after registration.";
			else msgScadenza = "This license will not expire.";
			cb.showTextAligned(PdfContentByte.ALIGN_LEFT, msgScadenza, 70, 200, 0);
			cb.endText();

			// step2.6 inserisco il certificato
			Image certificato = Image.getInstance("certificate.png");
			certificato.setAbsolutePosition(80, 80);
			certificato.setAlignment(Image.LEFT);
			certificato.scalePercent(50);
			pdfDoc.add(certificato);

		} catch(DocumentException d) {
			// Errors are only printed, and the document is still closed below.
			System.err.println(d.getMessage());
		} catch (IOException i) {
			System.err.println(i.getMessage());
		}

		// step 3: chiudo il documento
		pdfDoc.close();


	}


}
