/*
 * Encrypts form values handed to a Java applet through its parameters and passes the results back
 * to the page's JavaScript. init builds a key-holding instance from the built-in RSA modulus and
 * exponent, and start then reads each crname/crvalue parameter pair and encrypts each value with
 * cript. cript pads the value, raises it to the exponent modulo the modulus and Base64-encodes the
 * result. One class plays three roles: the applet itself, the key holder whose fields N, E and rd
 * drive the encryption, and an arbitrary-size number stored as 32-bit words in d with top, max and
 * neg. The page script is called twice: Started when start begins, and Retor with the joined
 * result.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.net.URL;

import netscape.javascript.JSObject;

/**
 * The no-argument constructor makes the applet, the four-argument one makes the key holder, and
 * the int one makes an empty big number; all arithmetic runs on instances made by the last two.
 */
public class scopuscriptappletJGen extends Applet {
    
    public int Existe = 555;
    String strId = "Versao: IBJ2EE Teste";

    // RSA public modulus (128 bytes, big-endian) of the server's key
    short[] pk = {
        149, 244, 140, 154, 26, 227, 225, 208, 39, 182, 93, 202, 20, 150, 223, 79,
        203, 1, 99, 77, 90, 77, 81, 104, 28, 77, 242, 251, 32, 131, 78, 253,
        111, 242, 229, 177, 95, 225, 214, 218, 104, 5, 24, 230, 26, 163, 136, 205,
        172, 66, 120, 214, 210, 204, 228, 22, 175, 160, 161, 38, 148, 246, 176, 135,
        182, 60, 204, 142, 165, 216, 93, 163, 61, 220, 92, 161, 137, 159, 86, 212,
        142, 217, 135, 84, 153, 38, 227, 121, 148, 166, 159, 240, 253, 245, 237, 7,
        95, 115, 62, 9, 63, 21, 229, 37, 29, 116, 69, 40, 0, 195, 209, 121,
        87, 29, 230, 174, 168, 197, 112, 79, 254, 13, 190, 10, 252, 7, 50, 85
    };
    /**
     * Big-endian exponent bytes; init passes 3 as their count, and bin2bn reads exactly that many
     * entries.
     */
    short[] exp = {1,0,1};
    
	/**
	 * Key holder built in init; it is assigned only when that construction succeeds, and cript and
	 * mouseMove use it.
	 */
	scopuscriptappletJGen cipher;
	/**
	 * Milliseconds at init; cript reseeds the random source with the time elapsed since then.
	 */
	private long lInic;

    /**
     * Standard Base64 alphabet: a 6-bit value v selects the character at index v.
     */
    String strBase64 = 
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
    /**
     * Builds the cipher before anything else. If that throws, it shows a status message and
     * returns before any background colour is set.
     */
    public void init () {
        java.util.Date dtNow = new java.util.Date();
		lInic = dtNow.getTime();
        
System.out.println("Passou pelo init");
        
        // initialize cipher with key
        String strR;
        String strG;
        String strB;
        try {
            // 128 and 3 are the entry counts of pk and exp, because bin2bn converts exactly that
            // many entries.
            cipher = 
                new scopuscriptappletJGen (pk,128,exp,3);
        }
        catch (Exception ex) {
	        showStatus("Erro no processamento de dados.");
            return;
        }

		strR = getParameter("R");
        strG = getParameter("G");
		strB = getParameter("B");
		// The colour is used only when all three of R, G and B are given. A non-numeric value
		// makes parseInt throw, and a value outside 0..255 makes the Color constructor throw;
		// neither is caught here, so either exception leaves init.
		if (strR != null && strG != null && strB != null) {
			int Vermelho = Integer.parseInt(strR);
			int Verde = Integer.parseInt(strG);
			int Azul = Integer.parseInt(strB);
        	setBackground(new Color(Vermelho, Verde, Azul));
		}
		else {
        	// Fixed default colour used when any of the three parameters is absent.
        	setBackground(new Color(255,255,206));
		}
    }

    /**
     * Tells the page the applet has started, then, only when a formName parameter exists, encrypts
     * the parameter values and hands the joined result to the page.
     */
    public void start () {

        // Room for at most 50 pairs; pair k comes from the parameters crname<k> and crvalue<k>.
        String[][] criptData = new String[50][2];
		String nameAux = new String();
        String parAux = "";
		int criptDataNum = 0;
        String formName;
System.out.println("Entrou");

        try {
            // Calls the page function through JSObject first; if that throws, the fallback asks
            // the browser to open a javascript: URL that makes the same call.
            JSObject win = JSObject.getWindow(this);
            win.call("Started",null);
        }
        catch (Exception jsEx) {
            try {
                getAppletContext().showDocument(
                    new URL("javascript:Started()"));
                }
            catch (Exception ex) {
                String TDepura = new String("err: " + ex.toString());
System.out.println(TDepura);
            }
        }

		try {
            formName = getParameter("formName");
            // Only the presence of formName matters; its value is never read.
            if (formName != null) {
				// captura e codifica
				// montando string resposta
				for (criptDataNum = 0; criptDataNum<criptData.length; criptDataNum++) {
					nameAux = "crname" + criptDataNum;
					criptData[criptDataNum][0] = getParameter(nameAux);
					nameAux = "crvalue" + criptDataNum;
					criptData[criptDataNum][1] = getParameter(nameAux);
					// Stops at the first index where either the name or the value is missing, so
					// criptDataNum ends as the count of complete pairs. For example, with crname0,
					// crvalue0 and crname1 present but crvalue1 absent, the count is 1.
					if (criptData[criptDataNum][0] == null ||
							criptData[criptDataNum][1] == null)
						break;
					// The value is replaced by what cript returns: Base64 ciphertext, an empty
					// string for empty input or unusable characters, or an "err: " text when
					// encryption throws.
					criptData[criptDataNum][1] = cript(criptData[criptDataNum][1]);
				}

				// Cria a string de retorno
				parAux = "";
				for (int i=0; i<criptDataNum; i++) {
					// Each pair becomes name=value; in order. For example, two pairs give
					// "a=X;b=Y;". Base64 padding can also put '=' inside a value, and a 128-byte
					// ciphertext ends with one '='.
					parAux += criptData[i][0] + "=" + criptData[i][1] + ";";
				}

                try {
                    String[] parAuxs = new String[1];
                    parAuxs[0] = parAux;
                    JSObject win = JSObject.getWindow(this);
                    // The whole result goes to Retor as its single argument.
                    win.call("Retor",parAuxs);
                }
                catch (Exception jsEx) {
                    try {
                        String javascriptCommand;
            	        // The fallback writes the result into the script text as one single-quoted
            	        // argument.
            	        javascriptCommand = "javascript:Retor('" + parAux + "')";
                        getAppletContext().showDocument(new URL(javascriptCommand));
                    }
                    catch (Exception ex) {
                        String TDepura = new String("err: " + ex.toString());
    System.out.println(TDepura);
                    }
                }
            }
        }
        catch (Exception ex) {
// Any other exception while collecting or encrypting is only printed.
System.out.println(ex.getMessage());
        }
    }
    
    /**
     * Used for the applet instance. Its own big-number fields stay null, and the work is done
     * through cipher.
     */
    public scopuscriptappletJGen () {
    }

    /**
     * Every mouse move feeds x + y into the cipher's random source. The true return value marks
     * the event as handled in the AWT 1.0 event model.
     */
    public boolean mouseMove(Event evt, int x, int y) {
		cipher.KeyPb_Randomize(x + y);
		return true;
	}

