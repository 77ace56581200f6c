package html2pdf;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.IOException;
import java.io.OutputStream;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Converte em PDF o HTML dos comprovantes e dos pedidos de ativação. O HTML
 * montado pelo programa é HTML 4 solto (tags sem fechamento), por isso é lido
 * pelo jsoup antes de ser entregue ao openhtmltopdf.
 */
public class Html2Pdf {

    public static void convert(String html, OutputStream os) throws IOException {
        Document documento = Jsoup.parse(html);
        // o estilo vem no corpo do HTML: no cabeçalho ele é aplicado, e não impresso
        for (Element estilo : documento.body().select("style")) {
            documento.head().appendChild(estilo);
        }
        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.withW3cDocument(W3CDom.convert(documento), null);
        builder.toStream(os);
        builder.run();
    }
}
