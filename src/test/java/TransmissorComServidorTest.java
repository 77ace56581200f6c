/*
 * Runs the upload workflow end to end against ServidoresSimba, which listens on loopback as an
 * HTTPS proxy. One server is started for the whole class over a shared static temp folder. Each
 * test gets fresh copies of stubs/dadosValidador, plus its own key folder and output folder.
 * prepararPastas points the copied configuration's PROXYPORT at the proxy before building the
 * Controlador, so its requests reach that server. Tests that send cases call chavesAtivadas first,
 * because ServidoresSimba refuses uploads from keys it has not signed, and they then read the
 * server folders back to check what arrived.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DAO.Arquivo;
import DAO.conexaoHTTP;

import beans.Computadores;
import beans.msg;
import beans.msgs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.stream.Stream;

import miraria.Main;

import negocio.Controlador;
import negocio.Eventos;
import negocio.Util;
import negocio.criptografia.Certificado;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Os trabalhos que passam pelos servidores, contra o servidor substituto de
 * stubs/, com uma cópia da pasta de dados de exemplo.
 */
class TransmissorComServidorTest {

    /**
     * Password for every key file generated here; the wrong-password cases use a different value
     * of the same length.
     */
    static final String SENHA = "senha123senha123";
    /**
     * Case sent by the upload tests; its envio folder with the ZIP comes from the copied sample
     * data.
     */
    static final String CASO = "001-MPF-000001-01";

    /**
     * Static, so one server folder with its pedidos, entregas and certificados lives across all
     * tests: a test that changes it must restore it, and counts such as entregas() are taken
     * relative to what is already there.
     */
    @TempDir
    static Path pastaServidor;
    static ServidoresSimba servidor;
    /**
     * Proxy port from the first start; the server is restarted on this same port so the PROXYPORT
     * written into each test's configuration stays valid.
     */
    static int porta;

    /**
     * New for each test and holding its data, key and output folders.
     */
    @TempDir
    Path pasta;
    Path dados;
    Path chaves;
    Path saida;
    Controlador controla;

    @BeforeAll
    static void iniciarServidor() throws Exception {
        servidor = new ServidoresSimba(pastaServidor.toFile());
        // Port 0 lets the proxy socket take any free port, and iniciar returns the one chosen.
        porta = servidor.iniciar(0);
    }

    @AfterAll
    static void pararServidor() throws Exception {
        servidor.parar();
    }

    @BeforeEach
    void prepararPastas() throws Exception {
        dados = pasta.resolve("dadosValidador");
        // Files.walk lists parents before children, starting with the root itself, so each
        // directory exists before files are copied into it; the root relativizes to an empty path,
        // resolves to dados, and Files.copy creates it as an empty folder.
        try (Stream<Path> arquivos = Files.walk(Path.of("stubs", "dadosValidador"))) {
            for (Path origem : (Iterable<Path>) arquivos::iterator) {
                Files.copy(origem, dados.resolve(Path.of("stubs", "dadosValidador").relativize(origem).toString()));
            }
        }
        // Written before the Controlador is created below, pointing the copied configuration at
        // this run's proxy port.
        new Arquivo(dados.resolve("conf").resolve("configuracoes").toString()).setConfig("PROXYPORT", String.valueOf(porta));
        chaves = Files.createDirectory(pasta.resolve("chaves"));
        saida = Files.createDirectory(pasta.resolve("saida"));
        // Command-line mode with output going to saida, the folder where the comprovante PDFs are
        // later counted.
        Eventos.setLinhaDeComando(true);
        Eventos.setPastaSaida(saida.toString());
        controla = new Controlador(dados.toString(), false);
    }

    /**
     * Encrypts the public key with the same literal that ServidoresSimba.chaveCliente uses to read
     * it back. ServidoresSimba finds a key's request file by the MD5 of the decoded key.
     */
    private static String chavePublica(Certificado cert) {
        return Util.arrayDeBytes2String(cert.getPublicaEncriptada("CHAVE_SECRETA_16"));
    }

