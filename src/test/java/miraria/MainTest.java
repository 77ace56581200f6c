/*
 * Runs Main.main with help flags or incomplete options and checks that the usage text is printed,
 * capturing System.out through saidaDe.
 */
package miraria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {

    private static String saidaDe(String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Autoflush sends each print straight into the buffer; finally restores the console even
        // if main throws.
        System.setOut(new PrintStream(saida, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(console);
        }
        return saida.toString();
    }

    @Test
    void ajudaParaHelpEParaOpcoesIncompletas() {
        assertTrue(saidaDe("--help").contains("USO:"));
        assertTrue(saidaDe("/?").contains("modo linha de comando"));
        // falta a maior parte das opções: nada é enviado, a ajuda é mostrada
        assertTrue(saidaDe("-a=/tmp/dados", "-n=001-MPF-000001-01").contains("USO:"));
        assertTrue(saidaDe("-a").contains("USO:"));
    }
}
