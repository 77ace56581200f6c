package telas;

import DAO.Arquivo;
import DAO.conexaoHTTP;

import beans.msgs;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import negocio.Controlador;
import negocio.Eventos;
import negocio.Util;
import negocio.criptografia.Certificado;

/**
 * Tela principal: a lista dos casos da pasta de dados do Validador, o arquivo
 * de chaves em uso e o envio do caso escolhido.
 */
public class frmPrincipal extends JFrame {

    Controlador controla;
    Certificado certificado = null;

    public frmPrincipal() {
        initComponents();
        controla = new Controlador(getPastaDados(), false);
        carregarCasos();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        labelPasta = new JLabel();
        jScrollPane1 = new JScrollPane();
        listaCasos = new JListWithImages();
        btAbrirChaves = new JButton();
        btCriarChaves = new JButton();
        btGerenciarChaves = new JButton();
        labelChaves = new JLabel();
        labelSituacao = new JLabel();
        btEnviar = new JButton();
        barraProgresso = new JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Transmissor Bancário - SIMBA - versão " + conexaoHTTP.getVersaoInstalada());
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        labelPasta.setText("Casos da pasta de dados:");

        listaCasos.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                listaCasosValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listaCasos);

        btAbrirChaves.setText("Abrir arquivo de chaves...");
        btAbrirChaves.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btAbrirChavesActionPerformed(evt);
            }
        });

        btCriarChaves.setText("Criar arquivo de chaves...");
        btCriarChaves.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btCriarChavesActionPerformed(evt);
            }
        });

        btGerenciarChaves.setText("Gerenciar chaves...");
        btGerenciarChaves.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btGerenciarChavesActionPerformed(evt);
            }
        });

        labelChaves.setText("Nenhum arquivo de chaves aberto.");

        labelSituacao.setText("Escolha um caso.");
        labelSituacao.setVerticalAlignment(SwingConstants.TOP);

        btEnviar.setText("Enviar");
        btEnviar.setEnabled(false);
        btEnviar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btEnviarActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(labelPasta, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(btAbrirChaves, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                            .addComponent(btCriarChaves, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                            .addComponent(btGerenciarChaves, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)))
                    .addComponent(labelChaves, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addComponent(labelSituacao, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btEnviar, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(barraProgresso, GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelPasta)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btAbrirChaves)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btCriarChaves)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btGerenciarChaves)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(labelChaves)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(labelSituacao, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(btEnviar)
                    .addComponent(barraProgresso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-650)/2, (screenSize.height-480)/2, 650, 480);
    }

    /**
     * A pasta de dados do Validador fica nas configurações locais; enquanto
     * não houver uma, ela é pedida ao usuário.
     */
    private String getPastaDados() {
        Controlador local = new Controlador("", false);
        String pasta = null;
        try {
            pasta = local.getConfigLocal("PASTADADOS");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        while (pasta == null || !Arquivo.existePasta(pasta)) {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setDialogTitle("Selecione a pasta de dados do Validador (dadosValidador)");
            if (fc.showDialog(this, "Selecionar Pasta") != JFileChooser.APPROVE_OPTION) {
                System.exit(0);
            }
            pasta = fc.getSelectedFile().getAbsolutePath();
            local.setConfigLocal("PASTADADOS", pasta);
        }
        labelPasta.setText("Casos da pasta de dados " + pasta + ":");
        return pasta;
    }

    private void carregarCasos() {
        ItensJlistImagens itens = new ItensJlistImagens();
        for (String caso : controla.getListaCasos()) {
            boolean[] p = controla.getPropsBoolean(caso);
            itens.colocarItemNoVetor(caso, p[0], p[2], p[1]);
        }
        listaCasos.addItens(itens);
        labelSituacao.setText("Escolha um caso.");
        btEnviar.setEnabled(false);
    }

    private void formWindowOpened(WindowEvent evt) {
        // verifica a versão deste transmissor e mostra as mensagens do servidor
        msgs mensagens = controla.getMensagens();
        if (mensagens.possuiMensagens()) {
            Eventos.modal(this, mensagens.getAsHTML(), "Mensagens", JOptionPane.INFORMATION_MESSAGE);
        }
        try {
            if (!controla.isVersaoCertificados()) {
                controla.baixarCertificados();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void listaCasosValueChanged(ListSelectionEvent evt) {
        ItemPainel item = (ItemPainel) listaCasos.getSelectedValue();
        if (item != null) {
            labelSituacao.setText("<HTML>" + item.getName() + ": " + controla.getProps(item.getName()) + "</HTML>");
            btEnviar.setEnabled(controla.podeEnviar(item.getName()));
        }
    }

    private void btAbrirChavesActionPerformed(ActionEvent evt) {
        String pathChaves = Util.escolherArquivo("Escolha o arquivo de Chaves de Acesso ( chaves.ASB )", "Abrir");
        if (pathChaves == null) {
            return;
        }
        String senhaSecreta = Util.getPassword("Senha", "Entre com a senha do arquivo de chaves:");
        if (senhaSecreta == null) {
            return;
        }
        if (senhaSecreta.length() < 8 || senhaSecreta.length() > 16) {
            Eventos.modal(this, "A senha deve ter entre 8 e 16 caracteres.");
            return;
        }
        // completa a senha até 16 caracteres repetindo-a, como na criação das chaves
        senhaSecreta = (senhaSecreta + senhaSecreta).substring(0, 16);
        Certificado cert = controla.abrirCertificado(pathChaves, senhaSecreta);
        if (cert == null) {
            Eventos.modal(this, "Senha incorreta ou arquivo de chaves inválido.", "Erro", JOptionPane.ERROR_MESSAGE);
        } else {
            setCertificado(cert);
        }
    }

    private void btCriarChavesActionPerformed(ActionEvent evt) {
        new frmCriaChaves(controla, this).setVisible(true);
        setVisible(false);
    }

    private void btGerenciarChavesActionPerformed(ActionEvent evt) {
        if (certificado == null) {
            Eventos.modal(this, "Abra ou crie um arquivo de chaves primeiro.");
            return;
        }
        frmGerenciaChaves frameChaves = new frmGerenciaChaves(certificado, controla);
        frameChaves.setFrmRetorno(this);
        frameChaves.setVisible(true);
        setVisible(false);
    }

    private void btEnviarActionPerformed(ActionEvent evt) {
        ItemPainel item = (ItemPainel) listaCasos.getSelectedValue();
        if (item == null) {
            return;
        }
        if (certificado == null) {
            Eventos.modal(this, "Abra o arquivo de chaves antes de enviar o caso.");
            return;
        }
        final String caso = item.getName();
        btEnviar.setEnabled(false);
        // o envio corre fora da thread da tela, para que a barra de progresso ande
        new Thread(new Runnable() {
            public void run() {
                try {
                    controla.enviarCaso(caso, frmPrincipal.this);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            carregarCasos();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Passa a usar o arquivo de chaves informado nos envios.
     */
    public void setCertificado(Certificado cert) {
        certificado = cert;
        controla.setCertCliente(cert);
        labelChaves.setText("Arquivo de chaves: " + cert.getPathArquivo());
    }

    public void setbarra(int maximo) {
        barraProgresso.setMaximum(maximo);
        barraProgresso.setValue(0);
    }

    public void add1() {
        barraProgresso.setValue(barraProgresso.getValue() + 1);
    }

    private JProgressBar barraProgresso;
    private JButton btAbrirChaves;
    private JButton btCriarChaves;
    private JButton btEnviar;
    private JButton btGerenciarChaves;
    private JScrollPane jScrollPane1;
    private JLabel labelChaves;
    private JLabel labelPasta;
    private JLabel labelSituacao;
    private JListWithImages listaCasos;
}