    /**
     * Packs each group of 3 input bytes into four 6-bit alphabet indices, using only the low 8
     * bits of each short. A final group of 1 byte gives 2 characters plus "==", and a group of 2
     * gives 3 characters plus "=". Example: bytes 0x4D, 0x61 give index 0x4D>>2 = 19 ('T'), then
     * (1<<4) + 6 = 22 ('W'), then (1<<2) = 4 ('E'), then "=", so the output is "TWE=".
     */
    private String Base64Encode (short[] siIn, int iLen) {
        int iConta;                 // conta no buffer de entrada
        int iByteIn;                // qtdtade de bytes lidos
        short[] siAux = new short[3];
        String strSaida = "";

        // iConta advances by the number of bytes actually copied, which is 3 for every group
        // except possibly the last.
        for (iConta=0; iConta < iLen; iConta += iByteIn) {
            // copia 3 bytes
            for (iByteIn=0; iByteIn < 3 && (iConta+iByteIn) < iLen; iByteIn++) {
                siAux[iByteIn] = siIn[iConta+iByteIn];
            }
            // iByteIn is between 1 and 3 here, because the outer loop runs only while bytes
            // remain.
            switch (iByteIn) {
            // at the data end?
            case 1 : 
                strSaida += strBase64.charAt((siAux[0] >> 2) & 0x3F);
                strSaida += strBase64.charAt((siAux[0] & 0x03) << 4);
                strSaida += "==";
                break;
            case 2 :
                strSaida += strBase64.charAt((siAux[0] >> 2) & 0x3F);
                strSaida += strBase64.charAt(((siAux[0] & 0x03) << 4) +
                    ((siAux[1] & 0xF0) >> 4));
                strSaida += strBase64.charAt((siAux[1] & 0x0F) << 2);
                strSaida += "=";
                break;
            case 3 :
                strSaida += strBase64.charAt((siAux[0] >> 2) & 0x3F);
                strSaida += strBase64.charAt(((siAux[0] & 0x03) << 4) +
                    ((siAux[1] & 0xF0) >> 4));
                strSaida += strBase64.charAt(((siAux[1] & 0x0F) << 2) +
                    ((siAux[2] & 0xC0) >> 6));
                strSaida += strBase64.charAt(siAux[2] & 0x3F);
                break;
            default :
                break;
            }
        }

        return (strSaida);
    }
    
	/**
	 * Copies each character of Tudo into b as one byte and adds a zero terminator. It returns
	 * false if any character is above 255 or if b cannot hold the text plus the terminator; the
	 * array-bounds exception from an overflow is caught. With cript's 64-entry buffer, at most 63
	 * characters fit.
	 */
	private boolean processaBloco (String Tudo, short[] b) {
        int Contador;  // variavel de usada na copia para o variavel de saída
        try {
            for (Contador=0; Contador<Tudo.length(); Contador++) {
                // one byte per character, as the server reads it (ISO-8859-1)
                if (Tudo.charAt(Contador) > 255)
                    return false;
                b[Contador] = (short) Tudo.charAt(Contador);
            }
            // Terminator at index length(); cript counts it by passing length()+1 as the data
            // size.
            b[Contador] = (short) 0;
    
        }
        catch (Exception e) {
            return false;
        }
		return true;
	}

    /**
     * Returns Base64 ciphertext for non-empty input and an empty string for null or empty input.
     * It also returns an empty string, after showing a status message, when the text does not fit
     * processaBloco. When encryption throws, it returns an "err: " description instead of
     * ciphertext.
     */
    public String cript (String strIn) {
        short d[] = new short[64];
        short[] saida = new short[128];
		java.util.Date dtNow = new java.util.Date();
		// Reseeds before every value with the milliseconds elapsed since init, which adds to the
		// seed already in use.
		cipher.KeyPb_Randomize(dtNow.getTime() - lInic);

        try {
            if (strIn != null && strIn.compareTo("") != 0) {
                if (!processaBloco(strIn,d)) {
            		showStatus("Erro nos dados.");
                    return "";
                }
	
				int ires;
				// The size includes the terminator. The result is the number of ciphertext bytes
				// written into saida, or -1 when the data is too long for the key, or 0 when the
				// exponentiation fails.
				ires = cipher.KeyPb_Enc(d, saida, strIn.length()+1);
				// A non-positive result becomes an exception so that the catch below reports it.
				if (ires <= 0)
					throw new Exception("KeyPb_Enc: " + ires);

				String strResp = Base64Encode (saida,ires);
                return (strResp);
            }
            else {
                return "";
            }
        }
        catch (Exception ex) {
            String TDepura = new String("err: " + ex.toString());
	        showStatus("Erro no processamento de dados.");
            return TDepura;
        }
    }

    /**
     * Draws nothing, so only the background colour shows.
     */
    public void paint (Graphics g) {
    }

    /**
     * Makes the key holder: a SecureRandom for padding, with the modulus N and exponent E
     * converted from big-endian byte arrays of the given lengths.
     */
    public scopuscriptappletJGen (short[] modBytes, int modLen, 
        short[] expBytes, int expLen) {
        rd = new java.security.SecureRandom();
        // draw once so the generator seeds itself; later setSeed calls add to that seed
        rd.nextBytes(new byte[1]);
        // The int constructor gives an empty number with default storage, which bin2bn then fills.
        N = new scopuscriptappletJGen(0);
        N.BigNumber_bin2bn (modBytes,modLen);
    
        E = new scopuscriptappletJGen(0);
        E.BigNumber_bin2bn (expBytes,expLen);
    } 

    /**
     * Builds a PKCS#1 type-2 block as long as the modulus and turns it into a number f. It
     * computes f^E mod N into ret and writes the result big-endian into out, left-padded with
     * zeros. It returns the modulus length in bytes, -1 when the data is too long, or 0 when
     * ModExp fails. Example: a 128-byte modulus with ni = 10 gets 128-3-10 = 115 random bytes,
     * giving 2 + 115 + 1 + 10 = 128 bytes.
     */
    public int KeyPb_Enc (short[] in, short[] out, int ni) {
        int j,i;
        short[] buf;
        int p;
        scopuscriptappletJGen f,ret;
		int num = 0;

        f= new scopuscriptappletJGen(0);
        ret= new scopuscriptappletJGen(0);

        num=N.BigNumber_numbytes();
        // The padding count num-3-ni must be at least 8, so ni may be at most num-11; for a
        // 128-byte modulus that is 117 bytes.
        if (ni > num-11) {
            return -1;
        }
        // PKCS#1 block type 2: 00 02 <non-zero random padding> 00 <data>
        buf = new short[num];
        p=0;
		buf[p++]=0;
		buf[p++]=2;
		j=num-3-ni;
		for (i=0; i<j; i++) {
            int aux;
            // A byte is redrawn until its low 8 bits are non-zero, because a zero byte marks the
            // end of the padding.
            do {
                aux = rd.nextInt();
            } while ((aux & 0xFF) == 0);
			// Negating keeps a non-zero low byte non-zero (the low byte b becomes 256-b), so after
			// the mask each padding byte is in 1..255.
			if (aux < 0) {
				aux *= -1;
			}
			aux &= 0xFF;
			buf[p] = (short) aux;
			p++;
		}
		// Zero separator, then the data bytes placed right after it with p held fixed.
		buf[p++]=0;
		for (i=0; i<ni; i++) {
			buf[p+i]=in[i];
		}

        // The block starts with a zero byte while N's top byte is non-zero by the definition of
        // numbytes, so f is always below N.
        f.BigNumber_bin2bn(buf,num);
        if (ret.BigNumber_ModExp(f,E,N) == 0) {
            return (0);
        }
		ret.BigNumber_numbytes();
        // i is the number of significant ciphertext bytes, which can be fewer than num when the
        // result has leading zero bytes.
        i = ret.BigNumber_bn2bin (out);
		// Moves the i bytes to the end of a 128-entry buffer. For example, i = 126 shifts by 2, so
		// out[127] takes out[125] and so on down to out[2] taking out[0]. The loop below then
		// clears the first num - i entries.
		if (i < 128) {
			int a;
			int deslocamento = 128 - i;
			for (a=127; a>=deslocamento; a--)
				out[a] = out[a-deslocamento];
		}
		for (int k=0; k<num-i; k++)
			out[k] = 0;
        return (num);
    }

	
    /**
     * On the SecureRandom made by the four-argument constructor, setSeed adds this value to the
     * existing seed rather than replacing it.
     */
    public void KeyPb_Randomize (long seed) {
		rd.setSeed(seed);
    }

