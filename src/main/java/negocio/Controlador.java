/*
 * Drives the transmitter against a base folder. It lists the case folders, reports whether a case
 * has been validated and sent, and sends a case's zip and hash to a chosen computer over
 * conexaoHTTP. Sending depends on state held in fields: getProps or getPropsBoolean sets enviavel
 * for podeEnviar, and conferirAssinatura stores the server public key and the client certificate
 * that the send needs. Most server operations first check that the local version is current and
 * end the process with System.exit when it is not. Settings are read and written through Arquivo,
 * either under path/conf or in the working directory.
 */
package negocio;

import DAO.Arquivo;
import DAO.conexaoHTTP;
import DAO.conf;

import beans.Computador;
import beans.Computadores;
import beans.msgs;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import negocio.criptografia.Certificado;

import telas.frmPrincipal;

public class Controlador {
    /**
     * Base folder. Each case is a subfolder, and configuration lives in its conf subfolder.
     */
    String path;
    /**
     * Set by the most recent getProps or getPropsBoolean call and returned by podeEnviar.
     */
    boolean enviavel = false;
    /**
     * Set only when conferirAssinatura succeeds. enviarCaso sends nothing while this field or
     * certificadoCliente is null.
     */
    PublicKey chavePublicaServidor = null;
    Certificado certificadoCliente = null;
    /**
     * In command-line mode, enviarCaso loads the certificate from a key file and password instead
     * of using the one set through setCertCliente.
     */
    private boolean linhaDeComando = false;
    private conf c = null;
    
    /**
     * The conf built here supplies the keystore path and password to every connection the methods
     * below create, through getC().
     */
    public Controlador(String path, boolean linhaDeComando) {
        this.path = path;
        this.linhaDeComando = linhaDeComando;
        c = new conf(path + File.separator + "conf");
        // o keystore de todas as conexões é criado com os certificados do pacote quando falta
        if (Arquivo.existePasta(c.getPathBaseConf()) && !Arquivo.existeArquivoOuPasta(c.getKeystorePath())) {
            new Arquivo(c.getKeystorePath()).colocaCertificados(c);
        }
    }
    public ArrayList<String> getListaCasos() {
        ArrayList<String> listagem = Arquivo.listar(path, true);
        return listagem;
    }
    /**
     * Index 0 tells whether the case has an envio folder. Index 1 tells whether envio/envios also
     * exists. Index 2 is always false. enviavel is reset and set the same way as in getProps.
     */
    public boolean[] getPropsBoolean(String casoSelecionado) {
        enviavel = false;
        boolean[] propriedades = new boolean[3];
        File f = new File(path + File.separator + Util.tiraBarra(casoSelecionado) + File.separator + "envio");
        if (f.exists()) {
            propriedades[0] = true;
            enviavel = true;
            f = new File(path + File.separator + Util.tiraBarra(casoSelecionado) + File.separator + "envio" + File.separator + "envios");
            if (f.exists()) {
                propriedades[1] = true;
            } else {
                propriedades[1] = false;
            }
        } else {
            propriedades[0] = false;
        }
        propriedades[2] = false;
        return propriedades;
    }
    /**
     * Runs the same checks as getPropsBoolean but returns a message for the user. enviavel ends
     * true whenever the envio folder exists, whether or not the case was already sent.
     */
    public String getProps(String casoSelecionado) {
        enviavel = false;
        String propriedades = "";
        File f = new File(path + File.separator + Util.tiraBarra(casoSelecionado) + File.separator + "envio");
        if (f.exists()) {
            propriedades += "Estes dados já foram validados, ";
            enviavel = true;
            f = new File(path + File.separator + Util.tiraBarra(casoSelecionado) + File.separator + "envio" + File.separator + "envios");
            if (f.exists()) {
                propriedades += "porém já foram enviados anteriormente. Envie apenas se solicitada revisão do conteúdo por motivo de atendimento não satisfatório de ordem judicial.";
            } else {
                propriedades += "e ainda não foram enviados.";
            }
        } else {
            propriedades += "Estes dados ainda não passaram pelo validador e não podem ser enviados.";
        }
        propriedades += "";
        return propriedades;
    }
    /**
     * The argument is ignored. The answer comes from the latest getProps or getPropsBoolean call,
     * so one of them must run for the same case first.
     */
    public boolean podeEnviar(String casoSelecionado) {
        return enviavel;
    }