    /** Cria um arquivo de chaves e o ativa no computador 1, como a tela de gerência das chaves. */
    private Certificado chavesAtivadas() throws Exception {
        // gerarChave writes chaves.ASB and returns false if that file already exists, which is why
        // each test has a fresh chaves folder.
        assertTrue(Controlador.gerarChave(chaves.toString(), "um texto aleatório de mais de trinta caracteres", SENHA));
        Certificado cert = controla.abrirCertificado(chaves.resolve("chaves.ASB").toString(), SENHA);
        ArrayList<String[]> parametros = new ArrayList<String[]>();
        // ServidoresSimba reads the key from chavePublica and refuses the request unless cpf,
        // nome, numbanco, banco and setor are all non-blank.
        parametros.add(new String[]{"chavePublica", chavePublica(cert)});
        parametros.add(new String[]{"cpf", "000.000.000-00"});
        parametros.add(new String[]{"nome", "José da Conceição"});
        parametros.add(new String[]{"numbanco", "001"});
        parametros.add(new String[]{"banco", "Banco Exemplo"});
        parametros.add(new String[]{"setor", "Jurídico"});
        // ServidoresSimba approves the request at once by storing its signature of the key, so the
        // lookup two lines down already finds it.
        controla.enviarChave(parametros, cert.getPathArquivo(), 1);
        cert.marcarPedidoDeChaves(1);
        // The signature is set and then written to the key file, which ativacaoDaChave confirms by
        // reopening the file.
        cert.setAssinatura(controla.buscaAssinatura(chavePublica(cert), 1), 1);
        cert.gravarAssinatura(1);
        return cert;
    }

    /**
     * Counts only files directly in pasta, not in subfolders, whose names start with prefixo and
     * end in .pdf.
     */
    private static long pdfs(Path pasta, String prefixo) throws Exception {
        try (Stream<Path> arquivos = Files.list(pasta)) {
            return arquivos.filter(a -> a.getFileName().toString().startsWith(prefixo) && a.toString().endsWith(".pdf")).count();
        }
    }

    /** Quantos casos o computador 1 do substituto já recebeu. */
    private static int entregas() {
        // ServidoresSimba stores delivery n in entregas/1/n, numbering it as the count of existing
        // entries plus one. File.list gives null before the first delivery, which is counted as 0.
        String[] entregas = pastaServidor.resolve("entregas").resolve("1").toFile().list();
        return entregas == null ? 0 : entregas.length;
    }

    @Test
    void versaoDoValidador() throws Exception {
        // The expectations match the VBMPF row that ServidoresSimba writes: 1.0 is current and 0.9
        // is still accepted. 0.1 is in neither, and that code has nothing to download, so it is
        // invalida.
        assertTrue(controla.isVersaoValidador("1.0"));
        assertTrue(controla.isVersaoValidador("0.9"));
        assertFalse(controla.isVersaoValidador("0.1"));
    }

    @Test
    void computadoresEOsDeTesteSoNoServidorDeTestes() throws Exception {
        Computadores computadores = controla.getComputadores();
        // Only two of the three COMPUTADORES rows are flagged N. 003-TST is flagged S, and the
        // orgaos service includes it only for requests with T=1.
        assertEquals(2, computadores.getNumeroDeComputadores());
        assertEquals(1, computadores.getComputador("001-MPF").getCodigo_computador());
        assertNotNull(computadores.getComputador("002-PF"));
        assertNull(computadores.getComputador("003-TST"));
        // Switched off in finally because the setting is held statically by Eventos and would
        // otherwise leak into later tests.
        Eventos.setSrvTeste(true);
        try {
            assertNotNull(controla.getComputadores().getComputador("003-TST"));
        } finally {
            Eventos.setSrvTeste(false);
        }

        // sem resposta do servidor a lista vem vazia, e a consulta seguinte vai de novo ao servidor
        conexaoHTTP conexao = new conexaoHTTP(dados.resolve("conf").toString(), controla.getC().getKeystorePath(), controla.getC().getKeyStorePass(), true);
        // parar closes both the proxy and the HTTPS server, so this new conexaoHTTP gets no
        // answer.
        servidor.parar();
        try {
            assertNull(conexao.getComputadores().getComputador("001-MPF"));
        } finally {
            // Restarted on the saved port so that this test's PROXYPORT, and that of later tests,
            // still reaches the server.
            servidor.iniciar(porta);
        }
        assertNotNull(conexao.getComputadores().getComputador("001-MPF"));
    }

    @Test
    void mensagensDoServidor() {
        msgs doServidor = controla.getMensagens();
        // This first call still includes the server's message, the one with msgid 1.
        String mensagens = doServidor.getAsHTML();
        assertTrue(mensagens.contains("Servidores substitutos do SIMBA"));
        // uma mensagem nova, depois das já lidas, é a única que sai
        doServidor.addMsg(new msg(2, "Mensagem nova"));
        assertEquals("<html>Mensagem nova<BR/><BR/></html>", doServidor.getAsHTML());
    }

