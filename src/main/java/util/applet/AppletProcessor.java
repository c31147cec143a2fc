/*
 * Holds the bytecode of three applet variants (normal, Mac and generic) and their BeanInfo classes
 * in memory, and serves each under a requested name. The constructor behind getInstance loads the
 * bytes once from the classpath. recuperaApplet cuts off the .jar or .class suffix and maps the
 * name to a variant, either by matching a fixed original name or by the checksum from
 * Applet.obterAppletOriginal, then calls that variant's make method. Each make method rewrites the
 * stored name in the bytes through replaceAll and, for .jar, wraps the class and its BeanInfo in a
 * zip. All state is static and shared by every caller.
 */
package util.applet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * altera os applets e armazena-os em memoria
 *
 * dentro do bytecode do applet substitui todas as ocorrencias do nome original para um outro nome gerado pelo componente AppletImpl
 */
public class AppletProcessor {

    /**
     * Number of applet slots; every per-variant array below is sized by it, and the constructor
     * sets it to 1, so index 0 is the only slot.
     */
    private static int qtdApplets = 0;

    private static AppletProcessor instance = null;

    /**
     * Raw class-file bytes per slot, read in the constructor and not changed afterwards; the make
     * methods produce rewritten copies through replaceAll.
     */
    private static byte[][] appletNrm;
    private static byte[][] appletMac;
    private static byte[][] appletGener;
    private static byte[][] beanInfoNrm;
    private static byte[][] beanInfoMac;
    private static byte[][] beanInfoGener;

	/** nome normal */
    private static String[] appletNrmName;
    private static String[] beanInfoNrmName;
    /**
     * Checksum residue (mod 62) that selects this slot when a request carries a generated name;
     * Mac and generic keep their own arrays.
     */
    private static int[] moduloNrm;

    private static String[] appletMacName;
    private static String[] beanInfoMacName;
    private static int[] moduloMac;

    private static String[] appletGenerName;
    private static String[] beanInfoGenerName;
    private static int[] moduloGener;

    /**
     * Slot used when a request names an original class directly; -1 until the constructor sets it.
     */
    private static int indiceOriginalNormal = -1;
    private static int indiceOriginalMac = -1;
    private static int indiceOriginalGener = -1;

    /**
     * Set at the end of the constructor even when loading a resource failed; recuperaApplet
     * answers null until then.
     */
    private static boolean isInitialized = false;

