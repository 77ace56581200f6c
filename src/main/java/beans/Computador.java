/*
 * Holds one record of codes, names and contact values as plain mutable fields, each read and
 * written through a matching getter and setter with no checks, conversions or derived values.
 */
package beans;

public class Computador {
    /**
     * Both int codes default to 0 until their setters run, so a stored 0 cannot be told apart from
     * a code that was never set.
     */
    private int codigo_orgao;
    private String email_suporte;
    private String labelIdentificador;
    private int codigo_computador;
    /**
     * The explicit null matches the default every other String field gets, so each String getter
     * returns null until its setter has been called.
     */
    private String nome_computador = null;
    /**
     * Each of these declarations holds two fields, and each field still has its own getter and
     * setter pair.
     */
    private String nome_orgao, sigla_orgao;
    private String telefone_suporte;
    private String url_computador;
    private String site_orgao;
    private String orgao_independente;
    private String setor_resp, sigla_setor_resp;
    /**
     * Getters hand back the stored value directly and setters replace it without validation, so
     * null and empty strings pass through unchanged.
     */
    public int getCodigo_orgao() {
        return codigo_orgao;
    }
    public void setCodigo_orgao(int codigo_orgao) {
        this.codigo_orgao = codigo_orgao;
    }
    public String getNome_orgao() {
        return nome_orgao;
    }
    public void setNome_orgao(String nome_orgao) {
        this.nome_orgao = nome_orgao;
    }
    public String getSigla_orgao() {
        return sigla_orgao;
    }
    public void setSigla_orgao(String sigla_orgao) {
        this.sigla_orgao = sigla_orgao;
    }
    public String getLabelIdentificador() {
        return labelIdentificador;
    }
    /**
     * labelIdentificador is the only camelCase field, and its accessors follow it, so bean
     * introspection reports it as labelIdentificador while the other properties keep their
     * underscores.
     */
    public void setLabelIdentificador(String labelIdentificador) {
        this.labelIdentificador = labelIdentificador;
    }
    public int getCodigo_computador() {
        return codigo_computador;
    }
    public void setCodigo_computador(int codigo_computador) {
        this.codigo_computador = codigo_computador;
    }
    public String getNome_computador() {
        return nome_computador;
    }
    public void setNome_computador(String nome_computador) {
        this.nome_computador = nome_computador;
    }
    public String getUrl_computador() {
        return url_computador;
    }
    public void setUrl_computador(String url_computador) {
        this.url_computador = url_computador;
    }
    public String getTelefone_suporte() {
        return telefone_suporte;
    }
    public void setTelefone_suporte(String telefone_suporte) {
        this.telefone_suporte = telefone_suporte;
    }
    public String getEmail_suporte() {
        return email_suporte;
    }
    public void setEmail_suporte(String email_suporte) {
        this.email_suporte = email_suporte;
    }
    public String getSite_orgao() {
        return site_orgao;
    }
    public void setSite_orgao(String site_orgao) {
        this.site_orgao = site_orgao;
    }
    public String getOrgao_independente() {
        return orgao_independente;
    }
    public void setOrgao_independente(String orgao_independente) {
        this.orgao_independente = orgao_independente;
    }
    public String getSetor_resp() {
        return setor_resp;
    }
    public void setSetor_resp(String setor_resp) {
        this.setor_resp = setor_resp;
    }
    public String getSigla_setor_resp() {
        return sigla_setor_resp;
    }
    public void setSigla_setor_resp(String sigla_setor_resp) {
        this.sigla_setor_resp = sigla_setor_resp;
    }
 

}
