package negocio.criptografia;

import DAO.Arquivo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import negocio.Eventos;
import negocio.Util;

/**
 * Gerencia um certificado de identificação de uma estação de trabalho. Nele
 * estão contidas a chave pública e a chave privada, encriptadas por senha, e
 * as assinaturas da chave pública feitas por outras chaves privadas.
 *
 * @see Simetrica Pacote de Criptografia Simétrica
 */
public class Certificado {

    /**
     * Arquivo que armazena os dados de certificado do usuário. Usado por outros
     * métodos para trabalhar com este arquivo.
     */
    private Arquivo ArquivoMPF = null;
    /**
     * Senha de 16 caracteres usada para encriptar e decriptar as chaves
     * gravadas no arquivo.
     */
    private String chaveSecreta16carac = null;
    /**
     * Par de chaves - chave Pública e chave Privada.
     */
    private java.security.KeyPair parDeChaves = null;
    /**
     * Lista de assinaturas do arquivo certificado. Cada item (classe interna
     * vetor) guarda uma assinatura e o código da máquina a que pertence.
     */
    private ArrayList<vetor> assinatura = new ArrayList<>();
    /**
     * Certificado aberto de alguma forma.
     */
    private boolean certificadoAberto = false;

    private String codigo = null;

    private String pathArquivoMPF = null;

    /**
     * Cria o certificado associado ao arquivo e à senha informados.
     */
    public Certificado(String pathArquivoMPF, String chaveSecreta16carac) {
        this.pathArquivoMPF = pathArquivoMPF;

        // Only the Arquivo object is created here. The file is read later, on the first key or
        // signature access through abrirCertificado.
        ArquivoMPF = new Arquivo(pathArquivoMPF);
        this.chaveSecreta16carac = chaveSecreta16carac;
    }
    
    
    public String getPathArquivo() {
        return getPathArquivoMPF();
    }
    
    /**
     * Abre certificado para uso.
     *
     * @return
     */
    private boolean abrirCertificado() {
        // The file holds tab-separated lines with two fields: PRIVATE, PUBLIC, SIGNED or
        // SIGNED_<n>. Other lines are ignored. The result is true only if the file exists, reading
        // raises no IOException and every key line decrypts.
        boolean retorno = true;
        PublicKey pub = null;
        PrivateKey priv = null;
        if (getArquivoMPF().existe()) {
            boolean temChaves = false;
            boolean temAssinatura = false;
            try {
                String linha[];
                while ((linha = getArquivoMPF().getLinha("\t")) != null) {
                    if (linha != null && linha.length == 2) {
                        if (linha[0].equalsIgnoreCase("PRIVATE")) {
                            Eventos.escreve("Encontrada uma chave privada");
                            // A null key, for example from the wrong password, makes the whole
                            // open fail. verificarSenha relies on this.
                            Key k = Simetrica.decriptaAES(getChaveSecreta16carac(), Util.string2ArrayDeBytes(linha[1]), true);
                            if (k != null) {
                                priv = (PrivateKey) k;

                                temChaves = true;
                            } else {
                                temChaves = false;
                                retorno = false;
                            }
                        } // busca chave pública
                        else if (linha[0].equalsIgnoreCase("PUBLIC")) {
                            Eventos.escreve("Encontrada uma chave pública");
                            Key k = Simetrica.decriptaAES(getChaveSecreta16carac(), Util.string2ArrayDeBytes(linha[1]), false);
                            if (k != null) {
                                pub = (PublicKey) k;
                                temChaves = true;
                            } else {
                                temChaves = false;
                                retorno = false;
                            }
                        } // marca biblioteca de assinaturas de computadores
                        else if (linha[0].length() >= 6 && linha[0].substring(0, 6).equalsIgnoreCase("SIGNED")) {
                            Eventos.escreve("Encontrada uma assinatura de chave pública");
                            int codigoComputador = 0;
                            if(linha[0].length()==6){
                                // A bare "SIGNED" line belongs to computer 1. For "SIGNED_12" the
                                // number is read from index 7, giving 12. A non-numeric suffix
                                // throws NumberFormatException, which is not caught here.
                                codigoComputador = 1;
                            }else {
                                codigoComputador = Integer.parseInt(linha[0].trim().substring(7));
                            }
                            // Signatures go into memory as they are read, even when the open later
                            // fails. Reopening updates existing entries instead of adding
                            // duplicates.
                            setAssinatura(linha[1],codigoComputador );
                            temAssinatura = true;
                        }
                    }
                }
                getArquivoMPF().fecha();
            } catch (FileNotFoundException ex) {
                retorno = false;
                ex.printStackTrace();
            } catch (IOException ex) {
                retorno = false;
                ex.printStackTrace();
            }
            if (temChaves) {
                // The pair is built even if one key line was missing. A file with only PUBLIC
                // gives a null private key.
                setParDeChaves(new KeyPair(pub, priv));
            } else {
                retorno = false;
            }
        } else {
            retorno = false;
        }

        // The flag mirrors the result, so a failed open is retried on the next getter call.
        if (retorno) {
            setCertificadoAberto(true);
        } else {
            setCertificadoAberto(false);
        }
        return retorno;
    }

