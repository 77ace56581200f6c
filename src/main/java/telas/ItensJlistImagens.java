/*
 * Builds, for each case, one panel that shows the case name followed by status icons, and keeps
 * those panels in call order in a vector that getVector hands out. Each call to colocarItemNoVetor
 * appends one new panel, and nothing is ever removed or deduplicated.
 */
package telas;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ItensJlistImagens {

    /**
     * Raw Vector of panels. getVector returns this same instance, so any holder of it sees panels
     * added later.
     */
    Vector vector = new Vector();

    /**
     * The case string is both the panel's component name and the text of its first label. The
     * validation icon is always added (yes or no), then the sent icon, then the report icon, so a
     * case both sent and reported ends with four labels.
     */
    public void colocarItemNoVetor(String caso, boolean ok, boolean relatorios, boolean enviado) {
        ItemPainel item = new ItemPainel(new FlowLayout(FlowLayout.LEFT));
        item.setName(caso);
        item.add(new JLabel(caso));
        JLabel lbl;
        if (ok) {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_yes.gif")));
            lbl.setToolTipText("Este Caso já foi validado.");
            item.add(lbl);
        } else {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_no.gif")));
            lbl.setToolTipText("Este caso não foi validado");
            item.add(lbl);

        }
        if(enviado){
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_send.gif")));
            lbl.setToolTipText("Este caso já foi enviado anteriormente.");
            item.add(lbl);
        }
        if (relatorios) {
            lbl = new JLabel(new ImageIcon(getClass().getResource("/telas/imagens/ico_relatorios.png")));
            lbl.setToolTipText("Este caso possui um relatório de validação.");
            item.add(lbl);
        }

        vector.addElement(item);
    }

    public Vector getVector() {
        return vector;
    }
}
