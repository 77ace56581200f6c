package DAO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArquivoTest {

    @TempDir
    Path pasta;

    @Test
    void zipaOsArquivosComNomesEmMinusculas() throws Exception {
        Files.writeString(pasta.resolve("contas.txt"), "1;2;3\n");
        assertTrue(new Arquivo(pasta.toString()).zipArquivos("envio", "CASO.zip"));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pasta.resolve("envio").resolve("CASO.zip").toFile()))) {
            assertEquals("CONTAS.TXT", zip.getNextEntry().getName());
            assertEquals("1;2;3\n", new String(zip.readAllBytes()));
        }
    }

    @Test
    void resetVoltaAoComecoDoArquivo() throws Exception {
        Files.writeString(pasta.resolve("linhas"), "primeira\nsegunda\n");
        Arquivo arquivo = new Arquivo(pasta.resolve("linhas").toString());
        assertEquals("primeira", arquivo.getLinha());
        assertTrue(arquivo.reset());
        assertEquals("primeira", arquivo.getLinha());
        arquivo.fecha();
    }
}
