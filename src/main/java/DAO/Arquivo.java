/*
 * Wraps one file or folder path and offers line-based reading, appending writes, a tab-separated
 * key/value store, MD5 hash files, zip packing and unpacking, and keystore certificate
 * installation, plus static helpers for listing, creating and deleting. Reading keeps a reader
 * open across calls: getLinha opens the file on first use and closes it at end of file, so the
 * next read starts again at line one. setConfig and getConfig build on that reader and on escreve,
 * which always appends. instalarNovosCertificados chains listing, deleting, unZipArquivos and the
 * keystore calls, and reads the version from the unpacked versao.txt.
 */
package DAO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import negocio.Eventos;
import negocio.Util;

/**
 * leitor, buffer, linha and arquivoAberto form a single read cursor per instance, so getLinha,
 * getLinha(separador), getConfig and setConfig all advance the same position.
 */
public class Arquivo {

    int linhas = 0;
    int linhaAtual = 0;
    String caminho = "";
    File arquivo = null;
    FileReader leitor = null;
    BufferedReader buffer = null;
    String linha = null;
    /**
     * Tells the read methods whether buffer is ready; abrirArquivo sets it and fecha clears it.
     */
    private boolean arquivoAberto;

    public static void main(String[] args) {
        boolean bRet = false;
    }
    
    /**
     * Only stores the path; nothing is opened or created until a read or write method runs.
     */
    public Arquivo(String caminho) {
        this.caminho = caminho;
        arquivo = new File(caminho);
    }

