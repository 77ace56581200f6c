/*
 * Checks that the two date conversions invert each other: 10122026 becomes 2026-12-10 and back.
 */
package negocio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void dataParaDentroEParaForaDoBanco() {
        assertEquals("2026-12-10", Util.dataParaDentroDoBanco("10122026"));
        assertEquals("10122026", Util.dataParaForaDoBanco("2026-12-10"));
    }
}
