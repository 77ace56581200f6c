/*
 * Keeps an in-memory list of Computador records and finds them by code, by name or by position.
 * Records come in already built, or through the long overload, which fills a new Computador from
 * its arguments and passes it to the single-argument add. Each lookup walks the whole list, so
 * when codes or names repeat, the last match is returned.
 */
package beans;

import java.util.ArrayList;

public class Computadores {
    /**
     * Starts empty. setComputadores puts the caller's list in its place, and later adds and
     * lookups then work on that same list object.
     */
    private ArrayList<Computador> computadores = new ArrayList<Computador>();
    public void addComputador(int codigo_computador, int codigo_orgao, String labelIdentificador, String nome_computador,
            String nome_orgao, String sigla_orgao, String url_computador, String telefone_suporte,
            String email_suporte, String site_orgao, String orgao_independente, String setor_resp, String sigla_setor_resp) {
        Computador computador = new Computador();
        computador.setCodigo_computador(codigo_computador);
        computador.setCodigo_orgao(codigo_orgao);
        computador.setLabelIdentificador(labelIdentificador);
        computador.setNome_computador(nome_computador);
        computador.setNome_orgao(nome_orgao);
        computador.setSigla_orgao(sigla_orgao);
        computador.setUrl_computador(url_computador);
        computador.setTelefone_suporte(telefone_suporte);
        computador.setEmail_suporte(email_suporte);
        computador.setSite_orgao(site_orgao);
        computador.setOrgao_independente(orgao_independente);
        computador.setSetor_resp(setor_resp);
        computador.setSigla_setor_resp(sigla_setor_resp);
        addComputador(computador);
    }

    /**
     * Adds through getComputadores(), so both add paths reach whatever list is current.
     */
    public void addComputador(Computador computador) {
        getComputadores().add(computador);
    }
    /**
     * Returns null when no record has the code. The loop does not stop at a match.
     */
    public Computador getComputador(int codigo_computador) {
        Computador resposta = null;
        for(Computador comp:computadores) {
            if (comp.getCodigo_computador() == codigo_computador) resposta = comp;
        }
        return resposta;
    }
    /**
     * Matching ignores case, so "abc-1" finds a record named "ABC-1". Returns null when nothing
     * matches.
     */
    public Computador getComputador(String nomeComputador) {
        Computador resposta = null;
        for(Computador comp:computadores) {
            if (comp.getNome_computador().equalsIgnoreCase(nomeComputador)) resposta = comp;
        }
        return resposta;
    }
    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
     */
    public Computador getComputadorPorIndice(int indice_computador) {
        return computadores.get(indice_computador);
    }
    public boolean temComputador(int codigo_computador) {
        boolean resposta=false;
        for(Computador comp:computadores) {
            if (comp.getCodigo_computador() == codigo_computador) resposta = true;
        }
        return resposta;
    }
    public int getNumeroDeComputadores() {
        return computadores.size();
    }
    public ArrayList<Computador> getComputadores() {
        return computadores;
    }
    public void setComputadores(ArrayList<Computador> computadores) {
        this.computadores = computadores;
    }
}
