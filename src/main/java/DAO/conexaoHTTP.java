/*
 * Talks over HTTP to two kinds of server: a central service, whose base URL comes from getURLVamp,
 * and per-computer servers, whose base URLs come from the computer list that service returns. The
 * constructor reads timeouts and proxy settings from the "configuracoes" file under pathConfig and
 * builds the single ConexaoHTTPDAO that every later call goes through. Replies are pulled apart by
 * splitting on literal tag strings rather than by an XML parser, so a missing tag surfaces as an
 * ArrayIndexOutOfBoundsException. mandaArquivos and mandaChave turn a successful reply into an
 * HTML document and write it as a PDF with Html2Pdf. The computer list is cached in comps, and the
 * proxy password and the first-notice flag are static, so they are shared by every instance in the
 * same JVM.
 */
package DAO;

import beans.Computador;
import beans.Computadores;
import beans.msg;
import beans.msgs;

import html2pdf.Html2Pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import negocio.Eventos;
import negocio.Util;
import negocio.criptografia.Certificado;
import negocio.criptografia.Simetrica;

import telas.frmPrincipal;

public class conexaoHTTP {

    /**
     * Version reported by getVersaoInstalada and sent to the central service by the no-argument
     * isAtual.
     */
    private static String versao = "2.04.1";
    /**
     * Program code sent with the version check and with the message query.
     */
    private static  String codigoPrograma = "TBMPF";
    /**
     * Folder holding the "configuracoes" file and the "imagens" folder with the receipt crests;
     * also passed on when new certificates are installed.
     */
    private  String pathConfig = null;
    /**
     * Built only by the constructor, and only when the configuration file exists; every network
     * method uses it.
     */
    private ConexaoHTTPDAO conexao;
    /**
     * Cached computer list, filled by getComputadores and by getURLRASB.
     */
    private Computadores comps = null;
    
    /**
     * Static, so the "newer version exists" notice in isAtual appears at most once per JVM run,
     * even across instances.
     */
    private static boolean primeiroAviso = true;
    /**
     * Static proxy password, so instances created after the first reuse it instead of decrypting
     * again or prompting again.
     */
    private static String senhaLida = null;
    /**
     * Prefix for errors caught after the upload may already have happened, such as a failure while
     * writing the receipt PDF, so the message warns that the server may still have the data.
     */
    private static final String ERRO_NO_ENVIO = "Ocorreu um erro no envio dos dados ou na emissão do comprovante; os dados podem ter sido recebidos pelo servidor.\nERRO: ";

