package DAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class KeystoreDAO {
    
    
    public void criaKeyStore(String pathKeyStore, String senhaKeyStore) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = senhaKeyStore.toCharArray();
        File f = new File(pathKeyStore);
        FileOutputStream fout = null;
        fout = new FileOutputStream(f);
        ks.load(null);
        ks.store(fout, password);
        fout.close();
    }
    
    public void addToKeyStore(String pathKeyStore, String senhaKeyStore, String pathCER, String alias) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException{
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = senhaKeyStore.toCharArray();
        // Abre arquivo de Keystore
        File f = new File(pathKeyStore);
        FileInputStream fin = new FileInputStream(f);
        ks.load(fin, password);
        fin.close();
        // Lê o certificado ainda não inserido no keystore
        InputStream inStream = new FileInputStream(pathCER);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);
        inStream.close();
        // Adiciona o certificado
        ks.setCertificateEntry(alias, cert);
        FileOutputStream fout = null;
        // Grava o keystore
        fout = new FileOutputStream(f);
        ks.store(fout, password);
        fout.close();
    }
    
    public void deleteFromKeyStore(String pathKeyStore, String senhaKeyStore, String alias) throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException{
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = senhaKeyStore.toCharArray();
        // Abre arquivo de Keystore
        File f = new File(pathKeyStore);
        FileInputStream fin = new FileInputStream(f);
        ks.load(fin, password);
        fin.close();
        // Remove certificado do Keystore
        ks.deleteEntry(alias);
        FileOutputStream fout = null;
        // Grava o keystore
        fout = new FileOutputStream(f);
        ks.store(fout, password);
        fout.close();
    }
}
