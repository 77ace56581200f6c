/*
 * Shows a list whose elements are Swing components, each drawn as its own cell by an inner
 * renderer that only recolours it for selection. Disabling the list passes the flag to every
 * element, and `getSelectedValue` then returns null. The main method loads four items from an
 * `ItensJlistImagens` vector into a frame.
 */
package telas;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JListWithImages extends JList {

    /**
     * Holds the last value passed to `setEnabled`, and `getSelectedValue` reads it.
     */
    public boolean enabled = true;
      
    public JListWithImages() {
        super();
        this.setCellRenderer(new CustomCellRenderer());

    }

    @Override
    public void setEnabled(boolean b) {

        super.setEnabled(b);
        this.enabled = b;
        // Every model element is cast to `ItemPainel`, so a model holding any other type throws
        // `ClassCastException` here.
        for (int i = 0; i < getModel().getSize(); i++) {
            ((ItemPainel) getModel().getElementAt(i)).setEnabled(b);
        }

    }

    public void addItens(ItensJlistImagens itens) {
        // Replaces the whole model with the vector's contents.
        setListData(itens.getVector());
    }

    @Override
    public Object getSelectedValue() {

        // While disabled, an earlier selection is hidden and null is returned instead of the
        // element.
        if (enabled) {
            return super.getSelectedValue();
        } else {

            return null;
        }
    }

    class CustomCellRenderer implements ListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // The element itself becomes the cell, so no separate label is built.
            Component component = (Component) value;
            // `new Color(150)` packs an RGB value of 150: red and green are 0 and blue is 150.
            component.setBackground(isSelected ? new Color(150) : Color.WHITE);
            component.setForeground(isSelected ? Color.WHITE : Color.BLACK);

            return component;
        }
    }


    public static void main(String args[]) {
        JFrame f = new JFrame();
        JListWithImages jl = new JListWithImages();
        ItensJlistImagens itens = new ItensJlistImagens();
        itens.colocarItemNoVetor("Item 001", true, true, true);
        itens.colocarItemNoVetor("Item 001", true, true, true);
        itens.colocarItemNoVetor("Item 001", true, true, true);
        itens.colocarItemNoVetor("Item 001", true, true, true);

        jl.addItens(itens);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.add(jl);
        // `pack` sizes the frame to the list's preferred size, which comes from the rendered item
        // components.
        f.pack();
        f.setVisible(true);


    }
}