    /**
     * The key file is always named chaves.ASB inside the given folder.
     */
    public static boolean gerarChave(String pathArquivoChaves, String textoAleatorio, String senhaSecreta) {
        Certificado cert = new Certificado(pathArquivoChaves + File.separator + "chaves.ASB", senhaSecreta);
        return cert.gerarCertificado(textoAleatorio);
    }
    /**
     * Returns null when the password does not check out. Passed to conferirAssinatura, that null
     * causes an exception that is caught there, so the result is false.
     */
    public Certificado abrirCertificado(String pathCertificado, String senhaSeguranca) {
        Certificado cert = new Certificado(pathCertificado, senhaSeguranca);
        if (cert.verificarSenha()) return cert;
        return null;
    }
    /**
     * Any exception, including a failed connection, is printed and gives false. The fields change
     * only on success, so a key verified earlier stays in place after a later failure.
     */
    public boolean conferirAssinatura(Certificado chaves, int codComputador) {
        boolean ok=false;
        try {
            //recupera chave pública do servidor;
            conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
            //Conferir assinatura
            PublicKey chavePublicaServidor = conexao.getChavePublicaServidor(codComputador);
            ok = chaves.verificarAssinatura( chavePublicaServidor, codComputador);
            if (ok == true) {
                this.chavePublicaServidor = chavePublicaServidor;
                this.certificadoCliente = chaves;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ok;
    }
    /**
     * Sends only when the key file holds a non-blank signature for codComputador and that
     * signature verifies against the server's public key. A timestamp then goes into saida/envios
     * on success or into saida/falhas otherwise.
     */
    public boolean enviarCaso(String arquivos, String caso, String pathConf, String chaves, String senha, String saida, frmPrincipal telaProgresso, int codComputador) {
        boolean enviado = false;
        boolean verificaAssinatura = true;
        if (linhaDeComando) {
            // abre o arquivo de chaves; com a senha errada só as assinaturas são lidas
            certificadoCliente = new Certificado(chaves, senha);
            certificadoCliente.verificarSenha();
        }
        if (certificadoCliente.getAssinatura(codComputador) != null && !certificadoCliente.getAssinatura(codComputador).trim().equals("")) {
            Eventos.escreve("Enviando caso " + caso + "...");
            // na linha de comando o certificado é aberto a partir do arquivo de chaves e da senha
            if (linhaDeComando) {
                // With a wrong password abrirCertificado returns null, so verification fails here
                // even if the signature check above passed.
                verificaAssinatura = conferirAssinatura(abrirCertificado(chaves, senha), codComputador);
            } else {
                verificaAssinatura = conferirAssinatura(certificadoCliente, codComputador);
            }
            if (verificaAssinatura) {
                // This connection uses pathConf and passes false as its last flag, unlike the
                // version-check connections elsewhere.
                conexaoHTTP conexao = new conexaoHTTP(pathConf, getC().getKeystorePath(), getC().getKeyStorePass(), false);
                ArrayList<String[]> parametros = new ArrayList<String[]>();
                parametros.add(new String[]{"assinatura", certificadoCliente.getAssinatura(codComputador)});
                // The client public key is encrypted with a fixed string literal and then turned
                // into text by Util.arrayDeBytes2String.
                parametros.add(new String[]{"chavePublica", Util.arrayDeBytes2String(certificadoCliente.getPublicaEncriptada("CHAVE_SECRETA_16"))});
                Eventos.escreve("Assinatura a ser enviada: " + certificadoCliente.getAssinatura(codComputador));
                Eventos.escreve("Chave a ser enviada: " + Util.arrayDeBytes2String(certificadoCliente.getPublicaEncriptada("CHAVE_SECRETA_16")));

                ArrayList<String> arquivosDoCaso = new ArrayList<String>();
                caso = Util.tiraBarra(caso);
                // The slash is removed from the case name first. For case "X" the files are
                // path/X/envio/X.zip and path/X/envio/X.zip.hash.
                arquivosDoCaso.add(path + File.separator + caso + File.separator + "envio" + File.separator + caso + ".zip");
                arquivosDoCaso.add(path + File.separator + caso + File.separator + "envio" + File.separator + caso + ".zip.hash");
                if (chavePublicaServidor != null && certificadoCliente != null) {
                    enviado = conexao.mandaArquivos(chavePublicaServidor, certificadoCliente, parametros, arquivosDoCaso, telaProgresso, codComputador);
                }
                // When the short overload calls this method, saida is the case's envio folder. The
                // envios file written here is what getProps later reports as already sent.
                if (enviado) {
                    //envio OK
                    Arquivo arqenvio = new Arquivo(saida + File.separator + "envios");
                    arqenvio.escreve(new Date().toString());
                    arqenvio.fecha();
                }else {
                    //envio ERRO
                    Arquivo arqenvio = new Arquivo(saida + File.separator + "falhas");
                    arqenvio.escreve(new Date().toString());
                    arqenvio.fecha();                   
                }
            }
        } else {
            enviado = false;
            // getComputadores() fetches the list from the server again just to put the computer's
            // name in the message.
            Eventos.modal(null, "Não existe  no arquivo de chaves \npermissão para transmitir para o computador " + getComputadores().getComputador(codComputador).getNome_computador() + ".", "Erro", JOptionPane.ERROR_MESSAGE);
        }
        return enviado;
    }
    public boolean enviarCaso(String caso, frmPrincipal telaProgresso) {
        int codComputador = -1;
        // verificar se computador do caso existe na lista de computadores
        if (caso.indexOf("-") != -1) {
            String nomeComputador = "";
            // The computer name is made from the first two hyphen-separated parts of the case
            // name. For example, case "ABC-12-003" looks up "ABC-12". A case name with no hyphen
            // goes to computer 1.
            nomeComputador = caso.split("-", -1)[0] + "-" + caso.split("-", -1)[1];
            Computador compProcurado = getComputadores().getComputador(nomeComputador);
            if (compProcurado == null) {
                Eventos.modal(telaProgresso, "O computador para o qual este caso deve ser enviado não foi encontrado na lista de computadores.");
                return false;
            }
            codComputador = compProcurado.getCodigo_computador();
        } else {
            codComputador = 1;
        }
        // verificar se versão local é atual
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        Eventos.escreve("Verificando versão do Transmissor");
        if (conexao.isAtual()) {
            // Empty key-file and password strings are passed because enviarCaso reads them only in
            // command-line mode.
            return enviarCaso(path + File.separator + Util.tiraBarra(caso), caso, path + File.separator + "conf", "", "", path + File.separator + caso + File.separator + "envio", telaProgresso, codComputador);
        } else {
            Eventos.modal(telaProgresso, "A versão deste transmissor não é atual.\nFavor desinstalar esta versão e instalar a mais nova.", "Aviso", JOptionPane.WARNING_MESSAGE);
            // The process ends here, so the return is never reached.
            System.exit(0);
            return false;
        }
    }
    public String buscaAssinatura(String chavePublica, int codComputador) throws IOException {
        //recupera assinatura do servidor;
        // verificar se versão local é atual
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        String assinatura = null;
        if (conexao.isAtual()) {
            // A second connection with the same settings makes the actual request for the
            // signature.
            assinatura = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true).buscaAssinatura(chavePublica, codComputador);
        } else {
            Eventos.modal(null, "A versão deste transmissor não é atual.\nFavor desinstalar esta versão e instalar a mais nova.", "Aviso", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
        return assinatura;
    }
    public void enviarChave(ArrayList<String[]> parametros, String pathArquivoChaves, int codigoComputador) {
        // verificar se versão local é atual
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        if (conexao.isAtual()) {
            conexao.mandaChave(parametros, pathArquivoChaves, codigoComputador);
        } else {
            Eventos.modal(null, "A versão deste transmissor não é atual.\nFavor desinstalar esta versão e instalar a mais nova.", "Aviso", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
    }
    public String getConfig(String nomeConfiguracao) {
        Arquivo arqConf = new Arquivo(path + File.separator + "conf" + File.separator + "configuracoes");
        return arqConf.getConfig(nomeConfiguracao);
    }
    public String getConfigLocal(String nomeConfiguracao) throws IOException {
        // The path is relative, so this file sits in the process's working directory. It is
        // created when missing, before the setting is read.
        Arquivo arqConf = new Arquivo("configuracoes");
        if (!Arquivo.existeArquivoOuPasta("configuracoes")) {
            arqConf.criaArquivo();
        }
        return arqConf.getConfig(nomeConfiguracao);
    }
    public void setConfig(String nomeConfiguracao, String valor) {
        Arquivo arqConf = new Arquivo(path + File.separator + "conf" + File.separator + "configuracoes");
        arqConf.setConfig(nomeConfiguracao, valor);
    }
    public void setConfigLocal(String nomeConfiguracao, String valor) {
        Arquivo arqConf = new Arquivo("configuracoes");
        arqConf.setConfig(nomeConfiguracao, valor);
    }
    public boolean isVersaoValidador(String versaoLocal) throws IOException {
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        return conexao.isAtual(versaoLocal, "VBMPF", false);
    }
    public boolean isVersaoCertificados() throws IOException {
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        String versaoInstalada = getConfig("CERTVER");
        // Falls back to the version held by conf when CERTVER has not been saved yet.
        // baixarCertificados writes CERTVER after a successful download.
        return conexao.isAtual(versaoInstalada != null ? versaoInstalada : getC().getVersaoCertificados(), "CERTIFICADOS", false);
    }
    public Computadores getComputadores() {
        // Each call opens a new connection and fetches the list from the server again.
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        Computadores cp = conexao.getComputadores();
        return cp;
    }
    public void setCertCliente(Certificado chavesObj) {
        this.certificadoCliente = chavesObj;
    }
    public msgs getMensagens() {
        conexaoHTTP conexao = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        if (!conexao.isAtual()) {
            Eventos.modal(null, "A versão deste transmissor não é atual.\nFavor desinstalar esta versão e instalar a mais nova.", "Aviso", JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
        return conexao.getMensagens();
    }
    public boolean baixarCertificados() {
        boolean ok = false;
        conexaoHTTP conn = new conexaoHTTP(path + File.separator + "conf", getC().getKeystorePath(), getC().getKeyStorePass(), true);
        // The downloads folder is created on first use.
        if (!Arquivo.existeArquivoOuPasta(path + File.separator + "conf" + File.separator + "downloads")) {
            Arquivo.criaPasta(path + File.separator + "conf" + File.separator + "downloads");
        }
        String novaVersao = conn.getArquivoCertificados(path + File.separator + "conf" + File.separator + "downloads");
        // A null version leaves CERTVER unchanged and makes the method return false.
        if (novaVersao != null) {
            setConfig("CERTVER", novaVersao);
            ok = true;
        }
        return ok;
    }

    public conf getC() {
        return c;
    }
    public void setC(conf c) {
        this.c = c;
    }


}