    /**
     * Lowercase hex of the first ni values with at least two digits each; for example, {10, 255}
     * gives "0aff".
     */
    public String KeyPb_String (short[] in,int ni) {
        String res = new String();
	    int c;
		res = "";
		for (int i=0; i<ni; i++) {
			c = in[i];
			if (c < 16)
				res += "0";
			res += Integer.toString(c,16);
		}
		return res;
    }

    /**
     * An empty number: value zero, positive, top 0, with 38 words of storage and max set to 37.
     * The argument only selects this constructor.
     */
    public scopuscriptappletJGen (int idummy) {
        d = new long[38];
        top = 0;
        max = 37;
        neg = 0;
    }

    /**
     * Words are 32 bits held in longs. The masks select the whole word, its low half, its high
     * half, bits 15..31 and the top bit.
     */
    public static final int BN_BITS2 = 32;
    public static final int BN_BITS4 = 16;
    public static final long BN_MASK2	= 0xffffffffL;
    public static final long BN_MASK2l = 0xffffL;
    public static final long BN_MASK2h = 0xffff0000L;
    public static final long BN_MASK2h1 = 0xffff8000L;
    public static final long BN_TBIT = 0x80000000L;
	public static final int BN_BYTES = 4;

    /**
     * Word 0 is the least significant, and each entry holds a value in 0..2^32-1.
     */
    public long d[];	/* Pointer to an array of 'BN_BITS2' bit chunks. */
    public int top;	/* Index of last used d +1. */
    /* The next are internal book keeping for BigNumber_Expand. */
    public int max; /* Size of the d array. */
    public int neg; /* one if the number if negative */

    /**
     * Bit length of a value below 256, for example 5 gives 3; 0 gives 0 and 1 gives 1.
     */
    public int BigNumber_numbits_wordaux (long l) {
        if (l > 127) return (8);
        if (l > 63) return (7);
        if (l > 31) return (6);
        if (l > 15) return (5);
        if (l > 7) return (4);
        if (l > 3) return (3);
        if (l > 1) return (2);
        return ((int)l);
    }

    /**
     * Picks the byte holding the highest set bit and adds its offset. Example: 0x12345 has bits
     * above 0xffff but none above 0xffffff, so the result is wordaux(1) + 16 = 17.
     */
    public int BigNumber_numbits_word (long l) {
        if ((l & ~BN_MASK2l) != 0) {
            if ((l & ~0xffffffL) != 0) {
                return BigNumber_numbits_wordaux(l >> 24) + 24;
            }
            return BigNumber_numbits_wordaux (l >> BN_BITS4) + BN_BITS4;
        }
        else {
            if ((l & 0xff00L) != 0) {
                return BigNumber_numbits_wordaux(l >> 8) + 8;
            }
            return BigNumber_numbits_wordaux(l);
        }
    }
    
    /**
     * Computes (top-1)*32 plus the bit length of the top word. It gives 0 when top is 0, and also
     * when the top word is zero, which is why numbers are kept trimmed by FixTop.
     */
    public int BigNumber_numbits () {
        int ret;
        long l;

        if (top == 0) return (0);
        l = d[top-1];
        ret = (top - 1)*BN_BITS2;
        if (l == 0) {
            return 0;
        }
        ret += BigNumber_numbits_word (l);
        return (ret);
    }

    /**
     * Rounds up to whole bytes: 1017 through 1024 bits all give 128.
     */
    public int BigNumber_numbytes () {
        return ((BigNumber_numbits()+7)/8);
    }
    
    /**
     * Sizes the storage at twice the word count needed, plus one entry, and loops until max covers
     * the bits. Example: from max 37, 2048 bits gives n = 64*2 = 128, so d gets 129 entries and
     * max becomes 128.
     */
    public void BigNumber_Expand2 (int bits) {
		int n;
        
        while (bits > max*BN_BITS2) {
			n = ((bits+BN_BITS2-1)/BN_BITS2)*2;
			d = new long[n + 1];
			for (int i=max; i<n+1-max; i++)
				d[i] = 0;
	        max = n;
        }
    }

    /**
     * Zeroes words 0..max-1 and sets the value to positive zero.
     */
    public void BigNumber_Clear () {
        for (int i=0; i<max; i++) {
            d[i] = 0;
        }
        top = 0;
        neg = 0;
    }

    /**
     * Grows only when the whole-word count bits/32 exceeds max; with max 37, a request for 1184
     * bits (37 words) does not grow.
     */
    public void BigNumber_Expand (int bits) {
        if (((bits)/(BN_BITS2)) > (max)) {
            BigNumber_Expand2(bits);
        }
    }
    
    /**
     * Takes f's words, top and sign.
     */
    public void BigNumber_Copy (scopuscriptappletJGen f) {
        BigNumber_Expand (f.top * BN_BITS2);
        int i=0;
        for (i=0; i<f.top; i++) {
            d[i] = f.d[i];
        }
        for (i=f.top; i<max-f.top; i++) {
            d[i] = 0;
        }

        top = f.top;
        neg = f.neg;
    }

    /**
     * Sets this to f with its lowest off words dropped, which is f divided by 2^(32*off); the sign
     * is not touched. Example: f.top = 5 and off = 3 give d[0] = f.d[3], d[1] = f.d[4] and top =
     * 2. Div uses this to view the high part of the dividend as a window.
     */
    public void BigNumber_CopyOffSet (scopuscriptappletJGen f, int off) {
        BigNumber_Expand (f.max * BN_BITS2);
        int i;
        for (i=off; i<f.top; i++) {
            d[i-off] = f.d[i];
        }
		top = i-off;
        for (i=f.top; i<max-top; i++) {
            d[i] = 0;
        }
    }

    /**
     * The reverse of CopyOffSet: writes f's words back into this from word off upward, stopping
     * once the target index passes top. Div uses it to store each window's new partial remainder.
     */
    public void BigNumber_AtualizaOffSet (scopuscriptappletJGen f, int off) {
	   	for (int i=0; i<f.top; i++) {
            if (top < i+off)
                break;
			d[i+off] = f.d[i];
	   	}
    }

