/*
 * Converts a loose HTML 4 receipt to PDF in memory and reads its text back with PDFBox. The test
 * checks that entities, the case number and table cells survive, and that the style block is not
 * printed as text.
 */
package html2pdf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class Html2PdfTest {

    @Test
    void escreveOComprovanteEmPdf() throws Exception {
        // HTML 4 solto, na forma do comprovante: meta e br sem fechamento, estilo no corpo, H3 fechado com h3
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Comprovante</title></head><body>"
                + "<style type=\"text/css\">\n<!--\nh3 {\n\ttext-align: center;\n}\n-->\n</style>"
                + "<H3>COMPROVANTE DE TRANSMISS&Atilde;O Nº 7</h3><br>"
                + "<br><b>Caso: </b>001-MPF-000001-01<img src=\"padrao.gif\" width=\"100\" height=\"100\">"
                + "<table border = 1><tr><td><b>Arquivos</b></td></tr><tr><td>CONTAS.TXT</td></tr></table></body></html>";
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Html2Pdf.convert(html, pdf);

        try (PDDocument documento = Loader.loadPDF(pdf.toByteArray())) {
            String texto = new PDFTextStripper().getText(documento);
            // &Atilde; in the source must come out as the accented letter, and the H3 opened in
            // upper case and closed in lower case must not swallow the text.
            assertTrue(texto.contains("COMPROVANTE DE TRANSMISSÃO Nº 7"));
            assertTrue(texto.contains("001-MPF-000001-01"));
            assertTrue(texto.contains("CONTAS.TXT"));
            assertFalse(texto.contains("text-align"));
        }
    }
}
