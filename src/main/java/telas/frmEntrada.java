package telas;

import DAO.conexaoHTTP;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Tela de entrada (abertura) do programa. Fica à mostra até o usuário clicar
 * nela ou até o tempo que a classe Main determinar.
 */
public class frmEntrada extends JFrame {

    private volatile boolean pararEntrada = false;

    public frmEntrada() {
        initComponents();
    }

    private void initComponents() {

        labelTitulo = new JLabel();
        labelSistema = new JLabel();
        labelVersao = new JLabel();

        setUndecorated(true);
        setTitle("Transmissor Bancário");
        getRootPane().setBorder(BorderFactory.createEtchedBorder());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        labelTitulo.setFont(new Font("Dialog", Font.BOLD, 24));
        labelTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        labelTitulo.setText("Transmissor Bancário");

        labelSistema.setHorizontalAlignment(SwingConstants.CENTER);
        labelSistema.setText("<HTML><CENTER>SIMBA - Sistema de Investigação de Movimentação Bancária</CENTER></HTML>");

        labelVersao.setHorizontalAlignment(SwingConstants.CENTER);
        labelVersao.setText("Versão " + conexaoHTTP.getVersaoInstalada());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(labelTitulo, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                    .addComponent(labelSistema, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                    .addComponent(labelVersao, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(labelTitulo)
                .addGap(30, 30, 30)
                .addComponent(labelSistema)
                .addGap(30, 30, 30)
                .addComponent(labelVersao)
                .addContainerGap(50, Short.MAX_VALUE))
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-400)/2, (screenSize.height-250)/2, 400, 250);
    }

    private void formMouseClicked(MouseEvent evt) {
        pararEntrada = true;
    }

    public boolean pediuPraParar() {
        return pararEntrada;
    }

    private JLabel labelSistema;
    private JLabel labelTitulo;
    private JLabel labelVersao;
}
