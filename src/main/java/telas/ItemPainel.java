package telas;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Uma linha da lista de casos: o nome do caso (guardado em setName) e os
 * ícones da sua situação.
 */
public class ItemPainel extends JPanel {

    public ItemPainel(LayoutManager layout) {
        super(layout);
    }
}
