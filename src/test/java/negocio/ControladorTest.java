/*
 * Tests Controlador against temporary folders with no server: listing cases and their state,
 * saving configuration with no configuration file, and opening key files by password. The
 * BeforeEach puts Eventos in command-line mode with logs under the temp folder, because its
 * setters are static and their effect carries across tests.
 */
package negocio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControladorTest {

    @TempDir
    Path pasta;

    @BeforeEach
    void linhaDeComando() {
        Eventos.setLinhaDeComando(true);
        Eventos.setPastaSaida(pasta.resolve("logs").toString());
    }

    @Test
    void listaDeCasosESuaSituacao() throws Exception {
        File dados = pasta.resolve("dados").toFile();
        // conf sits among the case folders but must not be listed as a case.
        new File(dados, "conf").mkdirs();
        new File(dados, "001-MPF-000001-01" + File.separator + "envio").mkdirs();
        new File(dados, "002-PF-000002-02" + File.separator + "envio").mkdirs();
        // An envios file under envio marks this case as already sent.
        new File(dados, "002-PF-000002-02" + File.separator + "envio" + File.separator + "envios").createNewFile();
        // This case has no envio folder, which the test treats as not validated.
        new File(dados, "003-MPF-000003-03").mkdirs();
        Controlador controla = new Controlador(dados.getPath(), false);

        // conf is left out, leaving three cases.
        assertEquals(3, controla.getListaCasos().size());
        assertFalse(controla.getListaCasos().contains("CONF"));

        // Index 0 is expected to be true when envio exists, and index 1 when envio/envios exists.
        boolean[] validado = controla.getPropsBoolean("001-MPF-000001-01");
        assertTrue(validado[0]);
        assertFalse(validado[1]);
        assertTrue(controla.getProps("001-MPF-000001-01").contains("ainda não foram enviados"));
        assertTrue(controla.podeEnviar("001-MPF-000001-01"));

        assertTrue(controla.getPropsBoolean("002-PF-000002-02")[1]);
        assertTrue(controla.getProps("002-PF-000002-02").contains("já foram enviados"));
        // A case that was already sent can still be sent again.
        assertTrue(controla.podeEnviar("002-PF-000002-02"));

        assertFalse(controla.getPropsBoolean("003-MPF-000003-03")[0]);
        assertTrue(controla.getProps("003-MPF-000003-03").contains("não passaram pelo validador"));
        // Only the case with no envio folder is refused.
        assertFalse(controla.podeEnviar("003-MPF-000003-03"));
    }

    @Test
    void configuracaoGravadaMesmoSemOArquivoDeConfiguracoes() {
        // Only conf exists, with no configuracoes file in it, yet getConfig must return what
        // setConfig stored.
        new File(pasta.toFile(), "dados" + File.separator + "conf").mkdirs();
        Controlador controla = new Controlador(pasta.resolve("dados").toString(), false);
        controla.setConfig("CERTVER", "1.0");
        assertEquals("1.0", controla.getConfig("CERTVER"));
    }

    @Test
    void arquivoDeChavesAbreSoComASuaSenha() {
        String pastaChaves = pasta.toString();
        // The key file goes into the temp folder itself as chaves.ASB, the name the arquivo line
        // below builds.
        assertTrue(Controlador.gerarChave(pastaChaves, "um texto aleatório de mais de trinta caracteres", "senha123senha123"));
        Controlador controla = new Controlador(pasta.resolve("dados").toString(), false);
        String arquivo = pastaChaves + File.separator + "chaves.ASB";

        assertNotNull(controla.abrirCertificado(arquivo, "senha123senha123"));
        assertNotNull(controla.abrirCertificado(arquivo, "senha123senha123").getPublica());
        // A wrong password gives null rather than an exception.
        assertNull(controla.abrirCertificado(arquivo, "outrasenha123456"));
        // um segundo arquivo não é criado por cima do primeiro
        assertFalse(Controlador.gerarChave(pastaChaves, "outro texto aleatório de mais de trinta caracteres", "outrasenha123456"));
        assertNotNull(controla.abrirCertificado(arquivo, "senha123senha123"));
    }
}