    /**
     * Makes this the single positive word w, with every other word cleared; top becomes 1, or 0
     * when w is zero.
     */
    public void BigNumber_SetWord (long w) {
		BigNumber_Expand (BN_BITS2);
		neg = 0;
		top = 0;
		for (int i=0; i<max; i++)
			d[i] = 0;
        d[0] = w;
        if (d[0] != 0)
            top = 1;
    }

    /**
     * Drops leading zero words so that top is one past the highest non-zero word; numbits, Cmp and
     * IsZero depend on this.
     */
    public void BigNumber_FixTop () {
        int i = top-1;
        while (top > 0 && (d[i--] == 0)) {
            top--;
        }
    }

    /**
     * Sets this to a*2. The top bit of each word carries into the next word, and a final carry
     * adds a new word. It works in place when this is a, because each word is read before its slot
     * is written.
     */
    void BigNumber_lshift1 (scopuscriptappletJGen a) {
        long l;

        if (this != a) {
            neg=a.neg;
            BigNumber_Expand ((a.top+1) * BN_BITS2);
            top = a.top;
        }
        else {
            BigNumber_Expand ((a.top+1) * BN_BITS2);
        }
        int ap = 0, rp = 0;
		long i = 0, c = 0;

        for (i=0; i<a.top; i++) {
            l = a.d[ap++];
            d[rp++] = ((l<<1)|c) & BN_MASK2;
            if ((l & BN_TBIT) != 0) {
                c=1;
            }
            else {
                c=0;
            }
        }
        if (c != 0) {
            d[rp] = 1;
            top++;
        }
    }

    /**
     * Sets this to a shifted left by n bits: nw whole words plus lb bits, with the rb top bits of
     * each word spilling into the word above. Example: n = 40 gives nw = 1, lb = 8 and rb = 24.
     */
    public void BigNumber_lshift (scopuscriptappletJGen a, int n) {
        long l;
        int i;
        int nw,lb,rb;

        neg = a.neg;
        BigNumber_Expand (a.top * BN_BITS2 + n);
        nw = n/BN_BITS2;
        lb = n%BN_BITS2;
        rb = BN_BITS2 - lb;
        // Cleared first because the loop below only ORs into this top slot.
        d[a.top + nw] = 0;
        if (lb == 0) {
            for (i=a.top-1; i>=0; i--) {
                d[nw+i] = a.d[i];
            }
        }
        else {
            // Goes from high to low, so each slot is assigned its low part before the next
            // iteration ORs in the spill from the word below.
            for (i=a.top-1; i>=0; i--) {
                l = a.d[i];
                d[nw+i+1] |= l >>> rb;
                d[nw+i] = (l << lb) & BN_MASK2;
            }
        }

        for (i=0; i<nw; i++) {
            d[i] = 0;
        }
        // Reserves one word for the spill, and FixTop removes it when it stays zero.
        top=a.top + nw + 1;
        BigNumber_FixTop ();
    }

    /**
     * Sets this to a shifted right by n bits: each output word combines the current word shifted
     * down by rb with the next word's low rb bits moved up by lb. Shifts of more than a.top words
     * give zero.
     */
    public void BigNumber_rshift (scopuscriptappletJGen a, int n) {
        int i,j;
        long l;
        int nw,lb,rb;
        nw = n/BN_BITS2;
        rb = n%BN_BITS2;
        lb = BN_BITS2 - rb;
        neg = a.neg;

        if (nw > a.top) {
            BigNumber_SetWord(0);
            return;
        }

        BigNumber_Expand ((a.top - nw + 1) * BN_BITS2);
    
        j=(a.top - nw);
        top = j;
        int f = nw;
        int t = 0;
        if (rb == 0) {
            for (i=j+1; i>0; i--) {
                d[t++] = a.d[f++];
            }
            d[t]=0;
        }
        else {
            l = a.d[f++];
            for (i=0; i<j; i++) {
                d[t] = (l >>> rb) & BN_MASK2;
                l = a.d[f++];
                d[t++] |= (l << lb) & BN_MASK2;
            }
            d[t]=0;
        }
        BigNumber_FixTop ();
    }

    // res: [0] low 16-bit half in, low word out; [1] high 16-bit half in, high word out
    public void BigNumber_mul64(long[] res,long bl, long bh) {
        long m;
        long m1;
        long lt;
        long ht;

        lt = res[0];
        ht = res[1];

        m = (bh * lt) & BN_MASK2;
        lt = (bl * lt) & BN_MASK2;
        m1 = (bl * ht) & BN_MASK2;
        ht = (bh * ht) & BN_MASK2;

        m = (m+m1) & BN_MASK2;
    
        if (((m) & BN_MASK2) < (m1))
            ht = (ht + BN_MASK2l + 1) & BN_MASK2;
        ht += (m>>BN_BITS4)&BN_MASK2l;
        ht &= BN_MASK2;

        m1 = m & BN_MASK2l;
        m1 <<= BN_BITS4;
        lt += m1;
        lt &= BN_MASK2;

        if ((lt & BN_MASK2) < (m1)) {
            ht = (ht + 1) & BN_MASK2;
        }

        res[0] = lt;
        res[1] = ht;
    }

    // res: [0] word to add in, result out; [1] carry in, carry out
    public void BigNumber_SmulAdd(long[] res, long a, long bl, long bh) {
        long l, h;
        
        h=a;
        l=h&BN_MASK2l;
        h=(h>>BN_BITS4)&BN_MASK2l;

        long[] aux = new long[2];
        aux[0] = l;
        aux[1] = h;
        BigNumber_mul64(aux,bl,bh);
        l=aux[0];
        h=aux[1];

        // Each addition's overflow shows up as a result smaller than the addend, and adds one to
        // the high word.
        l = (l+res[1]) & BN_MASK2;

        if (((l) & BN_MASK2) < (res[1]))
            h = (h+1)&BN_MASK2;

        // The incoming word is moved into res[1] so that the same overflow test can reuse that
        // slot for the second addition.
        res[1]=res[0];

        l = (l+res[1]) & BN_MASK2;

        if (((l) & BN_MASK2) < (res[1]))
            h= (h+1) & BN_MASK2;
        res[1] = h & BN_MASK2;
        res[0] = l & BN_MASK2;
    }

    /*returns carry*/
    public long BigNumber_mul_add_word (int rOff, scopuscriptappletJGen ap, int aOff, int num, long w) {
        long c=0;
        long bl;
        long bh;

        int aPos = aOff, rPos = rOff;

        bl = w&BN_MASK2l;
        bh = (w>>BN_BITS4)&BN_MASK2l;
        long[] aux = new long[2];

        while(true) {
            aux[0] = d[rPos];
            aux[1] = c;
            BigNumber_SmulAdd(aux,ap.d[aPos++], bl, bh);
            d[rPos++] = aux[0];
            c = aux[1];
            if (--num == 0) break;
            
            aux[0] = d[rPos];
            aux[1] = c;
            BigNumber_SmulAdd(aux,ap.d[aPos++], bl, bh);
            d[rPos++] = aux[0];
            c = aux[1];
            if (--num == 0) break;

            aux[0] = d[rPos];
            aux[1] = c;
            BigNumber_SmulAdd(aux,ap.d[aPos++], bl, bh);
            d[rPos++] = aux[0];
            c = aux[1];
            if (--num == 0) break;

            aux[0] = d[rPos];
            aux[1] = c;
            BigNumber_SmulAdd(aux,ap.d[aPos++], bl, bh);
            d[rPos++] = aux[0];
            c = aux[1];
            if (--num == 0) break;
        }

        return (c);
    }