    private AppletProcessor() {
        qtdApplets = 1;

        appletNrm = new byte[qtdApplets][];
        appletMac = new byte[qtdApplets][];
        appletGener = new byte[qtdApplets][];
        beanInfoNrm = new byte[qtdApplets][];
        beanInfoMac = new byte[qtdApplets][];
        beanInfoGener = new byte[qtdApplets][];
        appletNrmName = new String[qtdApplets];
        beanInfoNrmName = new String[qtdApplets];
        moduloNrm = new int[qtdApplets];
        appletMacName = new String[qtdApplets];
        beanInfoMacName = new String[qtdApplets];
        moduloMac = new int[qtdApplets];
        appletGenerName = new String[qtdApplets];
        beanInfoGenerName = new String[qtdApplets];
        moduloGener = new int[qtdApplets];

        for (int i = 0; i < qtdApplets; i++) {
            appletNrmName[i] = "scopuscriptappletJNrm";
            appletMacName[i] = "scopuscriptappletJMac";
            appletGenerName[i] = "scopuscriptappletJGen";
            beanInfoNrmName[i] = "scopuscriptappletJNrmBeanInfo";
            beanInfoMacName[i] = "scopuscriptappletJMacBeanInfo";
            beanInfoGenerName[i] = "scopuscriptappletJGenBeanInfo";

            // With the names assigned just above these tests always hold, so each index ends as
            // the last i, which is 0 for one slot.
            if (appletNrmName[i].equals("scopuscriptappletJNrm"))
                indiceOriginalNormal = i;
            if (appletMacName[i].equals("scopuscriptappletJMac"))
                indiceOriginalMac = i;
            if (appletGenerName[i].equals("scopuscriptappletJGen"))
                indiceOriginalGener = i;

            // Residues 0, 1 and 2 route a name to the normal, Mac and generic variant; AppletImpl
            // makes names whose checksum leaves 2, so those names reach the generic build.
            try {
                moduloNrm[i] = 0;
            } catch (Exception e) {
                moduloNrm[i] = -1;
            }

            try {
                moduloMac[i] = 1;
            } catch (Exception e) {
                moduloMac[i] = -1;
            }

            try {
                moduloGener[i] = 2;
            } catch (Exception e) {
                moduloGener[i] = -1;
            }

            // carrega o applet original do classpath para a memoria
            try {
                // getResourceAsStream gives null for a missing class, and the read below then
                // throws; the catch only logs it, so this array and the later arrays of the slot
                // stay null.
                InputStream reader = getClass().getClassLoader().getResourceAsStream(appletNrmName[i] + ".class");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b;

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                appletNrm[i] = baos.toByteArray();

                reader = getClass().getClassLoader().getResourceAsStream(appletMacName[i] + ".class");
                baos = new ByteArrayOutputStream();

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                appletMac[i] = baos.toByteArray();

                reader = getClass().getClassLoader().getResourceAsStream(appletGenerName[i] + ".class");
                baos = new ByteArrayOutputStream();

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                appletGener[i] = baos.toByteArray();

                reader = getClass().getClassLoader().getResourceAsStream(beanInfoNrmName[i] + ".class");
                baos = new ByteArrayOutputStream();

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                beanInfoNrm[i] = baos.toByteArray();

                reader = getClass().getClassLoader().getResourceAsStream(beanInfoMacName[i] + ".class");
                baos = new ByteArrayOutputStream();

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                beanInfoMac[i] = baos.toByteArray();

                reader = getClass().getClassLoader().getResourceAsStream(beanInfoGenerName[i] + ".class");
                baos = new ByteArrayOutputStream();

                while ((b = reader.read()) > -1) {
                    baos.write(b);
                }

                reader.close();
                beanInfoGener[i] = baos.toByteArray();

            } catch (Exception e) {
                System.out.println("[AppletProcessor] Erro obtendo bytecodes : " + e.getMessage());
                System.err.println("[AppletProcessor] Erro obtendo bytecodes : " + e.getMessage());
                e.printStackTrace();
            }
        }

        isInitialized = true;
    }

    /**
     * Does nothing; the loaded bytes stay in the static fields.
     */
    public final void destroy() {}