    /**
     * Retorna a chave pública.
     *
     * @return
     */
    public PublicKey getPublica() {
        // The file is opened lazily on first use and kept open afterwards.
        if (isCertificadoAberto() || abrirCertificado()) {
            return getParDeChaves().getPublic();
        } else {
            return null;
        }
    }

    public byte[] getPublicaEncriptada(String chave16caracteres) {
        return Simetrica.encriptaAES(chave16caracteres, getPublica());
    }

    public void setPublica(String chave) {
        // chave is the "n:n:..." text of a public key wrapped with this certificate's password.
        // The certificate is marked open with a null private key, so getPrivada returns null
        // without reading the file.
        PublicKey pub = (PublicKey) Simetrica.decriptaAES(getChaveSecreta16carac(), Util.string2ArrayDeBytes(chave), false);
        setCertificadoAberto(true);
        setParDeChaves(new KeyPair(pub, null));
    }

    /**
     * Retorna a chave privada.
     *
     * @return
     */
    public PrivateKey getPrivada() {
        if (isCertificadoAberto() || abrirCertificado()) {
            return getParDeChaves().getPrivate();
        } else {
            return null;
        }
    }

    /**
     * Gera um par de chaves DSA (privada e pública).
     *
     * @param codigoAleatorio String com o código usado para complementar a
     * semente do gerador de números aleatórios. Deve-se evitar passar apenas o
     * código do computador ou outros numéricos simples.
     * @return um par de chaves (KeyPair)
     */
    private KeyPair gerarKeys(String codigoAleatorio) {
        KeyPair pair = null;
        try {
            // This is DSA with 1024-bit keys from the SUN provider. If the algorithm or provider
            // is unavailable, the error is printed and null is returned.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA", "SUN");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            // força a semeadura pelo sistema; o código apenas complementa a semente
            random.nextBytes(new byte[20]);
            // The current date text is appended so that the extra seed differs between calls with
            // the same code.
            random.setSeed((codigoAleatorio.concat(new Date().toString())).getBytes());
            keyGen.initialize(1024, random);
            pair = keyGen.generateKeyPair();

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchProviderException ex) {
            ex.printStackTrace();
        }
        return pair;
    }

    /**
     * Gera um certificado de segurança a partir das informações passadas. Ele
     * também cria um par de chaves (privada e pública) que ficarão vinculadas
     * com este computador.
     *
     * @param codigoAleatorio código para embaralhar a geração de chaves
     * aleatórias.
     * @return
     */
    public boolean gerarCertificado(String codigoAleatorio) {
        return gerarCertificado(gerarKeys(codigoAleatorio));
    }

    /**
     * Esse método permite a passagem de um objeto já criado.
     *
     * @see #gerarCertificado(java.lang.String) gerarCertificado()
     * @param pair
     * @return
     */
    public boolean gerarCertificado(KeyPair pair) {
        boolean retorno = false;
        // A certificate is created only when none is open and the file does not exist. An existing
        // key file is never overwritten, and both refusal branches show the same message.
        if (!isCertificadoAberto()) {
            if (!ArquivoMPF.existe()) {
                PrivateKey priv = pair.getPrivate();
                PublicKey pub = pair.getPublic();

                byte[] chavePrivadaSegura = Simetrica.encriptaAES(getChaveSecreta16carac(), priv);
                byte[] chavePublicaSegura = Simetrica.encriptaAES(getChaveSecreta16carac(), pub);

                String chavePrivadaString = Util.arrayDeBytes2String(chavePrivadaSegura);
                String chavePublicaString = Util.arrayDeBytes2String(chavePublicaSegura);

                // These lines use the PRIVATE/PUBLIC tab format that abrirCertificado reads. The
                // object is not marked open, so the next getter reads the keys back from the file.
                getArquivoMPF().escreve(new String[]{"PRIVATE", chavePrivadaString}, "\t");
                getArquivoMPF().escreve(new String[]{"PUBLIC", chavePublicaString}, "\t");
                getArquivoMPF().fecha();
                retorno = true;
            } else {
                Eventos.modal(null, "Impossível criar um arquivo de chaves. Já existe um arquivo de chaves nesta pasta.", "Erro", JOptionPane.ERROR_MESSAGE);

                Eventos.addErro("Impossível criar um arquivo de certificados. Já existe um arquivo de certificados nesta pasta.");
            }
        } else {
            Eventos.modal(null, "Impossível criar um arquivo de chaves. Já existe um arquivo de chaves nesta pasta.", "Erro", JOptionPane.ERROR_MESSAGE);

            Eventos.addErro("Impossível criar um arquivo de certificados. Já existe um arquivo de certificados nesta pasta.");
        }

        return retorno;
    }