    // res: [0] low word, [1] high word of in*in
    public void BigNumber_sqr64 (long[] res, long in) {
        long l,h,m;

        h=in;
        l=h&BN_MASK2l;
        h=(h>>BN_BITS4)&BN_MASK2l;
        m=(l*h)&BN_MASK2;
        l=(l*l)&BN_MASK2;
        h=(h*h)&BN_MASK2;

        h=(h+((m&BN_MASK2h1)>>(BN_BITS4-1)))&BN_MASK2;
        m=((m&BN_MASK2l)<<(BN_BITS4+1))&BN_MASK2;

        l=(l+m)&BN_MASK2;
        if (((l)&BN_MASK2)<(m)) h=(h+1)&BN_MASK2;
        res[0] = l;
        res[1] = h;
    }

    
    // squares each word of a into two words of this
    public void BigNumber_sqr_words(scopuscriptappletJGen a, long n) {
        int apPos = 0, rpPos = 0;
        long aux[] = new long[2];

        while(true) {
            aux[0] = d[rpPos];
            aux[1] = d[rpPos + 1];
            
            BigNumber_sqr64(aux,a.d[apPos]);
            
            d[rpPos] = aux[0];
            d[rpPos + 1] = aux[1];

            if (--n == 0) break;
            
            aux[0] = d[rpPos + 2];
            aux[1] = d[rpPos + 3];
            
            BigNumber_sqr64(aux,a.d[apPos+1]);
            
            d[rpPos + 2] = aux[0];
            d[rpPos + 3] = aux[1];

            if (--n == 0) break;

            aux[0] = d[rpPos + 4];
            aux[1] = d[rpPos + 5];
            
            BigNumber_sqr64(aux,a.d[apPos+2]);
            
            d[rpPos + 4] = aux[0];
            d[rpPos + 5] = aux[1];

            if (--n == 0) break;

            aux[0] = d[rpPos + 6];
            aux[1] = d[rpPos + 7];
            
            BigNumber_sqr64(aux,a.d[apPos+3]);
            
            d[rpPos + 6] = aux[0];
            d[rpPos + 7] = aux[1];

            if (--n == 0) break;

            apPos += 4; rpPos += 8;
        }
    }

    /**
     * Computes a*a as twice the sum of a_i*a_k for i<k plus the sum of the a_i squared. It returns
     * the final Add's result, or 1 for zero.
     */
    public int BigNumber_SQR (scopuscriptappletJGen a) {
		scopuscriptappletJGen tmp = new scopuscriptappletJGen(0);

        int al = a.top;

        if (al == 0) {
            top=0;
            return 1;
        }

        // Room for the product words plus one.
        int maxl = al*2+1;

        // Clear and launch
		BigNumber_Clear();
		tmp.BigNumber_Clear();
		
        BigNumber_Expand((maxl+1)*BN_BITS2);
		tmp.BigNumber_Expand((maxl+1)*BN_BITS2);
        
		top = maxl; 
        neg = a.neg;

        int ap = 0;
        int rp = 0;

        rp++;

        // cross products a[i]*a[j] for i<j
        int j = al;
        // Row i multiplies a_i by the words after it, starting at word 2i+1 = i+(i+1), so each
        // a_i*a_k lands at word i+k. Each row's carry goes to word i+al. Example: with al = 3, row
        // 0 adds a1*a0 and a2*a0 at words 1 and 2, and row 1 adds a2*a1 at word 3.
        for (int i=1; i<al; i++) {
            j--;
            long r = a.d[ap++];
            d[rp+j] += BigNumber_mul_add_word (rp, a, ap, j, r);
            rp += 2;
        }

        BigNumber_FixTop();

        // double the cross products and add the squares
        BigNumber_lshift1(this);
        // tmp receives each square at words 2k and 2k+1.
        tmp.BigNumber_sqr_words(a,a.top);

        tmp.top = al*2+1;
        tmp.BigNumber_FixTop();
		
		if (BigNumber_Add(this, tmp) == 0)
			return 0;
		return 1;
    }



    /**
     * Computes a^p mod m right to left: v starts as a mod m and is squared each step to hold
     * a^(2^i), and it is multiplied into this wherever bit i of p is set. Example: p = 5 (binary
     * 101) starts this at a, v goes a^2 then a^4, and bit 2 gives a*a^4 = a^5. It returns 1, or 0
     * when a is zero or any step fails.
     */
    public int BigNumber_ModExp(scopuscriptappletJGen a, scopuscriptappletJGen p, scopuscriptappletJGen m) {
        int bits;
        int i;

        scopuscriptappletJGen v;
        int nb;
        scopuscriptappletJGen dl;

        v = new scopuscriptappletJGen(0);
        dl = new scopuscriptappletJGen(0);

        scopuscriptappletJGen aux = new scopuscriptappletJGen(0);
        // Div's remainder goes into v; when a is already below m, v is a copy of a.
        if (aux.BigNumber_Div(v,a,m) == 0) return (0);

        bits = p.BigNumber_numbits();

        // Do Copy & Reciprocal
        if ((p.d[0] & 1) != 0) {
            BigNumber_Copy(v);
        } else {
            BigNumber_SetWord(1);
        }

        // dl becomes floor(2^(2k)/m) for m of k bits, and nb becomes k+1. Both are computed once
        // and reused by every reduction.
        nb = dl.BigNumber_reciprocal(m);
        if (nb == -1) {
            return 0;
        }

        for (i = 1; i < bits; i++) {
            if (v.BigNumber_mod_mul_reciprocal(v, v, m, dl, nb) == 0) {
                return 0;
            }
            // Checks bit
            if (p.BigNumber_is_bit_set(i)) {
                if (BigNumber_mod_mul_reciprocal(this, v, m, dl, nb) == 0) {
					return 0;
                }
            }
        }
		
        return 1;
    }

    // Checks whether bit n is set
    public boolean BigNumber_is_bit_set(int n) {
        int i,j;

        i = n/BN_BITS2;
        j = n%BN_BITS2;

        if (top <= i) return false;

        if ((d[i]&(1L << j)&BN_MASK2) != 0)
            return true;
        return false;
    }
        

    /**
     * Sets this to x*y mod m by Barrett reduction with i = floor(2^(2k)/m) and nb = k+1. The
     * quotient estimate c = ((x*y >> k) * i) >> k is at most the true quotient, so the remainder
     * is finished by subtracting m. It returns 0 if three subtractions do not bring the result
     * below m.
     */
    public int BigNumber_mod_mul_reciprocal(scopuscriptappletJGen x, scopuscriptappletJGen y, scopuscriptappletJGen m, scopuscriptappletJGen i, int nb) {
        scopuscriptappletJGen a;
        scopuscriptappletJGen b = new scopuscriptappletJGen(0);
        scopuscriptappletJGen c = new scopuscriptappletJGen(0);
        scopuscriptappletJGen r = new scopuscriptappletJGen(0);
        
        // The product goes into a fresh number, so this may be x or y, as in ModExp's
        // v.mod_mul_reciprocal(v, v, ...).
        a = new scopuscriptappletJGen(0);

        if (x == y) {
            if (a.BigNumber_SQR(x) == 0) return (0);
        }
        else
			a.BigNumber_mul(x, y);

        r.BigNumber_rshift(a, nb-1);
        b.BigNumber_mul(r, i);
        c.BigNumber_rshift(b,nb-1);
        b.BigNumber_mul(m, c);

        if (BigNumber_Sub(a, b) == 0)
            return (0);

        int j = 0;
        while (true) {
            if (BigNumber_Cmp(m) < 0)
                return 1;
            if (j++ > 2)
                return 0;
            if (BigNumber_Sub(this, m) == 0)
                return 0;
        }
    }
        