    /**
     * With usarTimeOutLeitura false, the read timeout handed to ConexaoHTTPDAO is 0 whatever the
     * file says, while the file still receives the default when the key is missing.
     */
    public conexaoHTTP(String pathConfig, String pathJKS, String passJKS, boolean usarTimeOutLeitura) {
        this.pathConfig = pathConfig;
        Arquivo arquivoConfig = new Arquivo(pathConfig+File.separator+"configuracoes");
        if (arquivoConfig.existe()) {
            int timeOutAcesso=0;
            int timeOutLeitura=0;
            // A missing or empty key falls back to 4000 for access and 10000 for reading, and the
            // default is written back to the file. A non-numeric value makes Integer.parseInt
            // throw out of the constructor.
            if(arquivoConfig.getConfig("TIMEOUTACESSO")!=null && !arquivoConfig.getConfig("TIMEOUTACESSO").equalsIgnoreCase("")){
                timeOutAcesso = Integer.parseInt(arquivoConfig.getConfig("TIMEOUTACESSO"));
            }else{
                timeOutAcesso = 4000;
                arquivoConfig.setConfig("TIMEOUTACESSO", ""+timeOutAcesso);
            }
            if(arquivoConfig.getConfig("TIMEOUTLEITURA")!=null && !arquivoConfig.getConfig("TIMEOUTLEITURA").equalsIgnoreCase("")){
                timeOutLeitura = Integer.parseInt(arquivoConfig.getConfig("TIMEOUTLEITURA"));
            }else{
                timeOutLeitura = 10000;
                arquivoConfig.setConfig("TIMEOUTLEITURA", ""+timeOutLeitura);
            }
            if(!usarTimeOutLeitura)
                timeOutLeitura=0;
            
            
            // Three ways to build the connection: proxy with user and password, proxy without
            // authentication, or direct. PROXYPORT is parsed with Integer.parseInt in both proxy
            // branches.
            if (arquivoConfig.getConfig("USAPROXY").equalsIgnoreCase("S")) {
                if(arquivoConfig.getConfig("PROXYAUTH")!=null && arquivoConfig.getConfig("PROXYAUTH").equalsIgnoreCase("S")){
                    String senha = "";
                    // Once senhaLida is set, even to the empty string a user left in the dialog,
                    // later instances take it as it is and never prompt again.
                    if(senhaLida==null){ //Aqui serve para não pedir varias vezes a senha do proxy.
                        if(arquivoConfig.getConfig("PROXYPASS")!=null && !arquivoConfig.getConfig("PROXYPASS").equals("")){
                            try{
                                // Any failure while decrypting the stored PROXYPASS leaves senha
                                // empty, and an empty senha triggers the prompt below.
                                senha = Simetrica.decriptaSimples(arquivoConfig.getConfig("PROXYPASS"), "PLACEHOLDER_KEY_");
                            }catch(Exception ex){
                                senha = "";
                            }
                        }
                        // The prompt runs when no password is stored or when decryption produced
                        // nothing.
                        if(arquivoConfig.getConfig("PROXYPASS")==null || arquivoConfig.getConfig("PROXYPASS").equals("") || senha.equalsIgnoreCase("")){
                                JPasswordField password = new JPasswordField(10);
                                password.setEchoChar('*');
                                JLabel rotulo = new JLabel("Entre com a senha do proxy para o usuário "+arquivoConfig.getConfig("PROXYUSER")+":");
                                JPanel entUsuario = new JPanel();
                                entUsuario.add(rotulo);
                                entUsuario.add(password);
                                // A plain message dialog carries the password field, so closing it
                                // any way keeps whatever was typed, possibly nothing.
                                JOptionPane.showMessageDialog(null, entUsuario, "Autenticação de Proxy", JOptionPane.PLAIN_MESSAGE);
                                senha = new String(password.getPassword());
                        }
                        senhaLida = senha;
                    }
                    else{
                        senha = senhaLida;
                    }
                    conexao = new ConexaoHTTPDAO(pathJKS, passJKS, arquivoConfig.getConfig("PROXY"), Integer.parseInt(arquivoConfig.getConfig("PROXYPORT")), "http", arquivoConfig.getConfig("PROXYUSER"), senha, timeOutAcesso, timeOutLeitura);
                }else{
                    conexao = new ConexaoHTTPDAO(pathJKS, passJKS, arquivoConfig.getConfig("PROXY"), Integer.parseInt(arquivoConfig.getConfig("PROXYPORT")), "http", timeOutAcesso, timeOutLeitura);
                }
            } else {
                conexao = new ConexaoHTTPDAO(pathJKS, passJKS, timeOutAcesso, timeOutLeitura);
            }
        }
    }

    /**
     * Builds an instance with fixed install paths and no read timeout, then logs the body of a GET
     * to a fixed public URL as a quick connectivity check.
     */
    public static void main(String[] args){
        conexaoHTTP conn = new conexaoHTTP("C:\\Program Files (x86)\\ValidadorBancario\\dadosValidador\\conf", "C:\\Program Files (x86)\\ValidadorBancario\\dadosValidador\\certs\\certSimba", "PLACEHOLDER_PASS", false);
        conn.print("https://www.google.com");
    }
    
    public void print(String url){
        // Passes the GET result straight to Eventos.escreve, whatever it is.
        Eventos.escreve(conexao.get(url));
    }
    
    /**
     * Evaluated on every call, so switching Eventos between test and production takes effect on
     * the next request.
     */
    private static String getURLVamp() {
        if (!Eventos.isSrvTesteVAMP()) {
            return "https://servidor.example/vamp/";
        }else{
            return "https://servidor-teste.example/vamp/";
        }
    }

    /**
     * Looks the code up in the computer list and returns its URL with a trailing slash, or null
     * for an unknown code. Callers append path segments directly after the slash.
     */
    private String getURLRASB(int codComputador) {
        // getComputadores returns comps when it is already set, so only the first lookup costs a
        // request.
        comps=getComputadores();
        Computador computador = comps.getComputador(codComputador);
        if(computador!=null){
            return computador.getUrl_computador()+"/";
        }else{
            return null;
        }
    }

    public static String getVersaoInstalada() {
        return versao;
    }

    /**
     * Fetches the server's public key from the computer's Config endpoint. The text between the
     * first <valor> and </valor> is loaded into a Certificado, which turns it into a PublicKey.
     */
    public PublicKey getChavePublicaServidor(int numeroComputador) throws IOException {
        Certificado cert = new Certificado("certificadoServidor.MPF","PLACEHOLDER_KEY_");
        Eventos.escreve("Acessando URL: "+getURLRASB(numeroComputador) + "/Config?conf=public2");
        String rsp = conexao.get(getURLRASB(numeroComputador)+"/Config?conf=public2");
        Eventos.escreve("Resposta: "+rsp);
        // A reply without <valor> throws ArrayIndexOutOfBoundsException, because split then yields
        // a single element.
        rsp = rsp.split("<valor>")[1].split("</valor>")[0];
        Eventos.escreve("Resposta: "+rsp);
        cert.setPublica(rsp);
        return cert.getPublica();
    }