    /**
     * Assina array de bytes com a chave privada deste certificado.
     *
     * @param texto array de bytes de origem.
     * @return Array de bytes assinado.
     * @see Certificado#verificarAssinatura(java.security.PublicKey, byte[],
     * byte[])
     */
    public byte[] Assinar(byte[] texto) throws Exception {
        // The signature algorithm follows the private key, which is DSA for generated keys.
        // getPrivada may open the file first.
        Signature sig = Signature.getInstance(getPrivada().getAlgorithm());
        sig.initSign(getPrivada());
        sig.update(texto, 0, texto.length);
        return sig.sign();
    }

    /**
     * Verifica uma assinatura a partir de array de bytes não encriptada e array
     * de bytes encriptada, usando a chave pública do servidor que a gerou.
     *
     * @param chavePublicaServidor Chave usada para decriptar a assinatura.
     * @param texto Array de bytes descriptografado.
     * @param textoAssinado Array de bytes encriptados com a assinatura.
     * @return
     * @throws Exception
     * @see Certificado#Assinar(byte[]) Assinar (byte[])
     */
    private boolean verificarAssinatura(java.security.PublicKey chavePublicaServidor, byte[] texto, byte[] textoAssinado) throws Exception {
        Signature sig = Signature.getInstance(chavePublicaServidor.getAlgorithm());
        sig.initVerify(chavePublicaServidor);
        sig.update(texto, 0, texto.length);
        // A signature that does not match gives false. Malformed signature bytes may throw
        // instead, and the public overload catches that.
        return sig.verify(textoAssinado);
    }

    /**
     * Se o computador escolhido tiver assinatura, retorna TRUE.
     *
     * @param codigoComputador
     * @return
     */
    public boolean possuiAssinatura(int codigoComputador) {
        // The result is true only when the certificate opens and an entry exists for the computer.
        // A pending request stored as "" also counts, because only null means absent.
        boolean possuiAssinatura = true;
        if (!isCertificadoAberto()) {
            if (!abrirCertificado()) {
                possuiAssinatura = false;
            } else if (getAssinatura(codigoComputador) == null) {
                possuiAssinatura = false;
            }
        } else if (getAssinatura(codigoComputador) == null) {
            possuiAssinatura = false;
        }

        return possuiAssinatura;
    }

    /**
     * Verifica uma assinatura a partir da chave pública do servidor.
     *
     * @param chavePublicaServidor
     * @param codigoComputador
     * @return
     */
    public boolean verificarAssinatura(java.security.PublicKey chavePublicaServidor, int codigoComputador) {
        boolean ok = false;

        // abre certificado, caso ainda não estiver aberto.
        if (!isCertificadoAberto()) {
            abrirCertificado();
        }

        // verifica a assinatura, caso as chaves foram abertas
        if (isCertificadoAberto()) {
            try {
                Eventos.escreve("Assinatura sendo verificada: " + getAssinatura(codigoComputador));
                // The signature covers the encoded public key of this certificate and is stored as
                // "n:n:..." text. If there is no entry, parsing the null value throws, and the
                // exception becomes false.
                ok = verificarAssinatura(chavePublicaServidor, getPublica().getEncoded(), Util.string2ArrayDeBytes(getAssinatura(codigoComputador)));
            } catch (Exception ex) {
                ex.printStackTrace();
                ok = false;
            }
        }
        if (ok) {
            Eventos.escreve("ASSINATURA OK");
        }
        return ok;
    }

