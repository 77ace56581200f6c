package telas;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ItensJlistImagens {

    Vector vector = new Vector();

    public void colocarItemNoVetor(String caso, boolean ok, boolean relatorios, boolean enviado) {
        ItemPainel jp1;
        jp1 = new ItemPainel(new FlowLayout(FlowLayout.LEFT));
        jp1.setName(caso);
        jp1.add(new JLabel(caso));
        JLabel lbl;
        if (ok) {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_yes.gif")));
            lbl.setToolTipText("Este Caso já foi validado.");
            jp1.add(lbl);
        } else {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_no.gif")));
            lbl.setToolTipText("Este caso não foi validado");
            jp1.add(lbl);

        }
        if(enviado){
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_send.gif")));
            lbl.setToolTipText("Este caso já foi enviado anteriormente.");
            jp1.add(lbl);
        }
        if (relatorios) {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_relatorios.png")));
            lbl.setToolTipText("Este caso possui um relatório de validação.");
            jp1.add(lbl);
        }

        vector.addElement(jp1);
    }

    public Vector getVector() {
        return vector;
    }
}