    /**
     * Maps the service's <rsp> value to a result: "ok" and "desatualizada" give true, while
     * "invalida", "atualizavel" and any other value give false. For a transmitter, "desatualizada"
     * shows a one-time notice, and "atualizavel" downloads the new program and ends the JVM. Any
     * exception, including a reply without <rsp>, shows a communication error and returns false.
     */
    public boolean isAtual(String versaoLocal, String codigoPrograma, boolean programaTransmissor) {

        String urlVersao = getURLVamp() + "versao?versao=" + versaoLocal + "&codigo=" + codigoPrograma;
        Eventos.escreve("Conectando em VAMP: "+urlVersao);
        String retornoServlet = null;
        boolean versaoValida = false;
        try {
            if ((retornoServlet = conexao.get(urlVersao))!= null) {
                String estadoVersao = retornoServlet.split("<rsp>")[1].split("</rsp>")[0];
                if (estadoVersao != null) {
                    if (estadoVersao.equals("ok")) {
                        versaoValida = true;
                    } else {
                        if (estadoVersao.equals("invalida")) {
                            versaoValida = false;
                        } else {
                            if (estadoVersao.equals("desatualizada")) {
                                if (programaTransmissor) {
                                    if (primeiroAviso) {
                                        Eventos.modal(null, "Existe uma versão mais nova, mas a atual ainda é válida.");
                                    }
                                    // Cleared after the first "desatualizada" reply for a
                                    // transmitter, so the notice is not repeated.
                                    primeiroAviso = false;
                                }
                                versaoValida = true;
                            } else {
                                if (estadoVersao.equals("atualizavel")) {
                                    versaoValida=false;
                                    if (programaTransmissor) {
                                        getVersaoNova();
                                        // Exits whether or not getVersaoNova managed to download
                                        // the package.
                                        System.exit(0);

                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Eventos.modal(null, "Erro de comunicação ao verificar versão. Por favor, feche o programa e tente novamente.");
            ex.printStackTrace();
        }

        return versaoValida;
    }

    /**
     * Checks the built-in version and program code as a transmitter, so an "atualizavel" reply
     * ends the program here.
     */
    public boolean isAtual(){
        return isAtual(getVersaoInstalada(), codigoPrograma, true);
    }

    /**
     * Asks a computer for the signature registered for a public key. It returns the text inside
     * <resultado>, or null when the reply is null, empty, the literal "null", or "indisponivel". A
     * non-empty reply without <resultado> throws ArrayIndexOutOfBoundsException to the caller.
     */
    public String buscaAssinatura(String chavePublica, int codComputador) throws IOException {
        String assinatura = null;

        Eventos.escreve("Verificando permissões no computador "+codComputador+"...");
        Eventos.escreve("Conectando: "+getURLRASB(codComputador)  + "buscaAssinatura?chave=" + chavePublica);
        assinatura = conexao.get(getURLRASB(codComputador) + "buscaAssinatura?chave=" + chavePublica);
        if (assinatura!=null && !assinatura.equalsIgnoreCase("") && !assinatura.equalsIgnoreCase("null")) {

            Eventos.escreve("Resposta: "+assinatura);
            assinatura = assinatura.split("<resultado>")[1];
            assinatura = assinatura.split("</resultado>")[0];
            if (assinatura.trim().equalsIgnoreCase("indisponivel")) {
                assinatura = null;
                Eventos.escreve("Resultado: indisponivel");
            }else{
                Eventos.escreve("Resultado: OK");
            }
        } else {
            assinatura = null;
        }

        return assinatura;
    }

    /**
     * Downloads the certificate bundle into pastaDestino and expects it to appear there as
     * certificados.zip. It returns the version string reported by the install, or null when the
     * download fails.
     */
    public String getArquivoCertificados(String pastaDestino) {
        String novaVersao = null;
        boolean ok = getArquivo(pastaDestino, getURLVamp() + "download?codigo=CERTIFICADOS");

        if (ok) {
            // The archive is closed after installing, whatever version string comes back.
            Arquivo arq = new Arquivo(pastaDestino + File.separator + "certificados.zip");
            novaVersao = arq.instalarNovosCertificados(pathConfig);
            arq.fecha();
        }
        return novaVersao;
    }

    /**
     * Warns the user, then downloads the program package into the current working directory, so
     * the process needs write access there.
     */
    private boolean getVersaoNova() {
        Eventos.modal(null, "A versão deste transmissor não é atual.\n"
                + "Será instalada uma versão mais nova e o programa fechará em seguida.\n"
                + "Após isso, abra o programa novamente e ele funcionará na nova versão.\n"
                + "Caso isso não ocorra, verifique se possui permissão na pasta onde ele está instalado.", "Aviso", JOptionPane.WARNING_MESSAGE);

        return getArquivo(".", getURLVamp() + "download?codigo=TBMPF");

    }

    private boolean getArquivo(String pastaDestino, String URLOrigem) {
        return conexao.download(URLOrigem, pastaDestino);
    }

    /**
     * Runs in order: attach the progress screen; read the target computer's details; POST the
     * parameters to pedeCodigo; sign the returned <numero> with the client certificate; POST again
     * to upload with the files; on success write a receipt PDF. It returns true only after the PDF
     * is written and the success notice is shown. A reply without <numero> ends it silently with
     * false.
     */
    public boolean mandaArquivos(PublicKey chavePublicaServidor, Certificado certificadoCliente, ArrayList<String[]> parametros, ArrayList<String> arquivos, frmPrincipal telaProgresso, int codComputador) {
        conexao.setTela(telaProgresso);
        String URLAutentica = getURLRASB(codComputador) + "pedeCodigo";
        boolean retorno = false;
        String URLServlet = getURLRASB(codComputador) + "upload";
        Computadores cp = getComputadores();
        // An unknown codComputador gives null here, and the getters that follow then throw before
        // the try block.
        Computador cpatual = cp.getComputador(codComputador);
        String nomeOrgao = cpatual.getNome_orgao();
        String nomeComputador = cpatual.getNome_computador();
        String siglaOrgao = cpatual.getSigla_orgao();
        String orgaoIndepend = cpatual.getOrgao_independente();
        // The server sends the text "null" for absent optional fields, so those fields become
        // empty strings in the receipt.
        if(orgaoIndepend.equalsIgnoreCase("null"))
            orgaoIndepend="";
        String setorResp = cpatual.getSetor_resp();
        if(setorResp.equalsIgnoreCase("null"))
            setorResp="";
        String siglaSetorResp = cpatual.getSigla_setor_resp();
        if(siglaSetorResp.equalsIgnoreCase("null"))
            siglaSetorResp="";

        try {
            long tempo = new Date().getTime();
            String codigo = null;
            if ((codigo = conexao.post(URLAutentica,  parametros, null)) != null) {
                if (codigo.indexOf("<numero>") != -1) {
                    codigo = codigo.trim().split("<numero>")[1];
                    codigo = codigo.trim().split("</numero>")[0];
                    // o código recebido do servidor é assinado com o certificado do cliente
                    parametros.add(new String[] { "codigo", Util.arrayDeBytes2String(certificadoCliente.Assinar(codigo.getBytes())) });
                    
                    String resposta = null;
                    // Success means a non-null reply that contains no <erro>. Every tag read below
                    // must be present, otherwise the split throws into the generic catch.
                    if ((resposta = conexao.post(URLServlet, parametros, arquivos)) != null && resposta.indexOf("<erro>") == -1) {
                            String protocolo = resposta.split("<entrega>")[1].split("</entrega>")[0].trim();
                            // Pads the delivery number to five digits, so "42" becomes "00042"
                            // and, for a computer named X, the protocol becomes "X-ASB-00042".
                            while (protocolo.length() < 5) {
                                protocolo = "0" + protocolo;
                            }
                            // Rewrites the server's file list into table rows, so
                            // <arquivo><nm_arquivo>a</nm_arquivo>…</arquivo> becomes
                            // <tr><td>a</td>…</tr>. replaceAll takes a regex, but none of these
                            // tags contain regex metacharacters.
                            String tabelaArquivos = resposta.split("<arquivos_entregues>")[1].split("</arquivos_entregues>")[0].trim();
                            tabelaArquivos = tabelaArquivos.replaceAll("<arquivo>", "<tr>");
                            tabelaArquivos = tabelaArquivos.replaceAll("<nm_arquivo>", "<td>");
                            tabelaArquivos = tabelaArquivos.replaceAll("<tam_arquivo>", "<td>");
                            tabelaArquivos = tabelaArquivos.replaceAll("<hash_arquivo>", "<td>");
                            tabelaArquivos = tabelaArquivos.replaceAll("</arquivo>", "</tr>");
                            tabelaArquivos = tabelaArquivos.replaceAll("</nm_arquivo>", "</td>");
                            tabelaArquivos = tabelaArquivos.replaceAll("</tam_arquivo>", "</td>");
                            tabelaArquivos = tabelaArquivos.replaceAll("</hash_arquivo>", "</td>");
                            protocolo = nomeComputador+"-ASB-"+protocolo;
                            String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Comprovante</title></head><body>";
                            html += "<style type=\"text/css\">\n<!--\nh5 {\n\ttext-align: center;\n}\nh3 {\n\ttext-align: center;\n}\np {\n\ttext-align: justify;\n}\nbody,td,th {\n\tfont-family: Arial, Helvetica, sans-serif;\n\tfont-size: 14px;\n\ttext-align: justify;\n}\n-->\n</style>";
                            String brasao = "padrao";
                            // Uses imagens/<computer name>.gif when that file exists, otherwise
                            // imagens/padrao.gif.
                            if(Arquivo.existePasta(pathConfig + File.separator + "imagens" + File.separator + nomeComputador + ".gif"))
                                    brasao = nomeComputador;
                            html += "<h3><img alt=\"\" src=\"file:/" + pathConfig + File.separator + "imagens" + File.separator + brasao + ".gif\" width=\"100\" height=\"100\"><br>" + orgaoIndepend.toUpperCase() + "<br>" + nomeOrgao.toUpperCase() + "<br>" +setorResp.toUpperCase()+" - "+siglaSetorResp+ "</h3>";
                            html += "<h3>SISTEMA DE INVESTIGA&Ccedil;&Atilde;O DE MOVIMENTA&Ccedil;&Atilde;O BANC&Aacute;RIA - SIMBA<br></h3>";
                            // The heading shows the raw delivery number, while the padded protocol
                            // appears further down.
                            html += "<H3>COMPROVANTE DE TRANSMISS&Atilde;O Nº " + resposta.split("<entrega>")[1].split("</entrega>")[0].trim() + "</h3><br>";
                            html += "<p>Pelo presente comprova-se a transmiss&atilde;o eletr&ocirc;nica dos registros banc&aacute;rios para "+setorResp+"/" + nomeOrgao + " - "+ siglaSetorResp +" pelo setor " + resposta.split("<setor>")[1].split("</setor>")[0].toUpperCase() + " da institui&ccedil;&atilde;o financeira: " + resposta.split("<numbanco>")[1].split("</numbanco>")[0] + " - " + resposta.split("<banco>")[1].split("</banco>")[0].toUpperCase() + ", em atendimento &agrave; ordem judicial de afastamento de sigilo "
                        + "bancário do caso a seguir discriminado.";
                            html += "<br><br><b>Caso: </b>" + resposta.split("<caso>")[1].split("</caso>")[0];
                            html += "<br><b>Protocolo: " + protocolo + "</b>";
                            html += "<br><b>Data: </b>" + resposta.split("<data>")[1].split("</data>")[0];
                            html += "<br><b>&Oacute;rg&atilde;o destino: </b>" + nomeOrgao;
                            html += "<br><b>Computador destino: </b>" + nomeComputador + " - Endere&ccedil;o: " + URLServlet;
                            html += "<br><b>Arquivos enviados: </b>" + resposta.split("<listaArquivos>")[1].split("</listaArquivos>")[0];
                            // A space after each colon lets the long signature wrap in the PDF.
                            html += "<br><b>Assinatura do Computador Destino: </b><p align=\"center\">" + resposta.split("<assinatura>")[1].split("</assinatura>")[0].replaceAll(":", ": ") + "</p>";
                            html += "<br>Os seguintes arquivos foram transmitidos exclusivamente a esta institui&ccedil;&atilde;o e encontram-se em processamento, sujeitos &agrave; an&aacute;lise posterior.<br>";
                            html += "<br><b>BANCO: " + resposta.split("<bancoatend>")[1].split("</bancoatend>")[0] + "</b><br>";
                            html += "<table border = 1><tr><td><b>Arquivos</b></td><td><b>Nº de linhas</b></td><td><b>Hash</b></td></tr>" + tabelaArquivos + "</table>";
                            html += "<br>Atenciosamente,<br>"+setorResp+" - "+siglaSetorResp;
                            String rodape = "</body></html>";
                            html += rodape;
                            tempo = new Date().getTime() - tempo;
                            String absolutePath = null;
                            String nomeArquivoSaida = null;

                            // In GUI mode the chooser reopens until a folder is approved, so
                            // cancelling is not possible. In command-line mode the folder comes
                            // from Eventos.getPastaSaida.
                            if (!Eventos.isLinhaDeComando()) {
                                // pede a pasta até que o usuário escolha uma
                                JFileChooser fc = new JFileChooser();
                                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                                fc.setDialogTitle("Selecione a pasta para salvar o comprovante de envio");
                                boolean ok = false;
                                while(!ok){
                                    if (fc.showDialog(null, "Selecionar Pasta") == JFileChooser.APPROVE_OPTION) {
                                       absolutePath = fc.getSelectedFile().getAbsolutePath();
                                       ok = true;
                                    }
                                }
                            } else {
                                absolutePath=Eventos.getPastaSaida();
                            }
                            // The file name is built from <data> with ':' turned into '.' and
                            // spaces into '_', so "12 10:30" gives comprovante12_10.30.pdf.
                            nomeArquivoSaida = absolutePath + File.separator + "comprovante" + resposta.split("<data>")[1].split("</data>")[0].replaceAll(":", ".").replaceAll(" ", "_") + ".pdf";
                            // try-with-resources closes the file even when the conversion throws,
                            // and that exception then reaches the catch below with retorno still
                            // false.
                            try (OutputStream os = new FileOutputStream(nomeArquivoSaida)) {
                                Html2Pdf.convert(html, os);
                            }

                            Eventos.modal(null, "Seus dados foram transferidos com sucesso.\nFoi emitido um comprovante de entrega, que foi salvo na pasta: \n" + absolutePath + ".");
                            retorno = true;
                    } else {
                            // A reply containing <erro> shows the server's error text, while a
                            // null reply is reported as a connection error.
                            if(resposta!=null){
                                String erro = resposta.split("<erro>")[1].split("</erro>")[0];
                                Eventos.modal(null, "Seus dados NÃO foram enviados com êxito. \nERRO: "+erro+"\nEntre em contato com o suporte.");
                            }else{
                                Eventos.modal(null, "Seus dados NÃO foram enviados com êxito. \nErro de Conexão. ");
                            }
                            retorno = false;

                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Eventos.modal(null, ERRO_NO_ENVIO + ex.getMessage() + "\nEntre em contato com o suporte.");
        } catch (Exception ex) {
            ex.printStackTrace();
            Eventos.modal(null, ERRO_NO_ENVIO + ex + "\nEntre em contato com o suporte.");
        }finally{
            // Detaches the progress screen on every path, including the exception paths.
            conexao.setTela(null);
        }
        return retorno;
    }

    /**
     * POSTs the key request to pedeAssinatura. When <resultado> is OK, it writes a signable
     * activation-request PDF in the folder of the key file and returns true. Any other result, or
     * a missing <resultado>, tells the user a new key file is needed. Null replies and exceptions
     * show a support message and return false.
     */
    public boolean mandaChave(ArrayList<String[]> parametros, String pathArquivoChaves, int codComputador){
        boolean retorno = false;
        String URLServlet = getURLRASB(codComputador)  + "pedeAssinatura";

        Computadores cp = getComputadores();
        // As in mandaArquivos, an unknown code gives null here and the getters throw before the
        // try block.
        Computador cpatual = cp.getComputador(codComputador);
        String nomeOrgao = cpatual.getNome_orgao();
        String nomeComputador = cpatual.getNome_computador();
        String siglaOrgao = cpatual.getSigla_orgao();
        String email_suporte = cpatual.getEmail_suporte();
        String telefone_suporte = cpatual.getTelefone_suporte();
        try {
            String resposta = null;
            String resultado = null;
            if ((resposta = conexao.post(URLServlet, parametros, null))!= null) {
                if(resposta.indexOf("<resultado>")!=-1 ){
                    Eventos.escreve("Encontrado um <resultado> na resposta do servidor: "+resposta);
                    resultado = resposta.trim().split("<resultado>")[1];
                    resultado = resultado.trim().split("</resultado>")[0];
                    if(resultado.trim().equalsIgnoreCase("OK")){
                        String data = resposta.trim().split("<data>")[1];
                        data = data.trim().split("</data>")[0];
                        String cpf = resposta.trim().split("<cpf>")[1];
                        cpf = cpf.trim().split("</cpf>")[0];
                        String comprovante = resposta.trim().split("<comprovante>")[1];
                        comprovante = comprovante.trim().split("</comprovante>")[0];
                        // Spaces after colons let the long receipt value wrap in the PDF.
                        comprovante = comprovante.replace(":", ": ");
                        String nome = resposta.trim().split("<nome>")[1];
                        nome = nome.trim().split("</nome>")[0];
                        String banco = resposta.trim().split("<banco>")[1];
                        banco = banco.trim().split("</banco>")[0];
                        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"><title>Comprovante</title></head><body>";
                        html += "<style type=\"text/css\">\n<!--\nh5 {\n\ttext-align: center;\n}\nh2 {\n\ttext-align: center;\n}\np {\n\ttext-align: justify;\n}\nbody,td,th {\n\tfont-family: Arial, Helvetica, sans-serif;\n\tfont-size: 12px;\n\ttext-align: justify;\n}\n-->\n</style>";
                        String brasao = "padrao";
                        if(Arquivo.existePasta(pathConfig + File.separator + "imagens" + File.separator + nomeComputador + ".gif"))
                                    brasao = nomeComputador;
                        html += "<h5><img src=\"file:/" + pathConfig + File.separator + "imagens" + File.separator + brasao + ".gif\" width=\"70\" height=\"70\"><br><br>" + nomeOrgao + " - " + siglaOrgao + "</h5>";
                        html += "<h5>Sistema de Investiga&ccedil;&atilde;o de Movimenta&ccedil;&atilde;o Banc&aacute;ria - SIMBA<br>M&oacute;dulo Transmissor</h5>";
                        html += "<H2>Pedido de Ativa&ccedil;&atilde;o de Chave de Acesso ao Transmissor de Dados de Afastamento de Sigilo Banc&aacute;rio</h2><br>";
                        html += "Pelo presente, " + nome + " pede ativa&ccedil;&atilde;o das chaves de acesso para transmiss&atilde;o de dados de afastamento de sigilo banc&aacute;rio, de forma a atender &agrave; determina&ccedil;&atilde;o judicial.<br>";
                        html += "<br>Desta forma, pede que a chave p&uacute;blica enviada por meio digital, discriminada pelos dados abaixo, seja aprovada.";
                        html += "<br><br><b>Computador: </b>"+nomeComputador;
                        html += "<br><br><b>CPF: </b>" + cpf;
                        html += "<br><b>Nome Completo: </b>" + nome;
                        html += "<br><b>Institui&ccedil;&atilde;o Financeira: </b>" + banco;
                        html += "<br><b>Data: </b>" + data;
                        html += "<br><b>Comprovante: </b><br><p align=\"center\">" + comprovante + "</p>";
                        html += "Declaro-me ciente da responsabilidade legal pela utiliza&ccedil;&atilde;o deste sistema e pela guarda da chave privada correspondente &agrave; chave p&uacute;blica enviada.";
                        html += "<br><br>_____________________, _______ de ________________de 20____,<br>(local, data)<br><br><p align=\"center\">______________________________________<br>"+nome+"</p>";
                        html += "<br><br><br>Digitalize este documento assinado, bem como o CPF e o RG e envie para: " + email_suporte + "<br><br>";
                        // The phone line is left out when the server sent the literal "null".
                        if(!telefone_suporte.equalsIgnoreCase("null"))
                            html += "Telefone: " + telefone_suporte;
                        String rodape = "</body></html>";
                        html += rodape;
                        String nomeArquivoSaida="";
                        // split takes a regex, so on Windows the backslash is doubled to match one
                        // literal backslash, while '/' is used as it is.
                        String separador = (File.separator.equals("\\")? "\\"+File.separator : File.separator);
                        String[] arrString = pathArquivoChaves.split(separador);
                        // Rebuilds the key file's folder by dropping the last element:
                        // "/home/u/chaves.jks" splits into "", "home", "u", "chaves.jks" and gives
                        // "/home/u/". The next line then adds another separator before the file
                        // name.
                        for(int i=0;i<arrString.length-1;i++){
                            nomeArquivoSaida+=arrString[i]+File.separator;
                        }

                        // Uses the same <data> rewrite as the upload receipt, with ':' turned into
                        // '.' and spaces into '_'.
                        nomeArquivoSaida = nomeArquivoSaida + File.separator + "pedidoDeAprovacao" + resposta.split("<data>")[1].split("</data>")[0].replaceAll(":", ".").replaceAll(" ", "_") + ".pdf";
                        try (OutputStream os = new FileOutputStream(nomeArquivoSaida)) {
                            Html2Pdf.convert(html, os);
                        }
                        Eventos.modal(null,"Sua chave foi enviada para ativação. \nFoi salvo, na mesma pasta do arquivo de chaves, \num formulário de pedido de ativação.");
                        retorno = true;
                    }else{
                        Eventos.modal(null,"Ocorreu um erro: "+ resultado + " \nSerá necessário gerar um novo arquivo de chaves.");
                    }
                }else{
                    Eventos.modal(null,"Ocorreu um erro no envio das chaves ao servidor. \nSerá necessário gerar um novo arquivo de chaves.");
                    Eventos.escreve("Não foi encontrado um <resultado> na resposta do servidor");
                }
            }else{
                Eventos.modal(null,"Ocorreu um erro na solicitação de ativação, favor entrar em contato com o suporte.", "Atenção", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ex) {
            Eventos.modal(null,"Ocorreu um erro na solicitação de ativação, favor entrar em contato com o suporte.", "Atenção", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (Exception ex) {
            Eventos.modal(null,"Ocorreu um erro na solicitação de ativação, favor entrar em contato com o suporte.", "Atenção", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
        return retorno;
    }

    /**
     * Returns the cached list when there is one; otherwise it GETs the central service's orgaos
     * endpoint, adding ?T=1 when Eventos.isSrvTeste is true. Each <computador> block must carry
     * every tag read below, and codigo_comp and codigo_orgao must be integers. Otherwise the
     * exception is logged and the entries parsed so far are returned without being cached.
     */
    public Computadores getComputadores(){
        Computadores lista = comps;
        if(lista==null){
            lista=new Computadores();
            String URLServlet = getURLVamp()  + "orgaos"+(Eventos.isSrvTeste()?"?T=1":"");
            String resposta = null;
            try {
                if ((resposta = conexao.get(URLServlet))!= null) {
                    // Element 0 is the text before the first <computador>, so parsing starts at
                    // index 1. A reply with no blocks yields an empty list, which is still cached.
                    String[] computadores = resposta.split("<computador>");
                    for(int i=1;i<computadores.length;i++){
                        String codigo_comp = computadores[i].split("<codigo_comp>")[1].split("</codigo_comp>")[0];
                        String nome_comp = computadores[i].split("<nome_comp>")[1].split("</nome_comp>")[0];
                        String codigo_orgao = computadores[i].split("<codigo_orgao>")[1].split("</codigo_orgao>")[0];
                        String nome_orgao = computadores[i].split("<nome_orgao>")[1].split("</nome_orgao>")[0];
                        String sigla_orgao = computadores[i].split("<sigla_orgao>")[1].split("</sigla_orgao>")[0];
                        String aliasIdentificador = computadores[i].split("<alias>")[1].split("</alias>")[0];
                        String urlComputador = computadores[i].split("<url>")[1].split("</url>")[0];
                        String telefone_suporte = computadores[i].split("<telefone_suporte>")[1].split("</telefone_suporte>")[0];
                        String email_suporte = computadores[i].split("<email_suporte>")[1].split("</email_suporte>")[0];
                        String site_orgao = computadores[i].split("<site_orgao>")[1].split("</site_orgao>")[0];
                        String orgao_independente = computadores[i].split("<orgao_independente>")[1].split("</orgao_independente>")[0];
                        String setor_resp = computadores[i].split("<setor_resp>")[1].split("</setor_resp>")[0];
                        String sigla_setor_resp = computadores[i].split("<sigla_setor_resp>")[1].split("</sigla_setor_resp>")[0];
                        lista.addComputador(Integer.parseInt(codigo_comp), Integer.parseInt(codigo_orgao), aliasIdentificador, nome_comp, nome_orgao, sigla_orgao, urlComputador, telefone_suporte, email_suporte, site_orgao, orgao_independente, setor_resp, sigla_setor_resp);
                    }
                    // só a lista lida por inteiro fica guardada; depois de um erro, a próxima consulta vai de novo ao servidor
                    comps = lista;
                }
            } catch (Exception ex) {
                Logger.getLogger(conexaoHTTP.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return lista;
    }

    /**
     * Fetched fresh on every call, with no cache. Messages are read only when <rsp> is "S". Each
     * <mensagem> block needs a <msg> and an integer <msgid>. On an error the messages added so far
     * are returned; with nothing to read, the collection is empty.
     */
    public msgs getMensagens(){
        msgs mensagensBean = new msgs();

        String URLServlet = getURLVamp()  + "mensagens?codigo="+codigoPrograma;
        String resposta=null;

        try {
            if ((resposta = conexao.get(URLServlet))!= null) {
                if(resposta.indexOf("<rsp>")!=-1 ){
                    // Logs the raw reply as a notice before parsing, which helps trace malformed
                    // messages.
                    Eventos.addAviso("XML de resposta: "+resposta);
                    String possuiMensagens = resposta.split("<rsp>")[1].split("</rsp>")[0];
                    if(possuiMensagens.equalsIgnoreCase("S")){
                        String[] mensagens = resposta.split("<mensagem>");

                        for(int i=1;i<mensagens.length;i++){
                            String mensagem = mensagens[i].split("<msg>")[1].split("</msg>")[0];
                            int id = Integer.parseInt(mensagens[i].split("<msgid>")[1].split("</msgid>")[0]);
                            mensagensBean.addMsg(new msg(id,mensagem));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(conexaoHTTP.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return mensagensBean;
    }
}
