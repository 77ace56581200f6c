/*
 * Acts as a process-wide static logger and holder of shared flags. Errors, warnings and plain
 * messages all funnel into log, which appends a timestamped line to a per-day file under
 * pastaSaida. modal logs and also shows a Swing dialog, except in command-line mode, where it only
 * logs. The state is static and global, so setPastaSaida, setDebug and setLinhaDeComando must be
 * called before the messages they should affect.
 */
package negocio;

import DAO.Arquivo;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class Eventos {
    /**
     * Only stored and returned here; log never reads it.
     */
    private static String hashTXT = "";
    private static boolean linhaDeComando = false;
    private static String pastaSaida = "logs";
    private static boolean srvTeste = false;
    private static boolean srvTesteVAMP = false;
    private static boolean debug = false;
    /**
     * There is no setter, so this value stays fixed for the life of the process.
     */
    private static String emailSuporteASSPA = "suporte@transmissor.example";

    /**
     * The message is logged as "Erro: " followed by the text; addAviso does the same with "Aviso:
     * ".
     */
    public static void addErro(String erro) {
        log("Erro: " + erro);

    }

    public static void addAviso(String aviso) {
        log("Aviso: " + aviso);
    }

    public static void setHashTXT(String hash) {
        hashTXT = hash;
    }

    public static String getHashTXT() {
        return hashTXT;
    }

    public static void escreve(String msg) {
        log(msg);

    }

    public static void modal(Component parentComponent, String message)
    {
        // The message is logged in both branches. When not in command-line mode, showMessageDialog
        // also blocks the caller until the user closes the dialog.
        if (!isLinhaDeComando()) {
            log(message);
            JOptionPane.showMessageDialog(parentComponent, message, "Aviso", JOptionPane.INFORMATION_MESSAGE);
        } else {
            log(message);
        }


    }

    /**
     * title and messageType go unchanged to JOptionPane, so messageType should be one of its
     * message-type constants.
     */
    public static void modal(Component parentComponent, String message, String title, int messageType)
    {
        if (!isLinhaDeComando()) {
            log(message);
            JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
        } else {
            log(message);
        }


    }

    public static void setLinhaDeComando(boolean b) {
        linhaDeComando = b;
    }

    public static boolean isLinhaDeComando() {
        return linhaDeComando;
    }

    /**
     * Each call opens, writes and closes the file again, so lines are appended one per call rather
     * than buffered. The name joins pastaSaida, the separator and "log-" plus the day as
     * dd-MM-yyyy plus "-transmissor.txt", so each calendar day gets its own file.
     */
    private static void log(String message) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
        Arquivo arq = new Arquivo(getPastaSaida() + File.separator + "log-" + sdf.format(now) + "-transmissor.txt");
        // The folder is created if it does not exist before anything is written.
        if (!Arquivo.existeArquivoOuPasta(pastaSaida)) {
            Arquivo.criaPasta(pastaSaida);
        }
        arq.escreve(hora.format(now) + " - " + message + System.getProperty("line.separator"));
        // When debug is on, the same timestamped line is echoed to standard output, without the
        // trailing separator.
        if (debug) {
            System.out.println(hora.format(now) + " - " + message);
        }
        arq.fecha();
    }

    public static String getPastaSaida() {
        return pastaSaida;
    }

    public static void setPastaSaida(String aPastaSaida) {
        pastaSaida = aPastaSaida;
    }

    public static void setDebug(boolean aDebug) {
        debug = aDebug;
    }

    public static boolean isSrvTeste() {
        return srvTeste;
    }

    public static void setSrvTeste(boolean aSrvTeste) {
        srvTeste = aSrvTeste;
    }

    public static void setSrvTesteVamp(boolean aSrvTesteVAMP) {
        srvTesteVAMP = aSrvTesteVAMP;
    }

    public static boolean isSrvTesteVAMP() {
        return srvTesteVAMP;
    }

    public static String getEmailSuporteASSPA() {
        return emailSuporteASSPA;
    }


}
