/*
 * STAND-IN: takes the place of the browser's applet plug-in, doing the host's part and no more.
 *
 *   AppletHost <codebase URL> <NAME.jar or NAME.class> [PARAM=VALUE ...] [TEXT ...]
 *
 * Loads class NAME from the codebase (so the bytes come from the server, RecuperaApplet), hands it
 * the page's parameters through an AppletStub and AppletContext, calls init() and start(), prints
 * the background colour and then, as the page's script would, calls cript(TEXT) for each TEXT and
 * prints the result. Run it under Xvfb (xvfb-run -a) with --limit-modules java.se (see README).
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

    private URL codeBase;
    private Hashtable parametros = new Hashtable();

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        host.codeBase = new URL(args[0]);
        final String nome = args[1].substring(0, args[1].lastIndexOf('.'));
        URL origem = args[1].endsWith(".jar") ? new URL(host.codeBase, args[1]) : host.codeBase;
        Vector textos = new Vector();
        for (int i = 2; i < args.length; i++) {
            int igual = args[i].indexOf('=');
            if (igual > 0) {
                host.parametros.put(args[i].substring(0, igual).toLowerCase(), args[i].substring(igual + 1));
            } else {
                textos.add(args[i]);
            }
        }

        // like the plug-in, the applet's own classes come from the codebase even when the local
        // class path holds classes of the same name
        ClassLoader loader = new URLClassLoader(new URL[] { origem }, AppletHost.class.getClassLoader()) {
            protected synchronized Class loadClass(String classe, boolean resolve) throws ClassNotFoundException {
                if (!classe.startsWith(nome)) {
                    return super.loadClass(classe, resolve);
                }
                Class c = findLoadedClass(classe);
                return c != null ? c : findClass(classe);
            }
        };
        Applet applet = (Applet) loader.loadClass(nome).newInstance();
        applet.setStub(host);
        applet.init();
        applet.start();
        System.out.println("background: " + applet.getBackground());
        for (Iterator it = textos.iterator(); it.hasNext();) {
            String texto = (String) it.next();
            Object cifrado = applet.getClass().getMethod("cript", new Class[] { String.class })
                    .invoke(applet, new Object[] { texto });
            System.out.println("cript(" + texto + "): " + cifrado);
        }
        applet.stop();
        applet.destroy();
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return (String) parametros.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
