package negocio.criptografia;

import DAO.Arquivo;

import negocio.Util;

public class Assinador {

    /**
     * A classe abrirá os dois arquivos e gravará a assinatura em um dos
     * arquivos.
     *
     * @param args
     */
    public static void main(String[] args) {
        
        // cria o certificado do servidor;
        Certificado certServidor = new Certificado("D:\\chavesServidor.MPF", "PLACEHOLDER16CHR");

        // procura chave pública para assinatura
        String pathCliente = Util.escolherArquivo("Entre com o arquivo a abrir", "Abre Certificado");

        // procura senha chave pública para assinatura
        String senhaCliente = Util.getPassword("Entre com a senha do arquivo", "Entre com a senha do arquivo");
        if (senhaCliente == null || senhaCliente.equalsIgnoreCase("")) {
            // caso a senha escolhida seja inválida, se assumirá a senha padrão
            senhaCliente = "1234567890123456";
        }
        // cria o certificado do cliente
        Certificado certCliente = new Certificado(pathCliente, senhaCliente);

        // assina a chave pública do usuário cliente;
        try {
            String assinatura = Util.arrayDeBytes2String(certServidor.Assinar(certCliente.getPublica().getEncoded()));

            // grava assinatura no arquivo do cliente;
            Arquivo arqCliente = new Arquivo(pathCliente);
            arqCliente.escreve("SIGNED\t" + assinatura);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
