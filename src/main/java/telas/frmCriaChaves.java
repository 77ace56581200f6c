/*
 * Walks the user through creating the access-key file chaves.ASB: choose a folder, type at least
 * 30 characters of free text, then release the mouse on the generate button. That handler asks for
 * a password, pads it, has Controlador.gerarChave write the keys into the folder, and opens the
 * result as a Certificado. It then hands the certificate to a new frmGerenciaChaves and disposes
 * this window. The text field is enabled when a folder is approved, and the generate button is
 * enabled while the text holds 30 or more characters. pathArquivoChaves carries the chosen folder
 * from the folder handler to the generate handler.
 */
package telas;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import negocio.Controlador;
import negocio.Eventos;
import negocio.Util;
import negocio.criptografia.Certificado;

public class frmCriaChaves extends JFrame {

    /**
     * Absolute folder path, empty until a folder is approved in the chooser. The fixed name
     * chaves.ASB is appended to it with the platform separator, both for the label and for opening
     * the certificate.
     */
    String pathArquivoChaves = "";
    /**
     * Opens the generated certificate and is passed on to frmGerenciaChaves. It is null when the
     * window is started through main.
     */
    Controlador controla;
    /**
     * Not used here except to be forwarded to frmGerenciaChaves through setFrmRetorno.
     */
    frmPrincipal frameRetorno = null;

    
    public frmCriaChaves( Controlador controla, frmPrincipal frameRetorno ) {
        
        this.frameRetorno =  frameRetorno;
        initComponents();
        this.controla = controla;

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        btEscolheLocal = new JButton();
        jLabel2 = new JLabel();
        labelLocal = new JLabel();
        jLabel3 = new JLabel();
        fieldTextoAleatorio = new JTextField();
        btGerar = new JButton();

        // EXIT_ON_CLOSE ends the whole application when this window's close box is used, not just
        // this window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Criar arquivo de Chaves de Acesso");

        jLabel1.setText("1 - Escolha o local onde será salvo o arquivo de Chaves de Acesso ( chaves.ASB ):");

        btEscolheLocal.setIcon(new ImageIcon(getClass().getResource("/telas/imagens/ico_log.gif")));
        btEscolheLocal.setText("Escolher local...");
        btEscolheLocal.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                btEscolheLocalMouseReleased(evt);
            }
        });

        jLabel2.setText("<HTML>IMPORTANTE: ESTE ARQUIVO CONTERÁ A CHAVE PARA TRANSMISSÃO DE DADOS AOS ÓRGÃOS QUE UTILIZAM ESTE SISTEMA, ENTÃO DEVERÁ SER GUARDADO COM CUIDADO. PREFERENCIALMENTE INSIRA UM DRIVE REMOVÍVEL E SALVE O ARQUIVO NELE. NO CASO DE PERDA, COMUNIQUE IMEDIATAMENTE AOS ÓRGAOS QUE AUTORIZARAM A CHAVE.</HTML>");
        jLabel2.setVerticalAlignment(SwingConstants.TOP);
        jLabel2.setHorizontalTextPosition(SwingConstants.LEADING);

        labelLocal.setText("Nenhum local selecionado");
        labelLocal.setVerticalAlignment(SwingConstants.TOP);

        jLabel3.setText("2 - Digite algum texo de pelo menos 30 caracteres para garantir a aleatoriedade de sua chave:");

        // Starts disabled and is enabled only after a folder is approved, so the free text can't
        // be typed before a destination exists.
        fieldTextoAleatorio.setEnabled(false);
        fieldTextoAleatorio.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                fieldTextoAleatorioKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                fieldTextoAleatorioKeyTyped(evt);
            }
        });

        btGerar.setIcon(new ImageIcon(getClass().getResource("/telas/imagens/ico_yes.gif")));
        btGerar.setText("Gerar a chave de acesso.");
        // Starts disabled until the free text reaches 30 characters.
        btGerar.setEnabled(false);
        btGerar.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                btGerarMouseReleased(evt);
            }
        });
        btGerar.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                btGerarKeyReleased(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabel1)
                            .addComponent(labelLocal, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE)
                            .addComponent(fieldTextoAleatorio, GroupLayout.DEFAULT_SIZE, 461, Short.MAX_VALUE)
                            .addComponent(jLabel3)
                            .addComponent(btGerar, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE)
                            .addComponent(btEscolheLocal, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(119, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btEscolheLocal)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(labelLocal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(54, 54, 54)
                .addComponent(jLabel3)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(fieldTextoAleatorio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btGerar)
                .addGap(69, 69, 69))
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 606x378 window. On a 1366x768 screen that gives x = (1366-606)/2 = 380
        // and y = (768-378)/2 = 195.
        setBounds((screenSize.width-606)/2, (screenSize.height-378)/2, 606, 378);
    }

    private void btGerarMouseReleased(MouseEvent evt) {
        // The mouse listener can fire on a disabled button, so this check keeps generation locked
        // until the 30-character rule is met.
        if( !btGerar.isEnabled()){
            return;
        }

        String senhaSecreta = Util.getPassword( "Escolha a senha", "<HTML>Escolha uma senha de 8 a 16 caracteres para guardar sua Chave. <br>Esta senha não poderá ser mudada e se perdidia <br>implicará na necessidade de nova chave.</HTML>" );
        
        // A null password ends the flow with a message and no keys. Otherwise the length must be
        // between 8 and 16 inclusive.
        if( senhaSecreta != null ){
            if( senhaSecreta.length() >= 8 && senhaSecreta.length() <= 16 ){
                // completa a senha até 16 caracteres repetindo-a
                if( senhaSecreta.length() < 16 ){
                    // Since the length is at least 8, doubling always reaches 16 or more. For
                    // example, "abcdefghij" (10) becomes 20 characters and is cut to
                    // "abcdefghijabcdef".
                    senhaSecreta = senhaSecreta + senhaSecreta;
                    senhaSecreta = senhaSecreta.substring( 0, 16 );
                }
            }else{
                Eventos.modal( this,  "A senha deve ter entre 8 e 16 caracteres." );
                return;
            }
        }else{
            Eventos.modal( this, "As chaves não foram geradas porque a senha é nula.");
            return;           
        }
        
        
        // Receives the folder, the free text and the padded 16-character password, and reports
        // success as a boolean.
        boolean ok = Controlador.gerarChave( pathArquivoChaves, fieldTextoAleatorio.getText(), senhaSecreta );
   
        if( ok ){
            // Opens the file just written, using the same padded password that gerarChave
            // received.
            Certificado cert = controla.abrirCertificado( pathArquivoChaves + File.separator + "chaves.ASB", senhaSecreta );

            frmGerenciaChaves frameChaves = new frmGerenciaChaves( cert, controla );
            frameChaves.setFrmRetorno( frameRetorno );

            
            // The next frame is made visible before this one is disposed, so a displayable window
            // remains throughout the hand-over.
            this.setVisible( false);
            frameChaves.setVisible( true );
            this.dispose();
        }else{
            // On failure this window stays open with the folder and text intact, so the user can
            // try again.
            Eventos.modal( this, "Erro ao gerar as chaves.");
        }
        
        
    }

    private void btGerarKeyReleased(KeyEvent evt) {

    }

    private void fieldTextoAleatorioKeyTyped(KeyEvent evt) {

        // The threshold is 30 characters inclusive. During keyTyped the field may not yet contain
        // the character just typed, which is why the released handler runs this check again.
        if( fieldTextoAleatorio.getText() != null &&
            fieldTextoAleatorio.getText().length() >= 30 ){
        
            btGerar.setEnabled( true );
        }else{
            btGerar.setEnabled( false );
        }


        
    }

    private void fieldTextoAleatorioKeyReleased(KeyEvent evt) {
        // confere de novo com o texto já alterado pela tecla (digitada, apagada ou colada)
        fieldTextoAleatorioKeyTyped(evt);
    }

    private void btEscolheLocalMouseReleased(MouseEvent evt) {

        // Disabled again at the start. If the chooser is cancelled it stays disabled, while
        // pathArquivoChaves keeps any earlier choice and btGerar keeps its current state.
        fieldTextoAleatorio.setEnabled( false );
        
        JFileChooser fc = new JFileChooser();
        // Only folders can be picked; the file name inside the folder is always chaves.ASB.
        fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        fc.setDialogTitle( "Selecione a pasta onde será salvo o arquivo de Chaves de Acesso");
        // A null parent means the dialog is not tied to this frame. Only an approved choice
        // changes the path.
        if( fc.showDialog( null, "Selecionar Pasta" )  == JFileChooser.APPROVE_OPTION ){
            pathArquivoChaves = fc.getSelectedFile().getAbsolutePath();

            // The label shows the full target file path, folder plus separator plus chaves.ASB,
            // inside HTML.
            labelLocal.setText( "<HTML><BODY>" + pathArquivoChaves + File.separator + "chaves.ASB</BODY></HTML>" );
            fieldTextoAleatorio.setEnabled( true );
        }

        
    }

    /**
     * Standalone entry point that creates the window on the event dispatch thread with no
     * controller and no return frame.
     */
    public static void main( String args[] ) {
        EventQueue.invokeLater( new Runnable() {

            @Override
            public void run() {
                new frmCriaChaves(null, null ).setVisible( true );
            }
        });


        
    }

    private JButton btEscolheLocal;
    private JButton btGerar;
    private JTextField fieldTextoAleatorio;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel labelLocal;
}
