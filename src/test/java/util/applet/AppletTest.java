/*
 * Checks that Applet reports the codebase "applets/" and that gerarNomeAleatorio, given the
 * configured original or an unknown one, returns a 21-character name that starts with a letter and
 * that obterAppletOriginal maps back to 2.
 */
package util.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppletTest {

    @Test
    public void nomeAleatorioResolveParaOGenerico() throws Exception {
        Applet applet = Applet.getInstance();
        assertEquals("applets/", applet.getCodeBase());
        // an unknown original falls back to the configured one, with its length
        String[] originais = { "scopuscriptappletJ2EE", "outro" };
        for (int i = 0; i < originais.length; i++) {
            String nome = applet.gerarNomeAleatorio(originais[i], "Mozilla");
            assertEquals(21, nome.length());
            assertTrue(nome, Character.isLetter(nome.charAt(0)));
            assertEquals(2, applet.obterAppletOriginal(nome));
        }
    }
}