    @Test
    void ativacaoDaChave() throws Exception {
        Certificado cert = chavesAtivadas();
        // chavesAtivadas leaves exactly one approval-request PDF in the key folder.
        assertEquals(1, pdfs(chaves, "pedidoDeAprovacao"));
        // o nome com acentos vai ao servidor e volta dele em UTF-8
        try (Stream<Path> arquivos = Files.list(chaves);
                PDDocument pedido = Loader.loadPDF(arquivos.filter(a -> a.getFileName().toString().startsWith("pedidoDeAprovacao")).findFirst().get().toFile())) {
            // The accented name has to survive two steps: ServidoresSimba decoding the form field
            // as UTF-8, and the reply coming back in UTF-8.
            assertTrue(new PDFTextStripper().getText(pedido).contains("José da Conceição"));
        }
        assertTrue(controla.conferirAssinatura(cert, 1));
        // Reopened from disk, so the check reflects what gravarAssinatura stored rather than the
        // object in memory.
        Certificado reaberto = controla.abrirCertificado(cert.getPathArquivo(), SENHA);
        assertTrue(reaberto.getListaComputadoresComAssinaturaDisponivel().contains(1));
        // o pedido foi feito só ao computador 1
        assertNull(controla.buscaAssinatura(chavePublica(cert), 2));
        // uma chave que nunca pediu ativação não tem assinatura
        Path outras = Files.createDirectory(pasta.resolve("outras"));
        // Generated in its own folder, since gerarChave does not write over an existing
        // chaves.ASB.
        Controlador.gerarChave(outras.toString(), "outro texto aleatório de mais de trinta caracteres", SENHA);
        Certificado outra = controla.abrirCertificado(outras.resolve("chaves.ASB").toString(), SENHA);
        // ServidoresSimba answers indisponivel when no request file exists for the key's MD5, and
        // the test expects that answer to come back as null.
        assertNull(controla.buscaAssinatura(chavePublica(outra), 1));
    }

    @Test
    void envioDoCasoPelaTela() throws Exception {
        // enviarCaso signs with the key set here; without an activated key ServidoresSimba answers
        // with an error.
        controla.setCertCliente(chavesAtivadas());
        // The expected delivery number is taken before sending, because earlier tests may already
        // have delivered to the shared server folder.
        int entrega = entregas() + 1;
        assertTrue(controla.enviarCaso(CASO, null));
        assertEquals(1, pdfs(saida, "comprovante"));
        Path envio = dados.resolve(CASO).resolve("envio");
        // The envios marker in the case's envio folder records a successful send, the same file
        // ControladorTest uses to report a case as sent.
        assertTrue(Files.exists(envio.resolve("envios")));
        assertEquals(entrega, entregas());
        // ServidoresSimba reads the multipart body as ISO-8859-1 and turns the file part back into
        // bytes the same way. The stored ZIP is therefore equal only if the client sent the raw
        // bytes unchanged.
        assertArrayEquals(Files.readAllBytes(envio.resolve(CASO + ".zip")),
                Files.readAllBytes(pastaServidor.resolve("entregas").resolve("1").resolve(String.valueOf(entrega)).resolve(CASO + ".zip")));

        // um caso cujo hash não confere com o ZIP não é recebido
        String outroCaso = "001-MPF-000002-02";
        // Built from the same ZIP, so only the hash file differs from the first case.
        Path outroEnvio = Files.createDirectories(dados.resolve(outroCaso).resolve("envio"));
        Files.copy(envio.resolve(CASO + ".zip"), outroEnvio.resolve(outroCaso + ".zip"));
        // 123abc is valid hex, so it passes the format check and then fails the numeric comparison
        // with the ZIP's MD5.
        Files.writeString(outroEnvio.resolve(outroCaso + ".zip.hash"), "123abc");
        assertFalse(controla.enviarCaso(outroCaso, null));
        assertTrue(Files.exists(outroEnvio.resolve("falhas")));
        assertFalse(Files.exists(outroEnvio.resolve("envios")));
        // No second comprovante and no new delivery: ServidoresSimba checks the hash before it
        // creates anything under entregas.
        assertEquals(1, pdfs(saida, "comprovante"));
        assertEquals(entrega, entregas());
    }

