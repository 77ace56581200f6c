package negocio;

import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Métodos genéricos para diversas tarefas
 */
public class Util {

    private static boolean teste = false;

    /**
     * Coloca a barra (/) no texto passado trocando os hifens (-)
     *
     * @param texto
     * @return Texto com barra
     */
    public static String poeBarra(String texto) {
        // Every '-' becomes '/'. A null texto throws NullPointerException here, while tiraBarra
        // returns null for it.
        return texto.replace('-', '/');
    }

    /**
     * Tira a barra / do texto
     *
     * @param texto texto com a barra
     * @return Texto sem a barra
     */
    public static String tiraBarra(String texto) {
        // Only this direction accepts null, and it gives null back.
        if (texto != null) {
            return texto.replace('/', '-');
        } else {
            return null;
        }
    }

    /**
     * Recebe uma lista de Strings e retorna um conjunto de palavras separadas
     * por virgulas.
     *
     * @param array lista com as palavras.
     * @return String com as palavras separadas por virgula.
     */
    public static String arrayParaCSV(String[] array) {
        String listaCSV = "";
        for (int i = 0; i < array.length; i++) {
            // The separator goes before every item except the first, so {"a","b"} gives "a, b" and
            // an empty array gives "". A null item is appended as the text "null".
            listaCSV = listaCSV + ((i != 0) ? ", " : "") + array[i];
        }
        return listaCSV;
    }

    /**
     * Converte um ArrayList de String em CVS correspondente.
     *
     * @param array lista de strings de entrada.
     * @return String em formato CVS.
     */
    public static String arrayParaCSV(ArrayList<String> array) {
        // The list is copied into an array so that the String[] overload does the joining, giving
        // the same ", " format.
        String[] arrayString = new String[array.size()];
        int i = 0;
        for (String x : array) {
            arrayString[i] = x;
            i++;
        }
        return arrayParaCSV(arrayString);
    }

    /**
     * Abre uma janela para a escolha de um arquivo.
     *
     * @param titulo Título da janela.
     * @param textoBotao texto de exibição do botão de confirmação.
     * @return Caminho absoluto do arquivo escolhido, ou null se a escolha for
     * cancelada.
     */
    public static String escolherArquivo(String titulo, String textoBotao) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(titulo);
        fc.setVisible(true);
        String path = null;
        // path is set only on confirmation. Cancelling or closing the window leaves it null.
        if (fc.showDialog(null, textoBotao) == JFileChooser.APPROVE_OPTION) {
            path = fc.getSelectedFile().getAbsolutePath();
        }

        return path;
    }

    /**
     * Recebe uma senha como sendo um array de bytes e a traduz para uma String
     * do tipo "0:1:2:..."
     *
     * @param array array de bytes.
     * @return String com a tradução dos bytes em chamadas separadas por ":"
     */
    public static String arrayDeBytes2String(byte[] array) {
        String stringRetorno = "";
        int i = 0;
        for (byte b : array) {

            i++;
            // i is incremented before the append, so only the first byte has no ':' in front.
            // Values are signed, so {1, -2, 127} gives "1:-2:127".
            stringRetorno = stringRetorno + ((i == 1) ? "" : ":") + Byte.toString(b);
        }
        return stringRetorno;
    }

    /**
     * Shows a confirm dialog with the message and a masked field. It returns the typed text, or
     * null unless OK is pressed.
     */
    public static String getPassword(String titulo, String mensagem) {
        //to get password 

        String senhaSecreta = null;
        JPasswordField pwd = new JPasswordField();
        final Object[] message = {
            mensagem, pwd
        };
        int resposta = JOptionPane.showConfirmDialog(null, message, titulo, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (resposta == JOptionPane.OK_OPTION) {
            senhaSecreta = new String(pwd.getPassword());
        }
        return senhaSecreta;
    }

    /**
     * Converte um array de bytes em texto, tratando cada byte como um
     * caractere.
     *
     * @param array array de bytes.
     * @return String com os caracteres correspondentes aos bytes.
     */
    public static String arrayDeBytes2Text(byte[] array) {
        String stringRetorno = "";
        for (byte b : array) {
            // The & 0xff maps the signed byte to 0..255 before the cast, so byte -23 becomes char
            // 233 instead of a negative value.
            stringRetorno = stringRetorno + (char) (b & 0xff);
        }
        return stringRetorno;
    }

    /**
     * Faz o inverso do processo realizado pelo método
     * {@link #arrayDeBytes2String(byte[]) arrayDeBytes2String()}. Converte uma
     * String do tipo "0:1:2:..." no array de bytes correspondente.
     *
     * @param oString String com a chave no formato numérico
     * @return Array de bytes equivalente
     * @see #arrayDeBytes2String(byte[]) arrayDeBytes2String()
     */
    public static byte[] string2ArrayDeBytes(String oString) {
        // This is the inverse of arrayDeBytes2String. Each piece is trimmed and must lie in
        // -128..127, or NumberFormatException is thrown. A trailing ':' adds no element, so "1:2:"
        // gives {1, 2}.
        String[] arrayString = oString.split(":");
        byte[] array = new byte[arrayString.length];
        int i = 0;
        for (String valor : arrayString) {
            array[i] = Byte.valueOf(valor.trim());
            i++;
        }

        return array;
    }

    public static String dataParaDentroDoBanco(String dataDDMMYYYY) {
        // Input is DDMMYYYY without separators, at least 8 characters. Characters 4-7 (year), 2-3
        // (month) and 0-1 (day) are rearranged to YYYY-MM-DD.
        return dataDDMMYYYY.substring(4,8)+"-"+dataDDMMYYYY.substring(2,4)+"-"+dataDDMMYYYY.substring(0,2);
    }

    public static String dataParaForaDoBanco(String dataBanco) {
        // This is the inverse of dataParaDentroDoBanco. It expects YYYY-MM-DD, skips the
        // separators at positions 4 and 7, and returns DDMMYYYY.
        return dataBanco.substring(8,10)+dataBanco.substring(5,7)+dataBanco.substring(0,4);
    }
}
