/*
 * Drives the three applet classes as a page would. iniciar feeds name/value parameters through an
 * AppletStub and calls init. start captures what start() prints to System.out, where the JSObject
 * bridge writes its page calls. decifrar checks each cript result with Criptografia's decryption.
 * Each test checks the background colour, whether start calls the page, and that cript round-trips
 * accented text and keeps an empty string empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import util.criptografia.Criptografia;

/** The applets as the page runs them: parameters, init, start and cript, read by the server. */
public class AppletsTest {

    private static Applet iniciar(Applet applet, String[] parametros) {
        final Map valores = new HashMap();
        // parametros alternates name and value; an odd length throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < parametros.length; i += 2) {
            valores.put(parametros[i], parametros[i + 1]);
        }
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            // An absent name gives null, as an applet sees for a parameter the page does not set.
            public String getParameter(String nome) { return (String) valores.get(nome); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        // init runs after setStub, so getParameter already answers from valores.
        applet.init();
        return applet;
    }

    /** what start() hands the page, printed by the JavaScript bridge */
    private static String start(Applet applet) {
        PrintStream out = System.out;
        ByteArrayOutputStream pagina = new ByteArrayOutputStream();
        // Autoflush makes every println reach pagina before toString reads it.
        System.setOut(new PrintStream(pagina, true));
        try {
            applet.start();
        } finally {
            // Restored in finally so that a failing start does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        return pagina.toString();
    }

    private static String decifrar(String cifrado) throws Exception {
        return Criptografia.getInstance().decriptografar(cifrado);
    }

    @Test
    public void normal() throws Exception {
        scopuscriptappletJNrm applet = (scopuscriptappletJNrm) iniciar(new scopuscriptappletJNrm(),
                new String[] { "R", "10", "G", "20", "B", "30" });
        assertEquals(new Color(10, 20, 30), applet.getBackground());
        assertTrue(start(applet).contains("javascript:Started()"));
        assertEquals("ação nº 7", decifrar(applet.cript("ação nº 7")));
        assertEquals("", applet.cript(""));
    }

    @Test
    public void mac() throws Exception {
        scopuscriptappletJMac applet = (scopuscriptappletJMac) iniciar(new scopuscriptappletJMac(), new String[0]);
        // With no parameters the background is the applet's default colour, and this start makes
        // no page call at all.
        assertEquals(new Color(255, 255, 206), applet.getBackground());
        assertFalse(start(applet).contains("javascript:"));
        assertEquals("José 2 ç", decifrar(applet.cript("José 2 ç")));
        assertEquals("", applet.cript(""));
    }

    @Test
    public void genericoCifraOFormularioParaRetor() throws Exception {
        scopuscriptappletJGen applet = (scopuscriptappletJGen) iniciar(new scopuscriptappletJGen(), new String[] {
                "formName", "f", "crname0", "a", "crvalue0", "b", "crname1", "c", "crvalue1", "d" });
        String pagina = start(applet);
        assertTrue(pagina.contains("javascript:Started()"));
        // 18 is the length of javascript:Retor(' so inicio lands on the first character of the
        // argument.
        int inicio = pagina.indexOf("javascript:Retor('") + 18;
        // The argument holds name=cipher pairs joined by ';', one for each crnameN/crvalueN pair;
        // split drops a trailing empty element, so a final ';' still gives 2.
        String[] pares = pagina.substring(inicio, pagina.indexOf("')", inicio)).split(";");
        assertEquals(2, pares.length);
        assertTrue(pares[0].startsWith("a="));
        // Only the value is ciphered; substring(2) strips the one-letter name and '='.
        assertEquals("b", decifrar(pares[0].substring(2)));
        assertTrue(pares[1].startsWith("c="));
        assertEquals("d", decifrar(pares[1].substring(2)));
        assertEquals("é", decifrar(applet.cript("é")));
        assertEquals("", applet.cript(""));
    }
}
