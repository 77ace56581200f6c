package negocio.criptografia;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import negocio.Util;

/**
 * <p>
 * Classe Simétrica facilitada
 * </p>
 * <p>
 * Utiliza uma chave única (senha de 16 caracteres) para encriptar e decriptar
 * chaves e textos com AES.
 * </p>
 *
 * @see Certificado Gerenciamento de chaves
 */
public class Simetrica {

    /**
     * Encripta uma chave com AES usando outra chave.
     *
     * @param senhaSeguranca frase que serve para gerar a senha e validar ela
     * depois.
     * @param chave chave a ser encriptada.
     * @return array de bytes da chave encriptada. Deve usar um método próprio
     * para tradução para formato aceito em arquivo. Mais informações
     * {@link Util#arrayDeBytes2String(byte[]) arrayDeBytes2String()}.
     * @see Simetrica#decriptaAES(String, byte[], boolean) decriptaAES()
     */
    static byte[] encriptaAES(String senhaSeguranca, java.security.Key chave) {
        byte[] chaveSegura = null;
        try {
            // gera senha segura
            Cipher cifra = Cipher.getInstance("AES");
            // The key bytes are the password in the platform default charset. AES needs 16, 24 or
            // 32 bytes, so 16 ASCII characters give AES-128. Any other length raises
            // InvalidKeyException, and null is returned.
            SecretKeySpec chaveAES = new SecretKeySpec(senhaSeguranca.getBytes(), "AES");
            // WRAP_MODE encrypts the key's encoded form. decriptaAES must use the same password
            // and the same "AES" transformation, which leaves mode and padding at the provider
            // default.
            cifra.init(Cipher.WRAP_MODE, chaveAES);
            chaveSegura = cifra.wrap(chave);
        } catch (java.security.InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return chaveSegura;
    }

    /**
     * Decripta uma chave DSA com AES usando a senha informada.
     *
     * @param senhaSeguranca frase que serve para gerar a senha e validar ela
     * depois.
     * @param chaveEncriptada array de bytes da chave encriptada.
     * @param privada true para chave privada, false para chave pública.
     * @return Chave decriptada, ou null em caso de erro.
     * @see Simetrica#encriptaAES(String, Key) encriptaAES()
     */
    static java.security.Key decriptaAES(String senhaSeguranca, byte[] chaveEncriptada, boolean privada) {

        // Any caught failure leaves the result null, which callers treat as a wrong password or
        // damaged data.
        java.security.Key resposta = null;
        try {
            Cipher cifra = Cipher.getInstance("AES");
            SecretKeySpec chaveAES = new SecretKeySpec(senhaSeguranca.getBytes(), "AES");
            cifra.init(Cipher.UNWRAP_MODE, chaveAES);
            if (privada) {

                // The flag must match what was wrapped, because the bytes are rebuilt as a DSA
                // private or public key. A mismatch fails and null is returned.
                resposta = cifra.unwrap(chaveEncriptada, "DSA", Cipher.PRIVATE_KEY);
            } else {
                resposta = cifra.unwrap(chaveEncriptada, "DSA", Cipher.PUBLIC_KEY);
            }
        } catch (java.security.InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        }
        return resposta;
    }

    /**
     * Veja o uso desta classe através do método main.
     *
     * @param args Parâmetros de entrada são ignorados.
     */
    public static void main(String[] args) {
        String entrada = "Ola, esta frase esta clara. 1234";
        // The demo password has 16 characters, the length needed for AES-128.
        String encriptada = encriptaSimples(entrada, "1234567890123456");
        System.out.println("Frase encriptada: " + encriptada);
        System.out.println("Frase desencriptada: " + decriptaSimples(encriptada,"1234567890123456"));
    }

    /**
     * Encripta com AES um texto simples usando a senha informada.
     * @param valor Valor de entrada em texto simples.
     * @param senhaSeguranca senha de 16 caracteres.
     * @return Valor encriptado.
     */
    public static String encriptaSimples(String valor, String senhaSeguranca) {
        String saida = null;
        try {
            Cipher cifra = Cipher.getInstance("AES");
            SecretKeySpec chaveAES = new SecretKeySpec(senhaSeguranca.getBytes(), "AES");
            cifra.init(Cipher.ENCRYPT_MODE, chaveAES);
            // The plaintext is encoded in the default charset. The output uses the signed
            // "n:n:..." format that decriptaSimples parses.
            saida = Util.arrayDeBytes2String(cifra.doFinal(valor.getBytes()));
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        }
        return saida;
    }

    /**
     * Decripta com AES o valor passado usando a senha informada.
     * @param valor Valor encriptado pelo método correspondente.
     * @param senhaSeguranca senha de 16 caracteres. Deve ser a correta para
     * decriptar a mensagem.
     * @return Valor decriptado.
     */
    public static String decriptaSimples(String valor, String senhaSeguranca) {
        String saida = null;
        try {
            Cipher cifra = Cipher.getInstance("AES");
            SecretKeySpec chaveAES = new SecretKeySpec(senhaSeguranca.getBytes(), "AES");
            cifra.init(Cipher.DECRYPT_MODE, chaveAES);
            // The text is rebuilt one character per byte, so it matches the encriptaSimples input
            // only when each character was one byte, as in ASCII. A wrong password is logged and
            // gives null.
            saida = Util.arrayDeBytes2Text(cifra.doFinal(Util.string2ArrayDeBytes(valor)));
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchPaddingException ex) {
            Logger.getLogger(Simetrica.class.getName()).log(Level.SEVERE, null, ex);
        }
        return saida;
    }

    /**
     * Troca valores de um array de bytes em Hexadecimal. Serve para melhorar a
     * leitura do mesmo.
     *
     * @param buf Vetor de bytes.
     * @return String hexadecimal.
     */
    public static String asHex(byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // Values below 0x10 get a leading zero so that every byte takes two digits: 0x0a gives
            // "0a" and 255 gives "ff".
            if ((buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString(buf[i] & 0xff, 16));
        }
        return strbuf.toString();
    }
}
