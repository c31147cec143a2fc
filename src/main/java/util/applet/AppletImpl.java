package util.applet;

import java.util.Random;

/**
 * implementacao de um gerador de nomes para applets
 */
public class AppletImpl extends Applet {

    /** nome original do applet*/
    private String[] nomeApplet;

    /** intervalo para evitar colisao de nomes entre varios componentes */
    private int[] moduloApplet;

    private int[] moduloAppletMac;

    private int[] moduloAppletGener;

    /** diretorio para localizacao dos applets*/
    private String codebase = "applets/";

    private Random rnd = new Random();

    /**
     * Configures one applet entry. The moduli 0, 1 and 2 must stay equal to moduloNrm, moduloMac
     * and moduloGener in AppletProcessor, which decodes names by them.
     */
    protected AppletImpl() {
        int qtdApplets = 0;

        qtdApplets = 1;

        if (qtdApplets > 0) {
            nomeApplet = new String[qtdApplets];
            moduloApplet = new int[qtdApplets];
            moduloAppletMac = new int[qtdApplets];
            moduloAppletGener = new int[qtdApplets];

            for (int i = 0; i < qtdApplets; i++) {
                nomeApplet[i] = "scopuscriptappletJ2EE";
                moduloApplet[i] = 0;
                moduloAppletMac[i] = 1;
                moduloAppletGener[i] = 2;
            }
        }
        System.out.println("util.applet.AppletImpl : " + qtdApplets + " applets configurados");
    }

    /** @see util.applet.Applet#gerarNomeAleatorio(String, String) */
    public String gerarNomeAleatorio(String nomeOriginal, String userAgent) throws NomeAppletInvalidoException {
        int indiceApplet = 0;

        for (indiceApplet = 0; indiceApplet < nomeApplet.length && !nomeApplet[indiceApplet].equals(nomeOriginal); indiceApplet++);

        // An unrecognised original falls back to entry 0, so that entry's name length and modulus
        // are used instead.
        if (indiceApplet >= nomeApplet.length) {
            indiceApplet = 0;
            nomeOriginal = nomeApplet[0];
            System.out.println("[Applet] nome original nao reconhecido");
        }

        // Names are always built with the generic modulus, so every generated name decodes to 2.
        int imodulo = moduloAppletGener[indiceApplet];
        // The generated name keeps the original's length, 21 characters here, the same length as
        // the names AppletProcessor swaps in the class files.
        int iMaxLen = nomeOriginal.length();
        StringBuffer nomeAleatorio = new StringBuffer(iMaxLen);
        int ikey, ichecksum = 0, irand;

        for (int iaux = 0; iaux < iMaxLen; iaux++) {
            irand = rnd.nextInt();

            if (irand < 0) {
                // ~ maps every negative int to 0..MAX_VALUE; negating the smallest would overflow
                irand = ~irand;
            }

            if (iaux == 0) {
                // 10 to 61 maps only to 'A'-'Z' or 'a'-'z', so the first character is never a
                // digit.
                ikey = irand % 52 + 10;
            }
            // primeira letra maiuscula e minuscula
            else if (iaux < iMaxLen - 1) {
                ikey = irand % 62;
            }
            // meio letras maiusculas e minusculas e digitos
            else {
                // Picks the last key so the key sum mod 62 equals imodulo. Example: imodulo 2, sum
                // 100: 100 % 62 = 38, (62 + 2 - 38) % 62 = 26, which is 'Q'; 126 % 62 = 2.
                ikey = (62 + imodulo - (ichecksum % 62)) % 62;
            }
            // ultima letra tem que ser o resto da divisao do checksum por um inteiro que definira o applet

            if (ikey <= 9) {
                nomeAleatorio.append((char) (48 + ikey));          // digito
            }
            if (ikey > 9 && ikey < 36) {
                nomeAleatorio.append((char) (65 + ikey - 10));     // letra maiuscula
            }
            if (ikey > 35) {
                nomeAleatorio.append((char) (97 + ikey - 36));   // letra minuscula
            }

            ichecksum += ikey;
        }

        return nomeAleatorio.toString();
    }

    /** @see util.applet.Applet#getCodeBase() */
    public String getCodeBase() {
        return codebase;
    }

    /** @see util.applet.Applet#obterAppletOriginal(java.lang.String) */
    protected int obterAppletOriginal(String nomeAleatorio) {
        // Sums the same character values as the generator and returns the sum mod 62, from 0 to
        // 61. Any other character returns -1, and an empty name yields 0.
        int ichecksum = 0, ichar;
        int ilen = nomeAleatorio.length();

        for (int iaux = 0; iaux < ilen; iaux++) {
            ichar = nomeAleatorio.charAt(iaux);

            if (ichar >= '0' && ichar <= '9') {
                ichecksum += ichar - '0';
            } else if (ichar >= 'A' && ichar <= 'Z') {
                ichecksum += ichar - 'A' + 10;
            } else if (ichar >= 'a' && ichar <= 'z') {
                ichecksum += ichar - 'a' + 36;
            } else {
                return -1;
            }
        }

        return ichecksum % 62;
    }
}