    // p: [0] low word out, [1] carry in, carry out
    public void BigNumber_SMul(long[] p, long a, long bl, long bh) {
	long l,h;
	
	h=a;
	l=h&BN_MASK2l;
	h=(h>>BN_BITS4)&BN_MASK2l;

        long[] aux = new long[2];
        aux[0] = l;
        aux[1] = h;
        BigNumber_mul64(aux,bl,bh);
        l=aux[0];
        h=aux[1];

        l = (l+p[1]) & BN_MASK2;
        if (((l) & BN_MASK2) < (p[1]))
	  h = (h+1)&BN_MASK2;

        h &= BN_MASK2;
        l &= BN_MASK2;

        p[1] = h;

        p[0] = l;
    }


    // returns carry
    public long BigNumber_MulWord (long[] rp, long[] ap, long num, long w) {
        long c=0;
        long bl,bh;
        int i = 0;

        bl=w&BN_MASK2l;
        bh=(w>>BN_BITS4)&BN_MASK2l;
        long[] aux = new long[2];
        while (true) {
            aux[0] = rp[i];
            aux[1] = c;
            BigNumber_SMul(aux, ap[i],bl,bh); 
            rp[i] = aux[0];
            c = aux[1];
            if ((--num) == 0) break;
                
            aux[0] = rp[i+1];
            aux[1] = c;
            BigNumber_SMul(aux, ap[i+1],bl,bh);
            rp[i+1] = aux[0];
            c = aux[1];

            if ((--num) == 0) break;

            aux[0] = rp[i+2];
            aux[1] = c;
            BigNumber_SMul(aux, ap[i+2],bl,bh); 

            rp[i+2] = aux[0];
            c = aux[1];

            if ((--num) == 0) break;
            aux[0] = rp[i+3];
            aux[1] = c;
            BigNumber_SMul(aux, ap[i+3],bl,bh); 

            rp[i+3] = aux[0];
            c = aux[1];

            if ((--num) == 0) break;
            i += 4;
        }

        return(c);
    }


    // Checks if the number is zero
    public boolean BigNumber_IsZero () {
        if ((top <= 1)) {
            if (d[0] == 0) {
                return true;
			}
        }
        return false;
    }
    
    /**
     * Returns -1, 0 or 1 as this is below, equal to or above nm, with signs considered. It
     * compares top first and then words from the most significant, so both numbers must be trimmed
     * by FixTop.
     */
    public int BigNumber_Cmp (scopuscriptappletJGen nm) {
        long t1, t2;
        int gt, lt;
    
        if (neg != nm.neg) {
            if (neg != 0) {
                return -1;
            } else 
                return 1;
        }

        if (neg == 0) {
            gt = 1;
            lt = -1;
        } else {
            gt = -1;
            lt = 1;
        }
    
        if (top > nm.top) 
            return gt;
        if (top < nm.top) 
            return lt;
        
        for (int i=top-1;i>=0;i--) {
            t1 = d[i];
            t2 = nm.d[i];
            if (t1 > t2) {
                return gt;
            } else if (t1 < t2) {
                return lt;
            }
        }

        return 0;
    }


    /**
     * Divides the two-word value h:l by the word d and returns the quotient word, or -1L when d is
     * zero or h is too large. d is normalised so its top bit is set, with h:l shifted to match. It
     * then makes two rounds, each estimating a 16-bit quotient digit from the top halves,
     * correcting it and subtracting.
     */
    public long BigNumber_div64(long h,long l,long d) {
        long dh, dl, q, t, th, tl, l1;
        int i,count = 2;   
        long ret = 0;
       
        if (d == 0) return(-1L);
   
        i = BigNumber_numbits_word(d);
        
        if ((i != BN_BITS2) && (h > ((1L << i) & BN_MASK2))) {
            return(-1L);
        }
   
        i = BN_BITS2 - i;
        // Brings h below d so that the quotient fits in one word.
        if (h >= d) h = BigNumber_MySub(h, d);
   
        if (i != 0) {
            d = (d << i) & BN_MASK2;
            h = ((h << i) | (l >> (BN_BITS2 - i))) & BN_MASK2;
            l = (l << i) & BN_MASK2;
        }
   
        dh = (d&BN_MASK2h) >> BN_BITS4;
        dl = (d&BN_MASK2l);
        while (true) {
            // When the top half of h equals dh, the digit is capped at 0xFFFF instead of dividing.
            if ((h >> BN_BITS4) == dh)
                q = BN_MASK2l;
            else 
                q = h/dh;
      
            // Lowers q while q times the top two halves of d exceeds the leading halves of h:l.
            // The loop stops early once t has high bits set, where this test cannot fail.
            while (true) {
                t=BigNumber_MySub(h, (q*dh&BN_MASK2));
                if ((t&BN_MASK2h) != 0) break;
                if ((dl*q&BN_MASK2) <= ((((t<<BN_BITS4)&BN_MASK2)+((l&BN_MASK2h) >> BN_BITS4))&BN_MASK2)) break;
                q=BigNumber_MySub(q, 1);
            }

            th=q*dh&BN_MASK2;
            tl=q*dl&BN_MASK2;

            l1 = tl >> BN_BITS4;
            tl = ((tl<<BN_BITS4)&BN_MASK2h);
      
            th += l1;
            th = th & BN_MASK2;

            // A borrow from the low part raises th by one.
            if (l<tl) th = (th+1)&BN_MASK2;
            l = BigNumber_MySub(l, tl);
            // If th still exceeds h, q was one too large, so d is added back and q is decremented.
            if (h<th) {
                h = (h+d)&BN_MASK2;
                q = BigNumber_MySub(q, 1);
            }
            h = BigNumber_MySub(h, th);
            
            // count starts at 2, one round per 16-bit digit. After the first round, ret holds the
            // high digit, and h:l move up 16 bits to expose the next.
            if (--count == 0) break;

	    ret = (q<<BN_BITS4)&BN_MASK2;
            h = (h<<BN_BITS4)|(l>>BN_BITS4);
            h&=BN_MASK2;
            l = (l&BN_MASK2l)<<BN_BITS4;
        }
        
        ret |= q;
        return(ret);
    } 