    @Test
    void envioPelaLinhaDeComando() throws Exception {
        // Keys are activated through the Controlador, and only the key file's path is handed to
        // Main.
        String arquivoChaves = chavesAtivadas().getPathArquivo();
        int entrega = entregas() + 1;
        PrintStream console = System.out;
        ByteArrayOutputStream mensagens = new ByteArrayOutputStream();
        // The autoflush PrintStream sends Main's output straight into the buffer, and finally
        // restores the console even if main throws.
        System.setOut(new PrintStream(mensagens, true));
        try {
            Main.main(new String[]{"-a=" + dados, "-n=" + CASO, "-c=" + arquivoChaves, "-s=" + SENHA,
                "-o=" + dados.resolve("conf"), "-x=" + saida, "-r=1", "-d"});
        } finally {
            System.setOut(console);
        }
        // The -x folder receives both the comprovante and the envios marker.
        assertEquals(1, pdfs(saida, "comprovante"));
        assertTrue(Files.exists(saida.resolve("envios")));
        assertTrue(mensagens.toString().contains("Enviando caso " + CASO));

        // com a senha errada nada é enviado
        Path outraSaida = Files.createDirectory(pasta.resolve("outraSaida"));
        Main.main(new String[]{"-a=" + dados, "-n=" + CASO, "-c=" + arquivoChaves, "-s=outrasenha123456",
            "-o=" + dados.resolve("conf"), "-x=" + outraSaida, "-r=1"});
        assertEquals(0, pdfs(outraSaida, "comprovante"));
        assertFalse(Files.exists(outraSaida.resolve("envios")));
        // entrega still equals the count after the first run, so the wrong password added no
        // delivery on the server.
        assertEquals(entrega, entregas());

        // sem a pasta de saída o comprovante não é gravado, e o usuário é avisado
        mensagens.reset();
        // Captured again after reset so that only this run's messages are searched.
        System.setOut(new PrintStream(mensagens, true));
        try {
            Main.main(new String[]{"-a=" + dados, "-n=" + CASO, "-c=" + arquivoChaves, "-s=" + SENHA,
                "-o=" + dados.resolve("conf"), "-x=" + pasta.resolve("nao").resolve("existe"), "-r=1", "-d"});
        } finally {
            System.setOut(console);
        }
        // Only the warning is checked, not the delivery count, so this run may add a delivery to
        // the shared folder.
        assertTrue(mensagens.toString().contains("os dados podem ter sido recebidos"));
    }

    @Test
    void atualizacaoDosCertificados() throws Exception {
        // ServidoresSimba starts at certificate version 1.0, and the copied configuration is
        // expected to hold the same version.
        assertTrue(controla.isVersaoCertificados());
        Path certificados = pastaServidor.resolve("certificados");
        // Adds one file with an upper-case and one with a lower-case .cer extension; the download
        // zips every file in the certificados folder, versao.txt included.
        Files.copy(certificados.resolve("ASSPAWEB.CER"), certificados.resolve("NOVO.CER"));
        Files.copy(certificados.resolve("ASSPAWEB.CER"), certificados.resolve("outro.cer"));
        // At version 2.0 the client's version is neither current nor accepted. Because the
        // certificados folder can be downloaded, ServidoresSimba answers atualizavel.
        Files.writeString(certificados.resolve("versao.txt"), "versao\t2.0\n");
        try {
            assertFalse(controla.isVersaoCertificados());
            assertTrue(controla.baixarCertificados());
            assertEquals("2.0", controla.getConfig("CERTVER"));
            // Reads the client's trust keystore directly, to see that each downloaded file became
            // an alias named after the file without its extension.
            KeyStore confianca = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(controla.getC().getKeystorePath())) {
                confianca.load(in, controla.getC().getKeyStorePass().toCharArray());
            }
            assertTrue(confianca.containsAlias("NOVO"));
            assertTrue(confianca.containsAlias("outro"));
            // a versão guardada é a que vale daí em diante
            assertTrue(controla.isVersaoCertificados());
        } finally {
            // Restored in finally because the server folder is shared; if version 2.0 were left in
            // place, isVersaoCertificados would fail in later tests.
            Files.delete(certificados.resolve("NOVO.CER"));
            Files.delete(certificados.resolve("outro.cer"));
            Files.writeString(certificados.resolve("versao.txt"), "versao\t1.0\n");
        }
    }
}
