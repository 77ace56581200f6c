/*
 * Collects msg objects and hands them back newest first, one at a time or all together as XML or
 * HTML. Reading removes the messages, so each output can be built only once.
 */
package beans;

import java.util.ArrayList;

public class msgs {
    private boolean possuiMensagens;
    ArrayList<msg> mensagens=new ArrayList<msg>();
    int indice=0;
    public void addMsg(msg mensagem){
        possuiMensagens=true;
        mensagens.add(mensagem);
        indice++;
    }
    public msg getMsg(){
        // indice tracks the list size, so this removes the most recently added message. After
        // adding A and then B, the first call returns B. When the list is empty, it clears
        // possuiMensagens and returns null.
        if (mensagens.size()>0&&indice<=mensagens.size()&&indice>0){
            indice--;
            return mensagens.remove(indice);
        } else {
            possuiMensagens=false;
            return null;
        }
    }
    public String getVSXML(){ 
        String VSXML="<rsp>"+(possuiMensagens?"S":"N")+"</rsp>";
        if (possuiMensagens){
            msg mensagem=null;
            while ((mensagem=getMsg())!=null)
                VSXML+="<mensagem><msg>"+mensagem.getMensagem()+"</msg>"+
                    "<msgid>"+mensagem.getIndice()+"</msgid></mensagem>";
                
        }
        return VSXML;
    }
    public boolean possuiMensagens(){
        return this.possuiMensagens;
    }
    /**
     * With no messages this returns null, not an empty page.
     */
    public String getAsHTML() {
        String HTML = null;
        if (possuiMensagens) {
            HTML = "<html>";
            msg mensagem=null;
            while ((mensagem = getMsg()) != null)
                HTML += mensagem.getMensagem()+"<BR/><BR/>";
            HTML += "</html>";
        }
        return HTML;
    }
}