    /**
     * Pega assinatura. Apenas um auxiliar dentro da classe, pois a classe
     * guarda as assinaturas de várias máquinas.
     *
     * @param codigoComputador
     * @return
     */
    public String getAssinatura(int codigoComputador) {
        String resposta = null;
        // When several entries share a code, the last one wins. setAssinatura keeps the codes
        // unique.
        for (vetor valores : getAssinatura()) {
            if (valores.getPosicao() == codigoComputador) {
                resposta = valores.getValor();
            }
        }
        return resposta;
    }

    public ArrayList<Integer> getListaComputadoresComAssinaturaDisponivel() {
        ArrayList<Integer> lista = new ArrayList<>();
        for (int i = 0; i < getAssinatura().size(); i++) {
            if (getAssinatura().get(i).getValor() != null) {
                // An empty value marks a pending request, written by marcarPedidoDeChaves. Only
                // non-empty values count as available signatures.
                if (!assinatura.get(i).getValor().equals("")) {
                    lista.add(getAssinatura().get(i).getPosicao());
                }
            }
        }
        return lista;
    }

    public ArrayList<Integer> getListaComputadoresComPedidoDeAssinatura() {
        ArrayList<Integer> lista = new ArrayList<>();
        for (int i = 0; i < getAssinatura().size(); i++) {
            // This is the complement of getListaComputadoresComAssinaturaDisponivel: entries that
            // are null or "".
            if (getAssinatura().get(i).getValor() == null || getAssinatura().get(i).getValor().equals("")) {
                lista.add(getAssinatura().get(i).getPosicao());
            }
        }
        return lista;
    }

    public void setAssinatura(String assinatura, int codigoComputador) {
        boolean encontrou = false;
        // Every entry with the code is updated, and a new entry is added only when none matched.
        for (vetor valores : getAssinatura()) {
            if (valores.getPosicao() == codigoComputador) {
                valores.setValor(assinatura);
                encontrou = true;
            }
        }
        if (!encontrou) {
            getAssinatura().add(new vetor(assinatura, codigoComputador));
        }
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void gravarAssinatura(int codigoComputador) {
        // The "SIGNED_<n>" key is the form abrirCertificado parses back. The value comes from
        // memory and is null if no entry exists.
        getArquivoMPF().setConfig("SIGNED_" + codigoComputador, getAssinatura(codigoComputador));
        getArquivoMPF().fecha();
    }

    /**
     * This re-reads the whole file on every call. It is true only if all key lines decrypt with
     * the current password.
     */
    public boolean verificarSenha() {
        return abrirCertificado();
    }

    public void marcarPedidoDeChaves(int codComputador) {
        // An empty value records a pending request instead of a signature.
        getArquivoMPF().setConfig("SIGNED_" + codComputador, "");
        getArquivoMPF().fecha();
    }

    public Arquivo getArquivoMPF() {
        return ArquivoMPF;
    }

    public void setArquivoMPF(Arquivo ArquivoMPF) {
        this.ArquivoMPF = ArquivoMPF;
    }

    public String getChaveSecreta16carac() {
        return chaveSecreta16carac;
    }

    public void setChaveSecreta16carac(String chaveSecreta16carac) {
        this.chaveSecreta16carac = chaveSecreta16carac;
    }

    public java.security.KeyPair getParDeChaves() {
        return parDeChaves;
    }

    public void setParDeChaves(java.security.KeyPair parDeChaves) {
        this.parDeChaves = parDeChaves;
    }

    public ArrayList<vetor> getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(ArrayList<vetor> assinatura) {
        this.assinatura = assinatura;
    }

    public boolean isCertificadoAberto() {
        return certificadoAberto;
    }

    public void setCertificadoAberto(boolean certificadoAberto) {
        this.certificadoAberto = certificadoAberto;
    }

    public String getPathArquivoMPF() {
        return pathArquivoMPF;
    }

    public void setPathArquivoMPF(String pathArquivoMPF) {
        this.pathArquivoMPF = pathArquivoMPF;
    }

    /**
     * Essa classe de coleta concentra uma informação de assinatura e o número
     * da máquina a quem pertence a assinatura.
     *
     * @see #getAssinatura() getAssinatura()
     */
    class vetor {

        private String valor;
        private int posicao;

        private vetor(String assinatura, int codigoComputador) {
            setValor(assinatura);
            setPosicao(codigoComputador);
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }

        public int getPosicao() {
            return posicao;
        }

        public void setPosicao(int posicao) {
            this.posicao = posicao;
        }
    }
}