    /**
     * For two non-negative inputs this becomes a + b and the result is 1. Mixed signs go to Sub
     * with the negative operand's sign cleared for the call and restored afterwards unless that
     * operand is this.
     */
    public int BigNumber_Add (scopuscriptappletJGen a, scopuscriptappletJGen b) {
        int i;
        int max,min;
        long t1,t2;
        long carry;

		if (a.neg != b.neg) {
            if (a.neg != 0) {
                a.neg = 0;
                i = BigNumber_Sub(b,a);
                if (a != this) a.neg = 1;
            }
            else {
                b.neg = 0;
                i = BigNumber_Sub(a,b);
                if (b != this) b.neg = 1;
            }
            return (i);
        }
        if (a.neg != 0) {
            a.neg = 0;
            b.neg = 0;
            i = BigNumber_Add(a, b);
            if (a != this) a.neg = 1;
            if (b != this) b.neg = 1;
            return (i);
        }

        // Swaps so that a is the longer operand: the common words are added, the carry runs
        // through a's extra words, and the rest of a is copied.
        if (a.top < b.top) {
            scopuscriptappletJGen tmp;
            tmp = a;
            a = b;
            b = tmp;
        }

        max = a.top;
        min = b.top;
        BigNumber_Expand ((max+1)*BN_BITS2);

        top = max;
        neg = 0;

        int ap = 0, bp = 0, rp = 0;

        carry = 0L;

        for (i=0; i<min; i++) {
            t1 = a.d[ap++];
            t2 = b.d[bp++];
            if (carry != 0) {
                // With a carry in, t1+t2+1 overflows exactly when t2 >= ~t1. Example: t1 =
                // 0xFFFFFFFE and t2 = 1 give ~t1 = 1, so the carry is set and the word becomes 0.
                if (t2 >= (~t1 & BN_MASK2)) carry = 1L;
                else carry = 0L;
                t2 = (t1+t2+1L) & BN_MASK2;
            }
            else {
                t2 = (t1+t2) & BN_MASK2;
                // Without a carry in, a wrap shows as a sum smaller than t1.
                if (t2 < t1) {
                    carry = 1L;
                } else {
                    carry = 0L;
                }
            }
            d[rp++] = t2;
        }
        // Propagates the carry
        if (carry != 0L) {
            while (i < max) {
                t1 = a.d[ap++];
                t2 = (t1+1L)&BN_MASK2;
                d[rp++] = t2;
                if (t2 < t1) carry = 1L;
                else carry = 0L;
                i++;
                if (carry == 0) {
                       break;
                }
            }
            // A carry out of the top word becomes a new word 1 and raises top.
            if ((i >= max) && (carry != 0)) {
                d[rp++] = 1;
                top++;
            }
        }
        for (; i<max; i++) {
            d[rp++]=a.d[ap++];
        }
        return(1);
    }

    /**
     * Sets this to the magnitude difference a - b, word by word with a borrow. Callers must ensure
     * a is at least b; Sub checks this with Cmp.
     */
    public void BigNumber_Sub2 (scopuscriptappletJGen a, scopuscriptappletJGen b) {
        int max, min;
        long t1, t2;
        long carry;
        long i;

        max = a.top;
        min = b.top;

        int ap = 0, bp = 0, rp = 0;
        carry = 0L;

        for (i=0; i<min; i++) {
            t1=a.d[ap++];
            t2=b.d[bp++];
            
            if (carry!=0) {
                // With a borrow in, t1 - t2 - 1 needs a borrow out exactly when t1 <= t2. Example:
                // 5 - 5 - 1 wraps to 0xFFFFFFFF with a borrow out.
                if (t1 <= t2) 
                    carry = 1L;
                else
                    carry = 0L;
                t1 = BigNumber_MySub(t1,((t2+1L&BN_MASK2)));
            }
            else {
                if (t1 < t2) 
                    carry = 1L;
                else
                    carry = 0L;
                t1 = BigNumber_MySub(t1, t2);
            }
            d[rp++] = (t1 & BN_MASK2);
        }

        // The borrow decrements further words of a until one was non-zero and so does not wrap.
        if (carry != 0) {
            while (i<max) {
                i++;
                t1 = a.d[ap++];
                t2 = ((BigNumber_MySub(t1,1))&BN_MASK2);
                d[rp++] = t2;
                if (t1 > t2) {
                    break;
				}
            }
        }

        for (; i<max; i++) {
            d[rp++]=a.d[ap++];
        }
        // Starts from a's length and trims the leading zeros the subtraction left.
        top = max;
        BigNumber_FixTop();
    }

    /**
     * For two non-negative inputs this becomes a - b, subtracting the smaller magnitude from the
     * larger and marking the result negative when a < b. Example: 3 - 5 gives Sub2(5, 3) = 2 with
     * neg = 1. Other sign combinations go to Add or Sub with signs cleared for the call.
     */
    public int BigNumber_Sub (scopuscriptappletJGen a, scopuscriptappletJGen b) {
        int max;
        int i;

	    if (a.neg != 0) {
            if (b.neg != 0) {
                b.neg = 0;
                a.neg = 0;
                i = BigNumber_Sub(b,a);
                if (a != this) a.neg = 1;
                if (b != this) b.neg = 1;
            }
            else {
                a.neg = 0;
                i = BigNumber_Add(a,b);
                a.neg = 1;
                neg = 1;
            }
            return(i);
        }
        if (b.neg != 0) {
            b.neg = 0;
            i = BigNumber_Add(a, b);
            if (this != b) b.neg = 1;
            return(i);
        }

        if (a.top > b.top) 
	   max = a.top;
        else
	   max = b.top;
        
        // Storage must hold the longer operand before Sub2 writes into it.
        BigNumber_Expand(max * BN_BITS2);
        if (a.BigNumber_Cmp(b) < 0) {
            BigNumber_Sub2 (b, a);  // b - a
            neg = 1;
        }
        else {
            BigNumber_Sub2 (a, b);	// a - b
            neg = 0;
        }
        return(1);
    }

    // 32-bit wrapping subtraction
    public long BigNumber_MySub(long s, long m) {
        if (s < m) 
            return(4294967296L - m + s);
        return(s - m);
    }

