package DAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.swing.JFileChooser;

import negocio.Eventos;

public class geraHash {

    public static void main(String[] args) {
       new geraHash();
    }
    
    public geraHash(){
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Escolha o arquivo a gerar o Hash");
        // Mostra a opção "Selecionar pasta" no FileChooser
        if (fc.showDialog(null, "Selecionar Pasta") == JFileChooser.APPROVE_OPTION) {
            Eventos.escreve("PASTA: "+fc.getSelectedFile().getParent());
            Eventos.escreve("ARQUIVO: "+fc.getSelectedFile().getName());
            if (this.criarArquivoHash(fc.getSelectedFile().getParent()+File.separator, fc.getSelectedFile().getName())) {
                Eventos.escreve("Arquivo gerado.");
            } else {
                Eventos.addErro("Não foi possível criar o arquivo de hash");
            }
        }
    }
 
    public boolean criarArquivoHash(String subdiretorioArquivoOrigem, String nomeArquivoOrigem){
        boolean bRet=true;
        File f = new File(subdiretorioArquivoOrigem+nomeArquivoOrigem);
        String output = null;
        InputStream is = null;
        
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(f);
            byte[] buffer = new byte[8192];
            int read = 0;
            while( (read = is.read(buffer)) > 0)
            {
                    digest.update(buffer, 0, read);
            }
            is.close();
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            output = String.format("%032x", bigInt);
            
            Arquivo.apaga(subdiretorioArquivoOrigem+nomeArquivoOrigem+".hash");
            Arquivo arquivoHash = new Arquivo(subdiretorioArquivoOrigem+nomeArquivoOrigem+".hash");
            arquivoHash.criaArquivo();
            bRet = arquivoHash.escreve(output);
            arquivoHash.fecha();
        }catch(Exception e) {
            bRet=false;
        }
        return bRet;
    }
}