    /**
     * processa a requisicao do applet, substituindo o nome do applet original pelo gerado dentro do seu bytecode
     *
     * @param appletName
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public byte[] recuperaApplet(String appletName)
            throws UnsupportedEncodingException, IOException {
        boolean isJar = false;
        String appletCriptName = null;

        if (!isInitialized) {
            System.out.println("[AppletProcessor] applets nao inicializados");
            System.err.println("[AppletProcessor] applets nao inicializados");
            return null;
        }

        // A name ending in .jar loses four characters; any other name loses six, meant as .class,
        // so a name shorter than six characters makes substring throw.
        if (appletName.endsWith(".jar")) {
            isJar = true;
            appletCriptName = appletName.substring(0, appletName.length() - 4);
        } else {
            appletCriptName = appletName.substring(0, appletName.length() - 6);
        }

        int appletNrmInd = -1;
        int appletMacInd = -1;
        int appletGenerInd = -1;

        // The three original names pick their variant by index with no checksum check.
        if (appletCriptName.equals("scopuscriptappletJNrm")) {
            appletNrmInd = indiceOriginalNormal;
            appletMacInd = -1;
        } else if (appletCriptName.equals("scopuscriptappletJMac")) {
            appletNrmInd = -1;
            appletMacInd = indiceOriginalMac;
        } else if (appletCriptName.equals("scopuscriptappletJGen")) {
            appletNrmInd = -1;
            appletGenerInd = indiceOriginalGener;
        } else {
            // Any other name is mapped by its checksum: digits count 0-9, A-Z 10-35, a-z 36-61,
            // and the sum mod 62 is compared with each variant's module. For example, "02" sums to
            // 2 and picks the generic slot, while "A1" sums to 11 and matches none; a character
            // outside these ranges gives -1.
            Applet nomeApplet = Applet.getInstance();
            int moduloSolicitado = nomeApplet.obterAppletOriginal(appletCriptName);            

            if (moduloSolicitado == -1) {                
                return null;
            }

            for (int i = 0; i < qtdApplets; i++) {
                if (moduloNrm[i] == moduloSolicitado) {
                    appletNrmInd = i;
                    break;
                }
            }
            for (int i = 0; i < qtdApplets; i++) {
                if (moduloMac[i] == moduloSolicitado) {
                    appletMacInd = i;
                    break;
                }
            }
            for (int i = 0; i < qtdApplets; i++) {
                if (moduloGener[i] == moduloSolicitado) {
                    appletGenerInd = i;
                    break;
                }
            }
        }

        // No variant matched, so null goes back to the caller, which RecuperaApplet turns into a
        // 404.
        if ((appletNrmInd == -1) && (appletMacInd == -1) && (appletGenerInd == -1)) {
            return null;
        }

        // When more than one index is set, normal wins over Mac and Mac over generic.
        if (appletNrmInd != -1) {	// Utilizar OS normal
            return makeAppletNrm(appletCriptName, isJar, appletNrmInd);
        } else if (appletMacInd != -1) { // Utilizar OS Mac
            return makeAppletMac(appletCriptName, isJar, appletMacInd);
        } else {	// Utilizar OS Generico.
            return makeAppletGener(appletCriptName, isJar, appletGenerInd);
        }
    }

    /**
     * substitui o nome do applet no bytecode
     *
     * @param appletCriptName - nome gerado para ofuscação do applet utilizado na transferencia para o cliente
     * @param isJar - indica se eh organizado como um arquivo .jar ou class
     * @param appletMacInd - indice do applet a ser enviado                 
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    protected byte[] makeAppletMac(String appletCriptName, boolean isJar, int appletMacInd)
            throws UnsupportedEncodingException, IOException {
        // Each occurrence of the stored name in this class's bytes becomes the requested name;
        // since the stored name is also the start of the BeanInfo name, references to the BeanInfo
        // class become the new name plus BeanInfo, which matches the zip entry written below.
        byte[] changed = replaceAll(appletMacName[appletMacInd].getBytes(), appletCriptName.getBytes(), appletMac[appletMacInd]);

        // For a .jar the result is a zip holding just the rewritten class and its rewritten
        // BeanInfo, with no manifest; a .class request gets the class bytes alone.
        if (isJar) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(output);

            out.putNextEntry(new ZipEntry(appletCriptName + ".class"));
            out.write(changed, 0, changed.length);
            out.closeEntry();

            byte[] beanInfoChanged = replaceAll(beanInfoMacName[appletMacInd].getBytes(),
                    (appletCriptName + "BeanInfo").getBytes(), beanInfoMac[appletMacInd]);

            out.putNextEntry(new ZipEntry(appletCriptName + "BeanInfo.class"));
            out.write(beanInfoChanged, 0, beanInfoChanged.length);
            out.closeEntry();

            out.close();

            return output.toByteArray();
        } else
            return changed;
    }

    /**
     * substitui o nome do applet normal
     *      
     * @param appletCriptName - nome gerado para ofuscacao do applet utilizado na transferencia para o cliente
     * @param isJar - indica se eh organizado como um arquivo .jar ou class
     * @param appletNrmInd - indice do applet a ser enviado  
     * @throws IOException
     */
    protected byte[] makeAppletNrm(String appletCriptName, boolean isJar, int appletNrmInd)
            throws IOException {
        // Same steps as makeAppletMac, on the normal variant's bytes and names.
        byte[] changed = replaceAll(appletNrmName[appletNrmInd].getBytes(), appletCriptName.getBytes(), appletNrm[appletNrmInd]);

        if (isJar) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(output);

            out.putNextEntry(new ZipEntry(appletCriptName + ".class"));
            out.write(changed, 0, changed.length);
            out.closeEntry();

            byte[] beanInfoChanged = replaceAll(beanInfoNrmName[appletNrmInd].getBytes(), 
            		(appletCriptName + "BeanInfo").getBytes(), beanInfoNrm[appletNrmInd]);

            out.putNextEntry(new ZipEntry(appletCriptName + "BeanInfo.class"));
            out.write(beanInfoChanged, 0, beanInfoChanged.length);
            out.closeEntry();

            out.close();

            return output.toByteArray();
        } else
            return changed;
    }    
    
    /**
     * substitui o nome do applet generico
     *      
     * @param appletCriptName - nome gerado para ofuscacao do applet utilizado na transferencia para o cliente
     * @param isJar - indica se eh organizado como um arquivo .jar ou class
     * @param appletGenerInd - indice do applet a ser enviado  
     * @throws IOException
     */
    protected byte[] makeAppletGener(String appletCriptName, boolean isJar, int appletGenerInd)
            throws IOException {
        // Same steps as makeAppletMac, on the generic variant's bytes and names.
        byte[] changed = replaceAll(appletGenerName[appletGenerInd].getBytes(),
                appletCriptName.getBytes(), appletGener[appletGenerInd]);

        if (isJar) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(output);

            out.putNextEntry(new ZipEntry(appletCriptName + ".class"));
            out.write(changed, 0, changed.length);
            out.closeEntry();

            byte[] beanInfoChanged = replaceAll(beanInfoGenerName[appletGenerInd].getBytes(),
                    (appletCriptName + "BeanInfo").getBytes(), beanInfoGener[appletGenerInd]);

            out.putNextEntry(new ZipEntry(appletCriptName + "BeanInfo.class"));
            out.write(beanInfoChanged, 0, beanInfoChanged.length);
            out.closeEntry();

            out.close();

            return output.toByteArray();
        } else
            return changed;
    }

    /**
     * Returns a copy of Buffer with each non-overlapping occurrence of searchString, scanned left
     * to right, replaced by replaceString; Buffer itself is not changed. searchString must hold at
     * least one byte. Bytes are swapped with no regard to class-file structure, where each name
     * carries a length prefix, so a class stays valid only when both names have the same byte
     * count, as the 21-character names here do. Example: search "ab", replace "XYZ", buffer "cabd"
     * gives "cXYZd".
     */
    protected static byte[] replaceAll(byte[] searchString, byte[] replaceString, byte[] Buffer) {
        int lengthBuffer = Buffer.length;
        int lengthSearchString = searchString.length;

        ByteArrayOutputStream aux = new ByteArrayOutputStream(lengthBuffer);

        int iniIndex = 0;
        int i = iniIndex;
        int j;

        for (; i < lengthBuffer; i++) {
            // A byte equal to the first search byte flushes the pending unmatched bytes and marks
            // a possible match start.
            if (Buffer[i] == searchString[0]) {
                aux.write(Buffer, iniIndex, (i - iniIndex));
                iniIndex = i;

                // Compares the following bytes until one differs, the search string ends or the
                // buffer ends.
                for (j = 1, i++; (i < lengthBuffer) &&
                        (j < lengthSearchString) &&
                        (Buffer[i] == searchString[j]); i++, j++);

                if (j == lengthSearchString) {
                    try {
                        aux.write(replaceString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    iniIndex = i;
                    // The loop's i++ resumes right after the match.
                    i--;
                } else {
                    // A partial match: the search resumes one byte after its start.
                    i = iniIndex;
                }
            }
        }

        // Writes the tail after the last match; with i now equal to the buffer length, this also
        // covers bytes left pending by a partial match at the end.
        if (iniIndex < i) {
            aux.write(Buffer, iniIndex, (i - iniIndex));
        }

        return aux.toByteArray();
    }

    /**
     * The first call builds the instance and so reads every class file from the classpath; later
     * calls return that same instance.
     */
    public static AppletProcessor getInstance() {
        if (instance == null) {
            instance = new AppletProcessor();
        }
        return instance;
    }
}
