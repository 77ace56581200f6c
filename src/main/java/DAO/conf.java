package DAO;

import java.io.File;

public class conf {
    private String keystorePath = null;
    private String keystorePasta = null;
    private String keyStorePass = "KEYSTORE_PASSWORD";
    private String pathBaseConf=null;
    private String versaoCertificados="1.0";
    public conf(String pathBaseConf){
        this.pathBaseConf = pathBaseConf;
        keystorePath = pathBaseConf+File.separator+"certs"+File.separator+"certSimba";
        keystorePasta = pathBaseConf+File.separator+"certs";
    }

    /**
     * @return the keystorePath
     */
    public String getKeystorePath() {
        return keystorePath;
    }

    /**
     * @param keystorePath the keystorePath to set
     */
    public void setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
    }

    /**
     * @return the keystorePasta
     */
    public String getKeystorePasta() {
        return keystorePasta;
    }

    /**
     * @param keystorePasta the keystorePasta to set
     */
    public void setKeystorePasta(String keystorePasta) {
        this.keystorePasta = keystorePasta;
    }

    /**
     * @return the keyStorePass
     */
    public String getKeyStorePass() {
        return keyStorePass;
    }

    /**
     * @param keyStorePass the keyStorePass to set
     */
    public void setKeyStorePass(String keyStorePass) {
        this.keyStorePass = keyStorePass;
    }

    /**
     * @return the pathBaseConf
     */
    public String getPathBaseConf() {
        return pathBaseConf;
    }

    /**
     * @param pathBaseConf the pathBaseConf to set
     */
    public void setPathBaseConf(String pathBaseConf) {
        this.pathBaseConf = pathBaseConf;
    }

    /**
     * @return the versaoCertificados
     */
    public String getVersaoCertificados() {
        return versaoCertificados;
    }

    /**
     * @param versaoCertificados the versaoCertificados to set
     */
    public void setVersaoCertificados(String versaoCertificados) {
        this.versaoCertificados = versaoCertificados;
    }
    
    
}