    /**
     * Long division one word at a time: this becomes the quotient and rem the remainder, and the
     * result is 1. When num is zero it returns 0 and leaves both unchanged. When num < div the
     * quotient is 0 and rem is a copy of num. ModExp uses only the remainder and reciprocal only
     * the quotient.
     */
    public int BigNumber_Div (scopuscriptappletJGen rem, scopuscriptappletJGen num, scopuscriptappletJGen div) {
        int norm_shift, i, loop;
        scopuscriptappletJGen tmp, snum, sdiv;
        int off;
        
        if (num.BigNumber_IsZero()) {
        	return 0;
		}

        if ((num.BigNumber_Cmp(div)) < 0) {
            rem.BigNumber_Copy(num);
            BigNumber_SetWord(0);
            return(1);
		}
		
        tmp = new scopuscriptappletJGen(0);
        snum = new scopuscriptappletJGen(0);
        sdiv = new scopuscriptappletJGen(0);

        // First we normalise the numbers
		norm_shift=BN_BITS2-((div.BigNumber_numbits())%BN_BITS2);
        sdiv.BigNumber_lshift(div, norm_shift);
        norm_shift += BN_BITS2;

		snum.BigNumber_lshift(num, norm_shift);

		int div_n = sdiv.top;
        int num_n = snum.top;
        loop = num_n - div_n;

	    // Lets setup a 'window' into snum
		// This is the bignumber we would like to divide
		scopuscriptappletJGen wnum = new scopuscriptappletJGen(0);
		int wnump;
		off = loop;
		wnum.BigNumber_CopyOffSet (snum, off);

		i=sdiv.top;
   		long d0 = sdiv.d[div_n-1]; 
   		long d1 = (div_n==1)?0:sdiv.d[div_n-2];

		wnump = num_n - 1;

        neg = 0;
		top = loop;
		BigNumber_Expand ((loop+1)*BN_BITS2);
        int resp = loop -1;

        tmp.BigNumber_Expand((div_n + 1) * BN_BITS2);

		// The first window is compared whole with sdiv, so its quotient word is 0 or 1. When it is
		// 0, the quotient loses a word.
		if (wnum.BigNumber_Cmp(sdiv) >= 0) {
			wnum.BigNumber_Sub(wnum, sdiv);
			snum.BigNumber_AtualizaOffSet (wnum, off);
			d[resp] = 1;
			d[top-1] = 1;
		} else {
			top--;
		}
		
		resp--;
	    // Each further step moves the window down one word and estimates the quotient word from
	    // the top two window words divided by d0. The estimate is all ones when the top word
	    // equals d0.
	    for (i=0; i<loop-1; i++) {
            off--;
            wnum.BigNumber_CopyOffSet (snum, off);
            
		    long q=0;
			long n0 = snum.d[wnump];
			long n1 = snum.d[wnump-1];
 
            if (n0 == d0) {
                q = BN_MASK2;
			} else
				q = BigNumber_div64(n0, n1, d0);
			long t1h=n0;
			long t1l=n1;

            long[] res = new long[2];
			// Refines q with sdiv's second word d1 and the window's third word. It lowers q while
			// q*(d0:d1) exceeds those three leading words, and stops once the difference in the
			// top word is non-zero or the comparison shows q is small enough.
			while (true) {
				long t2l=d1&BN_MASK2l;
				long t2h=(d1>>BN_BITS4)&BN_MASK2l;
				long ql =q&BN_MASK2l;
				long qh =(q>>BN_BITS4)&BN_MASK2l;
 
                res[0] = t2l;
                res[1] = t2h;
                BigNumber_mul64 (res, ql, qh);
                t2l = res[0];
                t2h = res[1];

				long t3t = d0&BN_MASK2l;
				long t3h = (d0>>BN_BITS4)&BN_MASK2l;
				res[0] = t3t;
				res[1] = t3h;
				BigNumber_mul64(res, ql, qh);
				t3t = res[0];
				t3h = res[1];
 
                long t3l = BigNumber_MySub(t1l, t3t);
                if (t3l > t1l)
            		t3h = (t3h+1) & BN_MASK2;
				
				t3h = BigNumber_MySub(t1h, t3h);

				if (t3h != 0)		// (0,0)
					break;
				if (t2h < t3l)  // (1,0)
					break;
				if ((t2h == t3l) && (t2l <= snum.d[wnump-2])) 	// (1,1) 
					break;
				q = BigNumber_MySub(q, 1);
			}
				
			// tmp = sdiv * q, with the final carry as an extra word, and top set by scanning down
			// for the highest non-zero word.
			long l0 = BigNumber_MulWord (tmp.d, sdiv.d, div_n, q);
            tmp.d[div_n] = l0;
			int j;
			for (j=div_n+1;j>0;j--) 
				if (tmp.d[j-1] != 0) break;
			tmp.top = j;

			j = wnum.top;
			wnum.BigNumber_Sub(wnum, tmp);
			// snum's length changes by however much the window shrank in the subtraction.
			snum.top = snum.top + wnum.top - j;
			snum.BigNumber_AtualizaOffSet (wnum, off);
	
			// A negative window means q was one too large, so sdiv is added back once and q is
			// decremented.
			if (wnum.neg != 0) {
			    j = wnum.top;
			    --q;
			    wnum.BigNumber_Add(wnum, sdiv);
			    snum.top += (wnum.top - j);
			    snum.BigNumber_AtualizaOffSet (wnum, off);
			}
			// Quotient words are stored from the most significant downward.
			d[resp--] = q;
			wnump--;
    	}

    	rem.BigNumber_rshift (snum, norm_shift);
        return(1);
    }

    /**
     * Source of the padding bytes, made only by the four-argument constructor.
     */
    private java.util.Random rd;
    
    /**
     * Modulus and public exponent, set only by the four-argument constructor.
     */
    public scopuscriptappletJGen N;
    public scopuscriptappletJGen E;

    /**
     * Sets this to floor(2^(2k)/m), where k is the bit length of m. It returns k+1 for use as nb,
     * or -1 when the division fails. Example: m = 13 has k = 4, so this becomes 256/13 = 19 and
     * the result is 5.
     */
    public int BigNumber_reciprocal(scopuscriptappletJGen m) {
        int ret = -1;
        scopuscriptappletJGen t;
        scopuscriptappletJGen rem;
        scopuscriptappletJGen vo;
        int nm;
        
        t = new scopuscriptappletJGen(0);
        rem = new scopuscriptappletJGen(0);
        vo = new scopuscriptappletJGen (0);
        
        vo.BigNumber_SetWord(1L);
        nm = m.BigNumber_numbits();
        t.BigNumber_lshift(vo, nm*2);
        
        if (BigNumber_Div(rem,t,m) != 0) {
            ret = (nm + 1);
        }
        
        return (ret);
    }
    
    /**
     * Schoolbook product: each word of b times all of a is added into the result at that word's
     * offset, with the carry stored just above. Example: al = 2 and bl = 2 add rows at offsets 0
     * and 1, with carries into words 2 and 3. The sign is the XOR of the input signs; a zero
     * operand gives top 0.
     */
    public void BigNumber_mul(scopuscriptappletJGen a, scopuscriptappletJGen b) {
        int i;
        int max, al, bl;
    
        al = a.top;
        bl = b.top;
    
        if ((al == 0) || (bl == 0)) {
            top = 0;
            return ;
        }
        max = al + bl + 1;
        // Clears the words first, because mul_add_word adds into what is already there.
        BigNumber_SetWord(0L);
        
        BigNumber_Expand ((max+1)*BN_BITS2);
        top = max;

        neg = a.neg ^ b.neg;

        int rp = 0;
        int ap = 0;
        int bp = 0;
        for (i=0; i<bl; i++) {
            d[rp + al] = BigNumber_mul_add_word (rp, a, ap, al, b.d[bp++]);
            rp++;
        }
		BigNumber_FixTop();
    }

    /**
     * Reads len big-endian bytes, each expected in 0..255, into words. The first len%4 bytes (or
     * 4) form the top word. Example: {1,2,3,4,5} gives 2 words with d[1] = 1 and d[0] =
     * 0x02030405.
     */
    public void BigNumber_bin2bn(short[] s,int len) {
        long l = 0;
        int n = len;
        int ind=0;
        
        if (n == 0) {
            top = 0;
            return;
        }

        /* reserve enough */
        BigNumber_Expand ((n+2)*8);
        l=0L;
        int i = (n-1)/BN_BYTES + 1;
        int m=((n-1)%(BN_BYTES));
        top = i;
        while (n-- > 0) {
            l = ((l<<8|s[ind++])&BN_MASK2);
            if (m-- == 0) {
                d[--i] = l;
                l = 0;
                m = BN_BYTES-1;
            }
        }
        BigNumber_FixTop();
        return;
    }


    /**
     * Writes numbytes() bytes into s, most significant first, and returns that count; zero writes
     * nothing. Example: d[0] = 0x0102 gives s = {1, 2}.
     */
    public int BigNumber_bn2bin(short[] s) {
        int i,ind=0,n;
        long l;
        n=i=BigNumber_numbytes();

        while (i-- >0) {
            l=d[i/BN_BYTES];
            short aux = (short) ((l>>(8*(i%(BN_BYTES))))&0xFF);
            s[ind++] = aux;
        }
        return(n);
    }


}
