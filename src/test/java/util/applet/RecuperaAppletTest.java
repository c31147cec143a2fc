/*
 * Calls the RecuperaApplet servlet directly, using proxy request and response objects, and
 * inspects the bytes it returns for a requested name. A random name from gerarNomeAleatorio gives
 * a two-entry jar whose classes load under that name as an Applet. A name whose checksum picks a
 * family gives that family's class file, renamed. An original name comes back byte for byte, and
 * an unknown one gets "Nao localizado". It also checks AppletProcessor.replaceAll on adjacent,
 * overlapping and truncated matches.
 */
package util.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class RecuperaAppletTest {

    /** GET /applets/<nome> through the servlet, as the container calls it */
    static byte[] get(String nome) throws Exception {
        final ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        // Only write(int) is overridden, so everything the servlet writes is collected in corpo
        // one byte at a time.
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { corpo.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        final String pathInfo = "/" + nome;
        // One handler serves both proxies. Every call other than these two gets null, and for a
        // primitive return type that throws NullPointerException, so the test fails if doGet calls
        // such a method.
        InvocationHandler h = new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if (m.getName().equals("getPathInfo")) return pathInfo;
                if (m.getName().equals("getOutputStream")) return out;
                return null;
            }
        };
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(RecuperaAppletTest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, h);
        HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(RecuperaAppletTest.class.getClassLoader(),
                new Class[] { HttpServletResponse.class }, h);
        new RecuperaApplet().doGet(req, resp);
        return corpo.toByteArray();
    }

    private static byte[] ler(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;) b.write(c);
        return b.toByteArray();
    }

    static byte[] original(String nome) throws Exception {
        return ler(RecuperaAppletTest.class.getClassLoader().getResourceAsStream(nome + ".class"));
    }

    /** the served class holds only the requested name; put back, it gives the family's class */
    private static void assertFamilia(String familia, String nome) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so String.replace works on raw class
        // bytes without loss.
        String servido = new String(get(nome + ".class"), "ISO-8859-1");
        assertFalse(servido.contains(familia));
        // Equality holds only if the served name has the family name's length, 21 characters,
        // because replace does not change the length bytes of the class file's string constants.
        assertEquals(new String(original(familia), "ISO-8859-1"), servido.replace(nome, familia));
    }

    @Test
    public void nomeAleatorioComoJarCarregaComoApplet() throws Exception {
        final String nome = Applet.getInstance().gerarNomeAleatorio("scopuscriptappletJ2EE", "Mozilla");
        final Map entradas = new HashMap();
        // Each jar entry is kept by name, with its bytes read to the end of that entry.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(get(nome + ".jar")));
        for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
            entradas.put(e.getName(), ler(zip));
        }
        assertEquals(2, entradas.size());
        assertTrue(entradas.containsKey(nome + "BeanInfo.class"));

        // The parent loader is tried first; random names are not on the class path, so they fall
        // through to findClass and are defined from the jar entries only.
        ClassLoader loader = new ClassLoader(RecuperaAppletTest.class.getClassLoader()) {
            protected Class findClass(String n) throws ClassNotFoundException {
                byte[] b = (byte[]) entradas.get(n + ".class");
                if (b == null) throw new ClassNotFoundException(n);
                return defineClass(n, b, 0, b.length);
            }
        };
        Class applet = loader.loadClass(nome);
        assertEquals(nome, applet.getName());
        // The loaded class must be an Applet under its random name, as a browser would load it
        // from the jar.
        assertTrue(java.applet.Applet.class.isAssignableFrom(applet));
        assertEquals(nome + "BeanInfo", loader.loadClass(nome + "BeanInfo").getName());
        assertFamilia("scopuscriptappletJGen", nome);
    }

    @Test
    public void nomeOriginalServidoComoEsta() throws Exception {
        assertEquals(new String(original("scopuscriptappletJMac"), "ISO-8859-1"),
                new String(get("scopuscriptappletJMac.class"), "ISO-8859-1"));
    }

    @Test
    public void checksumEscolheAFamilia() throws Exception {
        assertFamilia("scopuscriptappletJNrm", "A0000000000000000000q"); // 10 + 52 = 62: 0
        assertFamilia("scopuscriptappletJMac", "B0000000000000000000q"); // 11 + 52 = 63: 1
    }

    private static String troca(String busca, String novo, String buffer) {
        // getBytes uses the default charset; these strings are ASCII, so each char is one byte.
        return new String(AppletProcessor.replaceAll(busca.getBytes(), novo.getBytes(), buffer.getBytes()));
    }

    @Test
    public void replaceAllTrocaCadaOcorrencia() {
        assertEquals("aXY", troca("b", "XY", "ab"));   // match at the end
        assertEquals("XYXY", troca("b", "XY", "bb"));  // adjacent matches
        assertEquals("aXY", troca("ab", "XY", "aab")); // a partial match, then a match inside it
        assertEquals("a", troca("ab", "XY", "a"));     // a partial match cut off at the end
    }

    @Test
    public void nomeNaoLocalizado() throws Exception {
        // An unknown name gets a plain-text body instead of class bytes; the proxy response
        // ignores any status the servlet sets.
        assertEquals("Nao localizado", new String(get("scopus-x.class")));
        assertEquals("Nao localizado", new String(get("A00005.jar"))); // 15: no family
    }
}