    /**
     * Copia este arquivo para um novo local
     * @param pathArquivo
     * @param nomeArquivo
     * @return 
     */
    public boolean copiarPara(String pathArquivo, String nomeArquivo) {
        // destino is built by plain concatenation, so pathArquivo must end with a separator:
        // "/dados/" plus "a.txt" gives "/dados/a.txt", while "/dados" would give "/dadosa.txt".
        // The copy goes through text readers, so each line is rewritten ending in "\r\n",
        // including a last line that had no terminator; the result is false when the source is
        // missing or any read or write fails.
        boolean bRet = false;
        File origem = new File(caminho);
        File destino = new File(pathArquivo + nomeArquivo);
        File pasta = new File(pathArquivo);
        //Cria a pasta de destino, se já não existir
        if (origem.exists()) {
            // mkdirs builds every missing level of the destination path, unlike criaPasta, which
            // creates only one.
            if (pasta.exists()) {
                if (destino.exists()) {
                    //Apaga o arquivo de destino
                    destino.delete();
                }
            } else {
                //Cria o diretório
                pasta.mkdirs();
            }
            //Efetua a cópia do arquivo para o destino
            try {
                BufferedReader orgReader;
                BufferedWriter dstWriter;
                orgReader = new BufferedReader(new FileReader(origem));
                dstWriter = new BufferedWriter(new FileWriter(destino));
                String dados;
                while ((dados = orgReader.readLine()) != null) {
                    dstWriter.write(dados + "\r\n");
                }
                orgReader.close();
                dstWriter.close();
                bRet = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                bRet = false;
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Atualiza o keystore, caso este arquivo seja um arquivo zip com arquivos de certificados
     * @param pathPastaBaseConfig
     * @return 
     */
    public String instalarNovosCertificados(String pathPastaBaseConfig) {
        // Configuration loaded from pathPastaBaseConfig supplies the keystore path and password
        // used below.
        conf c = new conf(pathPastaBaseConfig);
        String retorno = null;
        //Get path of the download minus the extension
        String pastaDownloads = caminho.substring(0, caminho.lastIndexOf("."));
        //Get path of the download minus the file name
        pastaDownloads = pastaDownloads.substring(0, pastaDownloads.lastIndexOf(File.separator));
        ArrayList listagem = Arquivo.listar(pastaDownloads, false);
        // Old certificates are removed first so only the ones from this zip are imported; a name
        // matches when ".cer" or ".crt" appears after its first character, in any case.
        for (int i = 0; i < listagem.size(); i++) {
            if ((listagem.get(i) != null) && ((listagem.get(i).toString().toLowerCase().indexOf(".cer") > 0) || (listagem.get(i).toString().toLowerCase().indexOf(".crt") > 0))) {
                Arquivo.apaga(pastaDownloads + File.separator + listagem.get(i).toString());
            }
        }
        unZipArquivos(pastaDownloads);
        // The folder is listed again because the unzip has added new files.
        listagem = Arquivo.listar(pastaDownloads, false);
        KeystoreDAO ksDAO = new KeystoreDAO();
        for (int i = 0; i < listagem.size(); i++) {
            if ((listagem.get(i) != null) && ((listagem.get(i).toString().toLowerCase().indexOf(".cer") > 0) || (listagem.get(i).toString().toLowerCase().indexOf(".crt") > 0))) {
                try {
                    // The alias is the text before the first dot, so "raiz.cer" is stored as
                    // "raiz", and two files sharing that prefix land on the same alias.
                    ksDAO.addToKeyStore(c.getKeystorePath(), c.getKeyStorePass(), pastaDownloads + File.separator + listagem.get(i).toString(), listagem.get(i).toString().split("\\.")[0]);
                } catch (KeyStoreException ex) {
                    // An error resets the result to null, but a versao.txt listed later sets it
                    // again, so the outcome follows the order in which dir.list returns names.
                    retorno = null;
                    Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
                } catch (FileNotFoundException ex) {
                    retorno = null;
                    Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    retorno = null;
                    Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
                } catch (NoSuchAlgorithmException ex) {
                    retorno = null;
                    Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
                } catch (CertificateException ex) {
                    retorno = null;
                    Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if ((listagem.get(i) != null) && listagem.get(i).toString().equalsIgnoreCase("versao.txt")) {
                Arquivo a = new Arquivo(pastaDownloads + File.separator + "versao.txt");
                // The returned value is the "versao" key from a tab-separated line in versao.txt;
                // it stays null if the file or the key is absent.
                retorno = a.getConfig("versao");
            }
        }
        return retorno;
    }

    /**
     * Precondition for the read methods; throws when the file does not exist, leaving
     * arquivoAberto false.
     */
    protected void abrirArquivo() throws FileNotFoundException {
        leitor = new FileReader(arquivo);
        buffer = new BufferedReader(leitor);
        arquivoAberto = true;
    }

    /**
     * Returns false when the file cannot be reopened, for instance after it was deleted.
     */
    public boolean reset() {
        try {
            // FileReader não volta ao início: fecha e abre de novo o arquivo
            fecha();
            abrirArquivo();
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null at end of file and closes it at the same moment, so the following call reopens
     * the file and yields the first line again.
     */
    public String getLinha() throws IOException {
        if (!arquivoAberto) {
            abrirArquivo();
        }
        linha = null;
        linha = buffer.readLine();
        if (linha == null) {
            fecha();
        }
        return linha;
    }

    /**
     * Can be called when nothing is open, since both readers are checked for null; errors while
     * closing are ignored.
     */
    public void fecha() {
        try {
            if (buffer != null) {
                buffer.close();
            }
            if (leitor != null) {
                leitor.close();
            }
            arquivoAberto = false;
        } catch (IOException ex) {
            //Já foi fechado et caetera
        }
    }

    /**
     * Collects the rest of the file from the current position, one String[] per line, and leaves
     * the file closed at the end.
     */
    public ArrayList getAsArrayListOfStringArray(String separador) throws FileNotFoundException, IOException {
        ArrayList tudo = new ArrayList();
        String[] linha = null;
        while ((linha = getLinha(separador)) != null) {
            tudo.add(linha);
        }
        return tudo;
    }

    /**
     * Dado o separador, linha será um array de String com os valores da linha
     * atual. Ao chegar ao final do bufferReader, fecha o arquivo.
     *
     * @param separador
     * @return linha
     * @throws java.io.FileNotFoundException
     */
    public String[] getLinha(String separador) throws FileNotFoundException, IOException {
        if (!arquivoAberto) {
            abrirArquivo();
        }
        linha = null;
        linha = buffer.readLine();
        String[] valores = null;
        if (linha == null) {
            fecha();
        } else {
            // separador is used as a regular expression. The lookahead splits before each
            // separator without consuming it, then the separator is stripped and each piece
            // trimmed: "a\tb\t c" with "\t" gives "a", "\tb", "\t c", then "a", "b", "c". A
            // trailing separator still yields an empty last field, so "a\t" gives "a" and "".
            valores = linha.split("(?=" + separador + ")");
            for (int x = 0; x < valores.length; x++) {
                valores[x] = valores[x].replaceAll(separador, "").trim();
            }
        }
        return valores;
    }

    /**
     * createNewFile returns false without error when the file already exists, so true means this
     * call created it; a missing parent folder raises IOException.
     */
    public boolean criaArquivo() throws IOException {
        boolean success = false;
        success = arquivo.createNewFile();
        if (success) {
            Eventos.escreve("Criado arquivo " + caminho + ".");
        }
        return success;
    }

    /**
     * Always appends: the file is created if missing and then opened in append mode, and the text
     * is encoded with the platform default charset. Any I/O failure yields false.
     */
    public boolean escreve(String linha) {
        FileOutputStream file;
        try {
            criaArquivo();
            file = new FileOutputStream(arquivo, true);
            DataOutputStream output = new DataOutputStream(file);
            output.write(linha.getBytes());
            output.flush();
            output.close();
            return true;
        } catch (FileNotFoundException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Lista as entradas de um dado diretório cujo nome não contém a palavra
     *
     * @param palavra
     * @param path
     * @return arquivos
     */
    public static ArrayList encontrar(String palavra, String path) {
        // Returns entries whose name does not contain palavra, or every entry when palavra is
        // null; a missing or unreadable folder gives an empty list. Each Arquivo is built from the
        // bare entry name, not joined to path.
        File dir = new File(path);
        FilenameFilter filter = null;
        if (palavra != null) {
            filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.indexOf(palavra) < 0;
                }
            };
        }
        String[] children = dir.list(filter);
        ArrayList arquivos = new ArrayList();
        for (int i = 0; children != null && i < children.length; i++) {
            arquivos.add(new Arquivo(children[i]));
        }
        return arquivos;
    }
    public static ArrayList listar(String path, final boolean soDiretorios) {
        // With soDiretorios true only subfolders are kept, except one named "conf" in any case,
        // and their names are upper-cased; otherwise every entry, files and folders alike, is
        // returned unchanged. A path that is not a folder gives an empty list.
        File dir = new File(path);
        String[] children;
        if (soDiretorios) {
            children = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    File arquivo = new File(dir.getPath() + File.separator + name);
                    
                    //Esta é a pasta de configuração.
                    if (name.equalsIgnoreCase("conf")) {
                        return false;
                    } else {
                        return arquivo.isDirectory();
                    }
                }
            });
        } else {
            children = dir.list();
        }
        ArrayList arquivos = new ArrayList();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // só as pastas (os casos) são listadas em maiúsculas; os arquivos, com o nome que têm
                arquivos.add(soDiretorios ? children[i].toUpperCase() : children[i]);
            }
        }
        return arquivos;
    }

    public static ArrayList listarArquivos(String path) {
        // Keeps only regular files, so subfolders are left out; a missing folder gives an empty
        // list.
        File dir = new File(path);
        String[] children;
        children = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File arquivo = new File(dir.getPath() + File.separator + name);
                return arquivo.isFile();
            }
        });
        ArrayList arquivos = new ArrayList();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                arquivos.add(children[i]);
            }
        }
        return arquivos;
    }

    /**
     * Apaga o arquivo ou a pasta fisicamente, na localização indicada
     *
     * @return boolean se o arquivo foi apagado
     * @param arquivo
     */
    public static boolean apaga(String arquivo) {
        // Folders go through deleteDir so their contents are removed first; a null path or a
        // failed delete returns false.
        if (arquivo != null) {
            File oArquivo = null;
            oArquivo = new File(arquivo);
            if (oArquivo.isDirectory()) {
                return deleteDir(oArquivo);
            }
            if (oArquivo.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Insere uma nova configuração no arquivo
     * @param config
     * @param valor
     * @return 
     */
    public boolean setConfig(String config, String valor) {
        try {
            ArrayList<String[]> novoArquivo = new ArrayList();
            String[] linha;
            // um arquivo que ainda não existe é criado só com a nova configuração
            while (existe() && (linha = getLinha("\t")) != null) {
                if (linha.length == 2) {
                    if (!linha[0].equalsIgnoreCase(config)) {
                        novoArquivo.add(linha);
                    } else {
                        //Linha atual é a configuração a ser substituída
                    }
                }
            }
            //Inclui a nova linha
            novoArquivo.add(new String[] {config, valor});
            //Apaga o arquivo atual
            Arquivo.apaga(caminho);
            // The file is recreated empty and each kept pair is appended through escreve, so
            // {"versao","2"} becomes "versao\t2\n".
            criaArquivo();
            for (String[] linhax : novoArquivo) {
                escreve(linhax, "\t");
            }
            fecha();
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Avalia a linha para tentar encontrar o valor da configuração "config"
     *
     * @param config
     * @return
     */
    public String getConfig(String config) {
        // Scans to end of file and the last matching key wins; keys are compared trimmed and
        // ignoring case. Returns null when the key is absent or the file cannot be read. Because
        // getLinha closes at end of file, the next call scans from the top again.
        String valor = null;
        try {
            String[] linha;
            while ((linha = getLinha("\t")) != null) {
                if (linha.length == 2) {
                    if (linha[0].trim().equalsIgnoreCase(config.trim())) {
                        valor = linha[1].trim();
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return valor;
    }

    /**
     * Depth-first removal: each child is deleted before its parent, and the walk stops at the
     * first failure, leaving the remaining entries in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void escreve(String[] linha, String separador) {
        // Joins the fields with separador, with none before the first field, ends with "\n", then
        // appends the text through escreve.
        String texto = "";
        for (int i = 0; i < linha.length; i++) {
            if (i == 0) {
                texto += linha[i];
            } else {
                texto += separador + linha[i];
            }
        }
        texto += "\n";
        escreve(texto);
    }

    public String getNome() {
        // arquivo is set in the constructor, so this branch is the one taken and returns the last
        // path segment.
        if ((arquivo != null) && (arquivo.getName() != null)) {
            return arquivo.getName();
        } else
        if (caminho != null) {
            return caminho;
        } else {
            return "nao identificado";
        }
    }

    /**
     * Cria um arquivo de extensão .hash com o hash MD5 do arquivo de origem
     * @param subdiretorioArquivoOrigem
     * @param nomeArquivoOrigem
     * @return 
     */
    public boolean criarArquivoHash(String subdiretorioArquivoOrigem, String nomeArquivoOrigem) {

        boolean bRet = true;

        // The hashed file is caminho/subdiretorioArquivoOrigem/nomeArquivoOrigem, so this instance
        // is expected to point at a folder.
        subdiretorioArquivoOrigem = caminho + File.separator + subdiretorioArquivoOrigem + File.separator;

        File f = new File(subdiretorioArquivoOrigem + nomeArquivoOrigem);
        String output = null;
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(f);
            byte[] buffer = new byte[8192];
            int read = 0;
            // Streaming in 8192-byte blocks keeps memory use fixed whatever the file size.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            is.close();
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the number positive, and %032x pads to 32 hex digits so a digest
            // starting with a zero byte still prints its leading zeros.
            BigInteger bigInt = new BigInteger(1, md5sum);
            output = String.format("%032x", bigInt);
            //Apaga o arquivo de hash anterior.
            Arquivo.apaga(subdiretorioArquivoOrigem + nomeArquivoOrigem + ".hash");
            //Cria um arquivo com o código hash MD5
            Arquivo arquivoHash = new Arquivo(subdiretorioArquivoOrigem + nomeArquivoOrigem + ".hash");
            arquivoHash.criaArquivo();
            // The result reflects the write of the hash text; any exception before it, including a
            // missing source file, sets false and records an error.
            bRet = arquivoHash.escreve(output);
            arquivoHash.fecha();
            Eventos.setHashTXT(output);
        } catch (Exception e) {
            Eventos.addErro("Não foi possível criar o arquivo de hash");
            bRet = false;
        }

        return bRet;
    }

    /**
     * Compacta os arquivos desta pasta num arquivo zip dentro do subdiretório indicado
     * @param subdiretorioArquivoDestino
     * @param nomeArquivoDestino
     * @return
     */
    public boolean zipArquivos(String subdiretorioArquivoDestino, String nomeArquivoDestino) {
        boolean bRet = false;
        String pathArquivos = null;
        File pasta = new File(caminho);
        try {
            pathArquivos = pasta.getCanonicalPath();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        subdiretorioArquivoDestino = pathArquivos + File.separator + subdiretorioArquivoDestino;
        // criaPasta makes one level only and returns false when the folder already exists; that
        // result is not checked, so an existing destination is reused.
        Arquivo.criaPasta(subdiretorioArquivoDestino);
        // Only regular files in the folder are packed, so the destination subfolder and the zip
        // inside it are not included; the names are joined by Util.arrayParaCSV and split back on
        // ", ".
        String[] filenames = Util.arrayParaCSV(Arquivo.listarArquivos(pathArquivos)).split(", ");
        byte[] buf = new byte[1024];
        try {
            String outFilename = subdiretorioArquivoDestino + File.separator + nomeArquivoDestino;
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFilename));
            for (int i = 0; i < filenames.length; i++) {
                FileInputStream in = new FileInputStream(pathArquivos + File.separator + filenames[i]);
                // no ZIP os nomes continuam em maiúsculas
                out.putNextEntry(new ZipEntry(filenames[i].toUpperCase()));
                int len;
                // Each file is copied in 1024-byte chunks into its own entry; any IOException
                // aborts the archive and returns false.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
            }
            out.close();
            bRet = true;
        } catch (IOException e) {
            Eventos.addErro("Erro ao tentar zipar o arquivo");
            bRet = false;
        }

        return bRet;
    }

    /**
     * Creates only the last level: returns false when the folder already exists or its parent is
     * missing.
     */
    public static boolean criaPasta(String pathPasta) {
        boolean bRet = false;

        File dir = new File(pathPasta);
        if (dir.mkdir()) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }

    public static boolean existePasta(String pathPasta) {
        // True for a file as well as a folder at that path.
        File dir = new File(pathPasta);
        return dir.exists();
    }

    public boolean existe() {
        // setConfig checks this on every pass of its loop, so a missing file skips reading
        // altogether.
        return arquivo.exists();
    }

    /**
     * Coloca os certificados no keystore
     * @param c
     */
    public boolean colocaCertificados(conf c) {
        boolean bRet = false;
        try {
            //Pasta dos certificados:
            criaPasta(c.getKeystorePasta());
            //Arquivo no pacote: caminho , caminho absoluto, alias
            String[][] arquivos = new String[][]{{"/certificados/asspaweb.cer", c.getKeystorePasta() + File.separator + "asspaweb.cer", "asspaweb"},
                {"/certificados/fry.cer", c.getKeystorePasta() + File.separator + "fry.cer", "fry"}};
            // From here the result stays true unless an I/O error turns it false; keystore and
            // certificate exceptions are only logged and leave it true.
            bRet = true;
            KeystoreDAO ksDAO = new KeystoreDAO();
            // The keystore is created with the configured path and password before the two
            // certificates are added.
            ksDAO.criaKeyStore(c.getKeystorePath(), c.getKeyStorePass());
            for (int i = 0; i < arquivos.length; i++) {
                // Each bundled certificate is read from the classpath, written into the keystore
                // folder and then imported from that copy under its alias.
                InputStream in = this.getClass().getResourceAsStream(arquivos[i][0]);
                File certificadoOut = new File(arquivos[i][1]);
                OutputStream out = new FileOutputStream(certificadoOut);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                bRet = bRet & true;
                ksDAO.addToKeyStore(c.getKeystorePath(), c.getKeyStorePass(), arquivos[i][1], arquivos[i][2]);
            }
        } catch (KeyStoreException ex) {
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CertificateException ex) {
            Logger.getLogger(Arquivo.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            bRet = false;
            ex.printStackTrace();
        } catch (IOException ex) {
            bRet = false;
            ex.printStackTrace();
        }
        return bRet;
    }

    public static boolean existeArquivoOuPasta(String pathPasta) {
        File dir = new File(pathPasta);
        return dir.exists();
    }

    /**
     * Descompacta os arquivos zip
     *
     * @param diretorioDestino
     * @return
     */
    public boolean unZipArquivos(String diretorioDestino) {
        // Writes every entry under diretorioDestino; the result is false if the zip cannot be
        // opened or any entry fails to write, yet the final notice is recorded either way.
        boolean bRet = true;
        if (!existeArquivoOuPasta(diretorioDestino)) {
            criaPasta(diretorioDestino);
        }
        try {
            //obtem o arquivo zip
            File arquivoZip = new File(caminho);
            //cria um FileInputStream com o nome do arquivo compactado
            FileInputStream fin = new FileInputStream(arquivoZip);
            //cria um objeto ZipInputStream           
            ZipInputStream zis = new ZipInputStream(fin);
            ZipEntry z = null;
            // varre todas entradas do zip
            while ((z = zis.getNextEntry()) != null) {
                if (z.isDirectory() == false) {
                    String nomeArquivo = z.getName();
                    //Ignora entradas que apontam para fora da pasta de destino
                    if (!new File(diretorioDestino + File.separator + nomeArquivo).getCanonicalPath()
                            .startsWith(new File(diretorioDestino).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Parent folders are created one level at a time because criaPasta makes only
                    // one: "certs/ca/raiz.cer" creates dest/certs, then dest/certs/ca, before the
                    // file is written. Names using "\\" are handled the same way.
                    if (nomeArquivo.indexOf("/") != -1) {
                        String[] subs = nomeArquivo.split("/");
                        String dd = diretorioDestino;
                        for (int i = 0; i < subs.length - 1; i++) {
                            dd += File.separator + subs[i];
                            criaPasta(dd);
                        }
                    } else if (nomeArquivo.indexOf("\\") != -1) {
                        String[] subs = nomeArquivo.split("\\\\");
                        String dd = diretorioDestino;
                        for (int i = 0; i < subs.length - 1; i++) {
                            dd += File.separator + subs[i];
                            criaPasta(dd);
                        }

                    }
                    Eventos.addAviso("Encontrado arquivo " + nomeArquivo);
                    File arqSaida = new File(diretorioDestino + File.separator + nomeArquivo);
                    FileOutputStream fout = new FileOutputStream(arqSaida);
                    byte[] buf = new byte[1024];
                    int len;
                    /* Read the entry from the archive and write it to the
                     * filesystem at the destination.
                     */
                    while ((len = zis.read(buf)) > 0) {
                        fout.write(buf, 0, len);
                    }
                    fout.close();
                } else {
                    Eventos.addAviso("Encontrada pasta " + z.getName());
                    // Directory entries are created with criaPasta, which makes only that one
                    // level.
                    criaPasta(diretorioDestino + File.separator + z.getName());
                }
            }
            zis.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            bRet = false;
        } catch (IOException ex) {
            ex.printStackTrace();
            bRet = false;
        }
        Eventos.addAviso("Arquivos descomprimidos.");
        return bRet;
    }
}
