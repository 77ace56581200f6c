/*
 * SUBSTITUTO dos servidores do SIMBA, que não estão disponíveis fora da rede
 * dos órgãos: faz o papel do VAMP (versões, computadores, mensagens e
 * downloads) e dos computadores dos órgãos (RASB: ativação de chaves e
 * recebimento dos casos). Não é o servidor real; serve para usar e testar o
 * Transmissor nesta máquina.
 *
 * Escuta numa porta local como proxy HTTP: cada CONNECT é ligado ao seu
 * próprio servidor HTTPS, que usa o certificado provisório de
 * servidor.example (chave em stubs/servidor.p12). O Transmissor chega a ele
 * pelas suas configurações de proxy (USAPROXY S, PROXY localhost, PROXYPORT
 * a porta) em <dados>/conf/configuracoes.
 *
 * Uso, na raiz do projeto: java -cp target/MiraRia.jar stubs/ServidoresSimba.java <pasta> <porta>
 * A pasta guarda o arquivo de chaves do servidor (D:\chavesServidor.MPF,
 * senha PLACEHOLDER16CHR, o mesmo que negocio.criptografia.Assinador usa),
 * a tabela de versões (versoes), os certificados a baixar (certificados/),
 * o programa novo a baixar (programa/), os pedidos de ativação (pedidos/)
 * e os casos recebidos (entregas/).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import DAO.Arquivo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import negocio.Util;
import negocio.criptografia.Certificado;

public class ServidoresSimba {

    /** Computadores: código, nome, código do órgão, órgão, sigla, alias, telefone, e-mail, site, órgão independente, setor, sigla do setor, só com T=1. */
    static final String[][] COMPUTADORES = {
        {"1", "001-MPF", "1", "Ministério Público Federal", "MPF", "MPF", "(61) 3000-0001", "suporte@mpf.example", "https://mpf.example", "Ministério Público da União", "Secretaria de Pesquisa e Análise", "SPPEA", "N"},
        {"2", "002-PF", "2", "Polícia Federal", "PF", "PF", "null", "suporte@pf.example", "https://pf.example", "null", "Diretoria de Investigação", "DICOR", "N"},
        {"3", "003-TST", "1", "Ministério Público Federal", "MPF", "TESTE", "null", "suporte@mpf.example", "null", "null", "Computador de testes", "TESTE", "S"}};
    static final String MENSAGEM = "Servidores substitutos do SIMBA: os dados enviados ficam apenas nesta m&aacute;quina.";

    private final File pasta;
    private final Certificado chaves;
    private final Map<String, String> numeros = new HashMap<String, String>();
    private HttpsServer https;
    private ServerSocket proxy;

    public static void main(String[] args) throws Exception {
        int porta = new ServidoresSimba(new File(args[0])).iniciar(Integer.parseInt(args[1]));
        System.out.println("Servidores substitutos do SIMBA: proxy em localhost:" + porta + ", pasta " + args[0]);
    }

    public ServidoresSimba(File pasta) throws Exception {
        this.pasta = pasta;
        new File(pasta, "certificados").mkdirs();
        chaves = new Certificado(new File(pasta, "D:\\chavesServidor.MPF").getPath(), "PLACEHOLDER16CHR");
        if (!new File(chaves.getPathArquivo()).exists()) {
            chaves.gerarCertificado("servidor substituto do SIMBA " + System.nanoTime());
        }
        File versoes = new File(pasta, "versoes");
        if (!versoes.exists()) {
            // a primeira versão de cada código é a atual; as outras ainda são aceitas
            Files.writeString(versoes.toPath(), "TBMPF\t2.04.1 2.04.0\nVBMPF\t1.0 0.9\n");
        }
        File versaoCertificados = new File(pasta, "certificados" + File.separator + "versao.txt");
        if (!versaoCertificados.exists()) {
            Files.write(new File(pasta, "certificados" + File.separator + "ASSPAWEB.CER").toPath(), chaveTls().getCertificate("asspaweb").getEncoded());
            Files.writeString(versaoCertificados.toPath(), "versao\t1.0\n");
        }
    }

    private static KeyStore chaveTls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs" + File.separator + "servidor.p12")) {
            ks.load(in, "servidor".toCharArray());
        }
        return ks;
    }

    /** Inicia o servidor HTTPS e o proxy (porta 0: uma porta livre); devolve a porta do proxy. */
    public int iniciar(int porta) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaveTls(), "servidor".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::atender);
        https.start();
        proxy = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread aceita = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket cliente = proxy.accept();
                    new Thread(() -> tunel(cliente)).start();
                } catch (IOException ex) {
                    // proxy fechado
                }
            }
        });
        aceita.setDaemon(true);
        aceita.start();
        return proxy.getLocalPort();
    }

    public void parar() throws IOException {
        proxy.close();
        https.stop(0);
    }

    /** Atende um CONNECT do proxy ligando o cliente ao servidor HTTPS. */
    private void tunel(Socket cliente) {
        try (Socket c = cliente; Socket servidor = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder cabecalho = new StringBuilder();
            int b;
            while (!cabecalho.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
                cabecalho.append((char) b);
            }
            if (!cabecalho.toString().startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread ida = new Thread(() -> copiar(in, servidor));
            ida.start();
            copiar(servidor.getInputStream(), c);
            ida.join();
        } catch (Exception ex) {
            // conexão encerrada pelo cliente
        }
    }

    private static void copiar(InputStream in, Socket destino) {
        try {
            in.transferTo(destino.getOutputStream());
            destino.shutdownOutput();
        } catch (IOException ex) {
            // conexão encerrada
        }
    }

    private void atender(HttpExchange t) throws IOException {
        String caminho = t.getRequestURI().getPath().replaceAll("/+", "/");
        System.out.println(t.getRequestMethod() + " " + t.getRequestHeaders().getFirst("Host") + caminho);
        Map<String, String> p = parametros(t);
        String[] partes = caminho.split("/");
        try {
            if (caminho.startsWith("/vamp/") && partes.length == 3) {
                vamp(t, partes[2], p);
            } else if (caminho.startsWith("/rasb/") && partes.length == 4 && computador(partes[2]) != null) {
                responder(t, rasb(partes[2], partes[3], p));
            } else {
                t.sendResponseHeaders(404, -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            responder(t, "<erro>" + escapar(String.valueOf(ex.getMessage())) + "</erro>");
        }
        t.close();
    }

    /** Os parâmetros da consulta (GET) ou do formulário multipart (POST): os arquivos com o conteúdo em ISO-8859-1, os demais campos em UTF-8. */
    private static Map<String, String> parametros(HttpExchange t) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (t.getRequestURI().getRawQuery() != null) {
            for (String par : t.getRequestURI().getRawQuery().split("&")) {
                String[] nomeValor = par.split("=", 2);
                p.put(nomeValor[0], nomeValor.length == 2 ? URLDecoder.decode(nomeValor[1], StandardCharsets.UTF_8) : "");
            }
        }
        String corpo = new String(t.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String parte : corpo.split(Pattern.quote("--*****"))) {
            int fimCabecalho = parte.indexOf("\r\n\r\n");
            if (fimCabecalho >= 0 && parte.endsWith("\r\n")) {
                String cabecalho = parte.substring(0, fimCabecalho);
                String nome = cabecalho.split("name=\"")[1].split("\"")[0];
                String valor = parte.substring(fimCabecalho + 4, parte.length() - 2);
                p.put(nome, cabecalho.contains("filename=") ? valor
                        : new String(valor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void responder(HttpExchange t, String texto) throws IOException {
        responder(t, texto.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void responder(HttpExchange t, byte[] corpo, String nomeArquivo) throws IOException {
        if (nomeArquivo != null) {
            t.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + nomeArquivo);
        }
        t.sendResponseHeaders(200, corpo.length);
        t.getResponseBody().write(corpo);
    }

    private void vamp(HttpExchange t, String servico, Map<String, String> p) throws Exception {
        if (servico.equals("versao")) {
            responder(t, "<rsp>" + estadoVersao(p.get("codigo"), p.get("versao")) + "</rsp>");
        } else if (servico.equals("orgaos")) {
            StringBuilder rsp = new StringBuilder();
            for (String[] c : COMPUTADORES) {
                if (c[12].equals("N") || "1".equals(p.get("T"))) {
                    rsp.append("<computador><codigo_comp>").append(c[0]).append("</codigo_comp><nome_comp>").append(c[1])
                            .append("</nome_comp><codigo_orgao>").append(c[2]).append("</codigo_orgao><nome_orgao>").append(c[3])
                            .append("</nome_orgao><sigla_orgao>").append(c[4]).append("</sigla_orgao><alias>").append(c[5])
                            .append("</alias><url>https://servidor.example/rasb/").append(c[0]).append("</url><telefone_suporte>").append(c[6])
                            .append("</telefone_suporte><email_suporte>").append(c[7]).append("</email_suporte><site_orgao>").append(c[8])
                            .append("</site_orgao><orgao_independente>").append(c[9]).append("</orgao_independente><setor_resp>").append(c[10])
                            .append("</setor_resp><sigla_setor_resp>").append(c[11]).append("</sigla_setor_resp></computador>");
                }
            }
            responder(t, rsp.toString());
        } else if (servico.equals("mensagens")) {
            responder(t, "<rsp>S</rsp><mensagem><msg>" + MENSAGEM + "</msg><msgid>1</msgid></mensagem>");
        } else if (servico.equals("download") && arquivoParaBaixar(p.get("codigo")) != null) {
            File arquivo = arquivoParaBaixar(p.get("codigo"));
            if (arquivo.isDirectory()) {
                responder(t, zip(arquivo), "certificados.zip");
            } else {
                responder(t, Files.readAllBytes(arquivo.toPath()), arquivo.getName());
            }
        } else {
            t.sendResponseHeaders(404, -1);
        }
    }

    /** ok para a versão atual, desatualizada para uma ainda aceita, atualizavel quando há o que baixar, senão invalida. */
    private String estadoVersao(String codigo, String versao) {
        String tabela = "CERTIFICADOS".equals(codigo)
                ? new Arquivo(new File(pasta, "certificados" + File.separator + "versao.txt").getPath()).getConfig("versao")
                : new Arquivo(new File(pasta, "versoes").getPath()).getConfig(String.valueOf(codigo));
        if (tabela == null) {
            return "invalida";
        }
        String[] versoes = tabela.split(" ");
        if (versoes[0].equals(versao)) {
            return "ok";
        } else if (Arrays.asList(versoes).contains(versao)) {
            return "desatualizada";
        }
        return arquivoParaBaixar(codigo) != null ? "atualizavel" : "invalida";
    }

    /** A pasta dos certificados, o programa novo guardado em programa/, ou null. */
    private File arquivoParaBaixar(String codigo) {
        if ("CERTIFICADOS".equals(codigo)) {
            return new File(pasta, "certificados");
        }
        File[] programas = new File(pasta, "programa").listFiles();
        return "TBMPF".equals(codigo) && programas != null && programas.length > 0 ? programas[0] : null;
    }

    private static byte[] zip(File pastaOrigem) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(saida)) {
            for (File arquivo : pastaOrigem.listFiles()) {
                zip.putNextEntry(new ZipEntry(arquivo.getName()));
                zip.write(Files.readAllBytes(arquivo.toPath()));
                zip.closeEntry();
            }
        }
        return saida.toByteArray();
    }

    private static String[] computador(String codigo) {
        for (String[] c : COMPUTADORES) {
            if (c[0].equals(codigo)) {
                return c;
            }
        }
        return null;
    }

    private String rasb(String computador, String servico, Map<String, String> p) throws Exception {
        if (servico.equals("Config") && "public2".equals(p.get("conf"))) {
            return "<valor>" + Util.arrayDeBytes2String(chaves.getPublicaEncriptada("PLACEHOLDER_KEY_")) + "</valor>";
        }
        PublicKey chaveCliente = chaveCliente(p.get(servico.equals("buscaAssinatura") ? "chave" : "chavePublica"));
        String md5Chave = md5(chaveCliente.getEncoded());
        File arquivoPedido = new File(pasta, "pedidos" + File.separator + computador + File.separator + md5Chave);
        Properties pedido = new Properties();
        if (arquivoPedido.exists()) {
            try (InputStream in = new FileInputStream(arquivoPedido)) {
                pedido.load(in);
            }
        }
        if (servico.equals("buscaAssinatura")) {
            return "<resultado>" + pedido.getProperty("assinatura", "indisponivel") + "</resultado>";
        } else if (servico.equals("pedeAssinatura")) {
            String dados = "";
            for (String campo : new String[]{"cpf", "nome", "numbanco", "banco", "setor"}) {
                if (p.get(campo) == null || p.get(campo).trim().equals("")) {
                    return "<resultado>Pedido sem o campo " + campo + "</resultado>";
                }
                pedido.setProperty(campo, p.get(campo).trim());
                dados += campo + "=" + p.get(campo).trim() + ";";
            }
            String data = agora();
            // o pedido é aprovado na hora: a chave do cliente é assinada com a chave deste servidor
            pedido.setProperty("assinatura", assinar(chaveCliente.getEncoded()));
            arquivoPedido.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(arquivoPedido)) {
                pedido.store(out, "pedido de ativacao de " + data);
            }
            return "<resultado>OK</resultado><data>" + data + "</data><cpf>" + escapar(pedido.getProperty("cpf")) + "</cpf><nome>"
                    + escapar(pedido.getProperty("nome")) + "</nome><banco>" + escapar(pedido.getProperty("banco")) + "</banco><comprovante>"
                    + assinar((dados + data).getBytes(StandardCharsets.UTF_8)) + "</comprovante>";
        }
        if (!confere(chaves.getPublica(), chaveCliente.getEncoded(), p.get("assinatura"))) {
            return "<erro>Chave nao ativada neste computador</erro>";
        }
        String idChave = computador + ":" + md5Chave;
        if (servico.equals("pedeCodigo")) {
            String numero = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
            numeros.put(idChave, numero);
            return "<numero>" + numero + "</numero>";
        } else if (servico.equals("upload")) {
            String numero = numeros.remove(idChave);
            if (numero == null || !confere(chaveCliente, numero.getBytes(), p.get("codigo"))) {
                return "<erro>Codigo de envio invalido</erro>";
            }
            return receber(computador, p, pedido);
        }
        return "<erro>Servico desconhecido: " + escapar(servico) + "</erro>";
    }

    /** Confere o ZIP com o seu hash, guarda os arquivos e responde os dados do comprovante. */
    private String receber(String computador, Map<String, String> p, Properties pedido) throws Exception {
        String caso = null;
        byte[] zip = null;
        String hash = null;
        Map<String, byte[]> arquivos = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, String> parte : p.entrySet()) {
            String nome = new File(parte.getKey().replace('\\', '/')).getName();
            if (nome.toLowerCase().endsWith(".zip")) {
                caso = nome.substring(0, nome.length() - 4);
                zip = parte.getValue().getBytes(StandardCharsets.ISO_8859_1);
                arquivos.put(nome, zip);
            } else if (nome.toLowerCase().endsWith(".zip.hash")) {
                hash = parte.getValue().trim();
                arquivos.put(nome, parte.getValue().getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (zip == null || hash == null) {
            return "<erro>Faltam o arquivo ZIP ou o seu hash</erro>";
        }
        String md5Zip = md5(zip);
        if (!hash.matches("[0-9a-fA-F]+") || !new BigInteger(hash, 16).equals(new BigInteger(md5Zip, 16))) {
            return "<erro>O hash do arquivo " + escapar(caso) + ".zip nao confere</erro>";
        }
        File pastaEntregas = new File(pasta, "entregas" + File.separator + computador);
        pastaEntregas.mkdirs();
        int entrega = pastaEntregas.list().length + 1;
        File pastaEntrega = new File(pastaEntregas, String.valueOf(entrega));
        pastaEntrega.mkdirs();
        for (Map.Entry<String, byte[]> arquivo : arquivos.entrySet()) {
            Files.write(new File(pastaEntrega, arquivo.getKey()).toPath(), arquivo.getValue());
        }
        StringBuilder entregues = new StringBuilder();
        try (ZipInputStream entradas = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entrada;
            while ((entrada = entradas.getNextEntry()) != null) {
                byte[] conteudo = entradas.readAllBytes();
                int linhas = 0;
                for (int i = 0; i < conteudo.length; i++) {
                    if (conteudo[i] == '\n' || i == conteudo.length - 1) {
                        linhas++;
                    }
                }
                entregues.append("<arquivo><nm_arquivo>").append(escapar(entrada.getName())).append("</nm_arquivo><tam_arquivo>").append(linhas)
                        .append("</tam_arquivo><hash_arquivo>").append(md5(conteudo)).append("</hash_arquivo></arquivo>");
            }
        }
        String data = agora();
        String banco = pedido.getProperty("numbanco", "") + " - " + pedido.getProperty("banco", "");
        return "<entrega>" + entrega + "</entrega><arquivos_entregues>" + entregues + "</arquivos_entregues><setor>"
                + escapar(pedido.getProperty("setor", "")) + "</setor><numbanco>" + escapar(pedido.getProperty("numbanco", "")) + "</numbanco><banco>"
                + escapar(pedido.getProperty("banco", "")) + "</banco><caso>" + escapar(caso) + "</caso><data>" + data + "</data><listaArquivos>"
                + escapar(String.join(", ", arquivos.keySet())) + "</listaArquivos><assinatura>"
                + assinar((computador + entrega + caso + md5Zip + data).getBytes(StandardCharsets.UTF_8)) + "</assinatura><bancoatend>"
                + escapar(banco) + "</bancoatend>";
    }

    /** A chave pública do cliente, que chega encriptada com CHAVE_SECRETA_16. */
    private static PublicKey chaveCliente(String chaveEncriptada) {
        Certificado cliente = new Certificado("", "CHAVE_SECRETA_16");
        cliente.setPublica(chaveEncriptada);
        if (cliente.getPublica() == null) {
            throw new IllegalArgumentException("Chave publica invalida");
        }
        return cliente.getPublica();
    }

    private String assinar(byte[] texto) throws Exception {
        return Util.arrayDeBytes2String(chaves.Assinar(texto));
    }

    private static boolean confere(PublicKey chave, byte[] texto, String assinatura) {
        try {
            Signature sig = Signature.getInstance(chave.getAlgorithm());
            sig.initVerify(chave);
            sig.update(texto);
            return sig.verify(Util.string2ArrayDeBytes(assinatura));
        } catch (Exception ex) {
            return false;
        }
    }

    private static String md5(byte[] dados) throws Exception {
        return new BigInteger(1, MessageDigest.getInstance("MD5").digest(dados)).toString(16);
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** As respostas vão em UTF-8, que o cliente lê; só os sinais de marcação viram entidades HTML. */
    private static String escapar(String texto) {
        StringBuilder saida = new StringBuilder();
        for (char c : texto.toCharArray()) {
            saida.append(c == '<' || c == '>' || c == '&' ? "&#" + (int) c + ";" : String.valueOf(c));
        }
        return saida.toString();
    }
}
