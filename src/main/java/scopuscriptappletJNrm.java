/*
 * Encrypts short text strings with RSA under a fixed 128-byte public key, using PKCS#1 type 2
 * random padding, and returns the ciphertext as Base64. One class fills three roles: the applet
 * instance (init, start, mouse events, cript), a key object k that holds modulus N, exponent E and
 * a SecureRandom, and big integers stored as 32-bit words in long arrays. cript reseeds k's
 * generator, turns the string into zero-terminated bytes, then pads and exponentiates through
 * KeyPb_Enc and BigNumber_ModExp, which uses Barrett reduction with a reciprocal obtained from
 * BigNumber_Div. init must run before cript or mouseMove, because both use k.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import netscape.javascript.JSObject;

public class scopuscriptappletJNrm
    extends Applet
{

    public int Existe = 555;
    String strId = "Versao: IBJ2EE Teste";
    // the 128-byte RSA public modulus (big-endian) of the server's key
    short pk[] = {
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
     * Public exponent as big-endian bytes; init passes it to the key constructor with length 3,
     * and BigNumber_ModExp walks its bits from the lowest upward.
     */
    short exp[] = {
        1, 0, 1
    };
    /**
     * Key instance built in init; the applet instance itself never gets rd, N or E, so all
     * randomizing and encrypting goes through k.
     */
    scopuscriptappletJNrm k;
    /**
     * Time in milliseconds when init ran; cript mixes the elapsed time since then into the padding
     * generator.
     */
    private long lInic;
    /**
     * Standard Base64 alphabet; Base64Encode indexes it with 6-bit values from 0 to 63.
     */
    String strBase64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Set only by the key constructor; it supplies the non-zero padding bytes in KeyPb_Enc.
     */
    private Random rd;
    /**
     * Modulus and exponent as big numbers, filled from the byte arrays by the key constructor.
     */
    public scopuscriptappletJNrm N;
    public scopuscriptappletJNrm E;
    /**
     * Each long in d carries one 32-bit word, so every word result is masked with BN_MASK2; 16-bit
     * halves (BN_BITS4) let the products in mul64 and sqr64 fit in a long.
     */
    public static final int BN_BITS2 = 32;
    public static final int BN_BITS4 = 16;
    public static final long BN_MASK2 = 0xffffffffL;
    public static final long BN_MASK2l = 65535L;
    public static final long BN_MASK2h = 0xffff0000L;
    /**
     * Keeps bits 15 to 31, which sqr64 needs when it doubles the cross term and carries it into
     * the high word.
     */
    public static final long BN_MASK2h1 = 0xffff8000L;
    public static final long BN_TBIT = 0x80000000L;
    public static final int BN_BYTES = 4;
    /**
     * Words of the magnitude, least significant first, each in the range 0 to 0xffffffff.
     */
    public long d[];
    /**
     * Count of words in use; after BigNumber_FixTop, d[top-1] is non-zero, or top is 0 for the
     * value zero.
     */
    public int top;
    /**
     * Capacity in words, which BigNumber_Expand compares against requested bit sizes.
     */
    public int max;
    /**
     * Sign flag, 0 for non-negative and 1 for negative, checked by BigNumber_Add, BigNumber_Sub
     * and BigNumber_Cmp.
     */
    public int neg;


    /**
     * Builds the key and sets the background colour; if building the key throws, it shows a status
     * message and returns before the colour is set.
     */
    public void init()
    {
        String red = null;
        String green = null;
        String blue = null;
        // Recorded before anything else so that cript's elapsed-time seed counts from applet
        // start.
        lInic = (new Date()).getTime();
        try
        {
            // Modulus length 128 and exponent length 3 must match the sizes of pk and exp.
            k = new scopuscriptappletJNrm(pk, 128, exp, 3);
        }
        catch(Exception exception)
        {
            showStatus("Erro no processamento de dados.");
            return;
        }
        // All three parameters must be present for a custom colour; each is parsed as a decimal
        // integer, for example R=0, G=128, B=255.
        red = getParameter("R");
        green = getParameter("G");
        blue = getParameter("B");
        if(red != null && green != null && blue != null)
        {
            int r = Integer.parseInt(red);
            int g = Integer.parseInt(green);
            int b = Integer.parseInt(blue);
            setBackground(new Color(r, g, b));
        } else
        {
            // Default pale yellow used when any of R, G or B is missing.
            setBackground(new Color(255, 255, 206));
        }
    }

    /**
     * Calls the JavaScript function Started in the hosting page's window; any failure is shown in
     * the status bar and printed to standard output.
     */
    public void start()
    {
        try
        {
            JSObject.getWindow(this).call("Started", null);
        }
        catch(Exception exception)
        {
            String message = "err: " + exception.toString();
            showStatus(message);
            System.out.print(message);
        }
    }

    public scopuscriptappletJNrm()
    {
    }

    /**
     * Every pointer movement reseeds k's generator with x + y, so mouse activity adds input to the
     * padding bytes.
     */
    public boolean mouseMove(Event event, int x, int y)
    {
        k.KeyPb_Randomize(x + y);
        return true;
    }

    /**
     * Encodes the first length values of data, each read as a byte from 0 to 255, in groups of
     * three into four characters. For example, 77, 97, 110 gives indices 19, 22, 5, 46, which is
     * "TWFu". A 128-byte cipher gives 42 full groups plus 2 leftover bytes, so 172 characters
     * ending in one "=".
     */
    private String Base64Encode(short data[], int length)
    {
        short chunk[] = new short[3];
        String s = "";
        int pos = 0;
        do
        {
            if(pos >= length)
                break;
            int count;
            // Gathers up to three values; the last group can hold fewer, and that count picks the
            // case below.
            for(count = 0; count < 3 && pos + count < length; count++)
                chunk[count] = data[pos + count];

            switch(count)
            {
            case 3:
                s += strBase64.charAt(chunk[0] >> 2 & 0x3f);
                s += strBase64.charAt((chunk[0] & 3) << 4 | (chunk[1] & 0xf0) >> 4);
                s += strBase64.charAt((chunk[1] & 0xf) << 2 | (chunk[2] & 0xc0) >> 6);
                s += strBase64.charAt(chunk[2] & 0x3f);
                break;

            // One leftover byte yields two characters and "==", while two leftover bytes yield
            // three characters and "=".
            case 1:
                s += strBase64.charAt(chunk[0] >> 2 & 0x3f);
                s += strBase64.charAt((chunk[0] & 3) << 4);
                s += "==";
                break;

            case 2:
                s += strBase64.charAt(chunk[0] >> 2 & 0x3f);
                s += strBase64.charAt((chunk[0] & 3) << 4 | (chunk[1] & 0xf0) >> 4);
                s += strBase64.charAt((chunk[1] & 0xf) << 2);
                s += "=";
                break;
            }
            pos += count;
        } while(true);
        return s;
    }

    /**
     * Copies each character of s into block as a byte value and adds a zero terminator. It returns
     * false for a character above 255. With a 64-entry block, strings of at most 63 characters
     * fit; a 64th character makes the terminator write throw, and the catch turns that into false.
     */
    private boolean processaBloco(String s, short block[])
    {
        try
        {
            int i;
            for(i = 0; i < s.length(); i++)
            {
                // one byte per character, as the server reads it (ISO-8859-1)
                if(s.charAt(i) > 255)
                    return false;
                block[i] = (short)s.charAt(i);
            }

            // The terminator is part of what gets encrypted, because cript passes s.length() + 1
            // as the length.
            block[i] = 0;
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    /**
     * Returns the Base64 RSA ciphertext of s, an empty string for null or empty input or for
     * rejected characters, and an "err: " message when encryption fails. For "abc", 4 bytes are
     * encrypted, which leaves 128 - 3 - 4 = 121 random padding bytes.
     */
    public String cript(String s)
    {
        short block[] = new short[64];
        short cipher[] = new short[128];
        Date date = new Date();
        // Reseeds before any input check, so every call, even an empty one, adds the elapsed
        // milliseconds to the generator.
        k.KeyPb_Randomize(date.getTime() - lInic);
        try
        {
            if(s == null || s.compareTo("") == 0)
                return "";
            if(!processaBloco(s, block))
            {
                showStatus("Erro nos dados.");
                return "";
            }
            // KeyPb_Enc returns -1 when the data is too long for the padding and 0 when the
            // exponentiation fails; both end up in the catch below.
            int length = k.KeyPb_Enc(block, cipher, s.length() + 1);
            if(length <= 0)
                throw new Exception("KeyPb_Enc: " + length);
            return Base64Encode(cipher, length);
        }
        catch(Exception exception)
        {
            // The exception text is returned to the caller instead of an empty string, while the
            // status bar shows a fixed message.
            String message = "err: " + exception.toString();
            showStatus("Erro no processamento de dados.");
            return message;
        }
    }

    public void paint(Graphics g)
    {
    }

    /**
     * Key constructor: sets up the padding generator and turns the big-endian modulus and exponent
     * bytes into N and E.
     */
    public scopuscriptappletJNrm(short modulus[], int modulusLength, short exponent[], int exponentLength)
    {
        rd = new SecureRandom();
        N = new scopuscriptappletJNrm(0);
        N.BigNumber_bin2bn(modulus, modulusLength);
        E = new scopuscriptappletJNrm(0);
        E.BigNumber_bin2bn(exponent, exponentLength);
    }

    /**
     * Pads length bytes of data into a block as long as the modulus, raises it to E modulo N, and
     * writes the big-endian result to out. It returns the modulus size in bytes, -1 when length
     * exceeds size - 11, or 0 when BigNumber_ModExp fails.
     */
    public int KeyPb_Enc(short data[], short out[], int length)
    {
        scopuscriptappletJNrm message = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm result = new scopuscriptappletJNrm(0);
        int size = N.BigNumber_numbytes();
        // The padding needs at least 8 random bytes plus three fixed bytes, so a 128-byte modulus
        // allows at most 117 data bytes.
        if(length > size - 11)
            return -1;
        // PKCS#1 type 2 block: 00 02 <non-zero random bytes> 00 <data>
        short block[] = new short[size];
        int pos = 0;
        block[pos++] = 0;
        block[pos++] = 2;
        // With size 128 and 4 data bytes this gives 121; the two header bytes, the padding and the
        // zero separator then leave exactly length bytes at the end.
        int padLength = (size - 3) - length;
        for(int n = 0; n < padLength;)
        {
            int value;
            // Draws again until the low byte is non-zero, because a zero padding byte would be
            // read as the separator.
            for(value = rd.nextInt(); (value & 0xff) == 0; value = rd.nextInt());
            if(value < 0)
                value *= -1;
            block[pos++] = (short)(value & 0xff);
            n++;
        }

        // The zero separator marks where the padding ends and the data begins.
        block[pos++] = 0;
        for(int n = 0; n < length; n++)
            block[pos + n] = data[n];

        // The leading 00 keeps the block numerically below the modulus.
        message.BigNumber_bin2bn(block, size);
        if(result.BigNumber_ModExp(message, E, N) == 0)
            return 0;
        result.BigNumber_numbytes();
        int written = result.BigNumber_bn2bin(out);
        // bn2bin omits leading zero bytes, so a short result is moved to the end of the 128-entry
        // buffer to keep the fixed-width big-endian layout.
        if(written < 128)
        {
            int shift = 128 - written;
            for(int n = 127; n >= shift; n--)
                out[n] = out[n - shift];

        }
        // Fills the vacated leading positions with zeros; for example, 127 written bytes clear
        // out[0].
        for(int n = 0; n < size - written; n++)
            out[n] = 0;

        // Reports the full modulus width, not the number of significant bytes, so the caller
        // always encodes size bytes.
        return size;
    }

    /**
     * Seeds the generator with its own next output plus the given value; SecureRandom.setSeed adds
     * to its existing state rather than replacing it.
     */
    public void KeyPb_Randomize(long seed)
    {
        // mixes extra entropy into the padding generator
        rd.setSeed(rd.nextLong() + seed);
    }

    /**
     * Formats each of the first length values as two lowercase hex digits, padding values below 16
     * with a leading zero, so 10 becomes "0a" and 171 becomes "ab".
     */
    public String KeyPb_String(short bytes[], int length)
    {
        String result = "";
        for(int n = 0; n < length; n++)
        {
            short value = bytes[n];
            if(value < 16)
                result += "0";
            result += Integer.toString(value, 16);
        }

        return result;
    }

    /**
     * Big-number constructor; the argument is not used. It starts as zero with 38 words of storage
     * and capacity 37.
     */
    public scopuscriptappletJNrm(int ignored)
    {
        d = new long[38];
        top = 0;
        max = 37;
        neg = 0;
    }

    /**
     * Bit length of a value from 0 to 255; for example, 18 is above 15 but not above 31, so it
     * returns 5.
     */
    public int BigNumber_numbits_wordaux(long word)
    {
        if(word > 127L)
            return 8;
        if(word > 63L)
            return 7;
        if(word > 31L)
            return 6;
        if(word > 15L)
            return 5;
        if(word > 7L)
            return 4;
        if(word > 3L)
            return 3;
        if(word > 1L)
            return 2;
        else
            return (int)word;
    }

    /**
     * Finds which byte of a 32-bit word holds the highest set bit, then adds that byte's bit
     * length to its offset. For 0x1234, the high 16 bits are clear and 0xff00 matches, so it
     * returns 5 + 8 = 13.
     */
    public int BigNumber_numbits_word(long word)
    {
        if((word & ~BN_MASK2l) != 0L)
        {
            if((word & ~0xffffffL) != 0L)
                return BigNumber_numbits_wordaux(word >> 24) + 24;
            else
                return BigNumber_numbits_wordaux(word >> BN_BITS4) + BN_BITS4;
        }
        if((word & 0xff00) != 0L)
            return BigNumber_numbits_wordaux(word >> 8) + 8;
        else
            return BigNumber_numbits_wordaux(word);
    }

    /**
     * Bit length of the whole number: 32 bits for each word below the top word, plus the top
     * word's bit length.
     */
    public int BigNumber_numbits()
    {
        if(top == 0)
            return 0;
        long word = d[top - 1];
        int bits = (top - 1) * BN_BITS2;
        // A zero top word means top was not trimmed; it is reported as 0 bits.
        if(word == 0L)
            return 0;
        else
            return bits + BigNumber_numbits_word(word);
    }

    /**
     * Rounds bits up to whole bytes, so 1024 bits gives 128 and 1025 gives 129.
     */
    public int BigNumber_numbytes()
    {
        return (BigNumber_numbits() + 7) / 8;
    }

    /**
     * Reached only when bits exceeds the current capacity. New capacity is twice the words needed;
     * for example, 1300 bits needs 41 words, so max becomes 82.
     */
    public void BigNumber_Expand2(int bits)
    {
        while(bits > max * BN_BITS2)
        {
            int words = (bits + BN_BITS2 - 1) / BN_BITS2 * 2;
            d = new long[words + 1];
            for(int n = max; n < words + 1 - max; n++)
                d[n] = 0L;

            max = words;
        }

    }

    /**
     * Zeros the words up to max and resets the number to non-negative zero.
     */
    public void BigNumber_Clear()
    {
        for(int i = 0; i < max; i++)
            d[i] = 0L;

        top = 0;
        neg = 0;
    }

    /**
     * Grows only when the requested bit count, in whole words, is greater than max; with max 37, a
     * request for 1184 bits does not grow.
     */
    public void BigNumber_Expand(int bits)
    {
        if(bits / BN_BITS2 > max)
            BigNumber_Expand2(bits);
    }

    /**
     * Copies the used words and the sign of other; the words above the copy are zeroed so later
     * arithmetic sees no stale data.
     */
    public void BigNumber_Copy(scopuscriptappletJNrm other)
    {
        BigNumber_Expand(other.top * BN_BITS2);
        int n;
        for(n = 0; n < other.top; n++)
            d[n] = other.d[n];

        for(int m = n; m < max - n; m++)
            d[m] = 0L;

        top = other.top;
        neg = other.neg;
    }

    /**
     * Sets this to the words of other from index offset upward, which is other shifted right by
     * offset words; BigNumber_Div uses it to take the current window of its numerator.
     */
    public void BigNumber_CopyOffSet(scopuscriptappletJNrm other, int offset)
    {
        BigNumber_Expand(other.max * BN_BITS2);
        int n;
        for(n = offset; n < other.top; n++)
            d[n - offset] = other.d[n];

        // After the loop, n equals other.top when offset is below it, so top is other.top -
        // offset.
        top = n - offset;
        for(int m = other.top; m < max - top; m++)
            d[m] = 0L;

    }

    /**
     * Writes the words of other back into this starting at word offset, the reverse of CopyOffSet.
     * It stops at the first index beyond this.top.
     */
    public void BigNumber_AtualizaOffSet(scopuscriptappletJNrm other, int offset)
    {
        for(int n = 0; n < other.top && top >= n + offset; n++)
            d[n + offset] = other.d[n];

    }

    /**
     * Sets this to a single non-negative word; 0 leaves top at 0, so zero has no used words.
     */
    public void BigNumber_SetWord(long word)
    {
        BigNumber_Expand(BN_BITS2);
        neg = 0;
        top = 0;
        for(int i = 0; i < max; i++)
            d[i] = 0L;

        d[0] = word;
        if(d[0] != 0L)
            top = 1;
    }

    /**
     * Trims leading zero words so that top counts up to the most significant non-zero word;
     * BigNumber_Cmp and BigNumber_numbits depend on this.
     */
    public void BigNumber_FixTop()
    {
        int i;
        for(i = top - 1; top > 0; i--)
        {
            if(d[i] != 0L)
                break;
            top--;
        }

    }

    /**
     * Sets this to other doubled. When this is other, the sign and top are kept and the words are
     * shifted in place, which works because each word is read before it is written.
     */
    void BigNumber_lshift1(scopuscriptappletJNrm other)
    {
        if(this != other)
        {
            neg = other.neg;
            BigNumber_Expand((other.top + 1) * BN_BITS2);
            top = other.top;
        } else
        {
            BigNumber_Expand((other.top + 1) * BN_BITS2);
        }
        int src = 0;
        int dst = 0;
        long carry = 0L;
        long nextCarry;
        for(long n = 0L; n < other.top; n++)
        {
            long word = other.d[src++];
            d[dst++] = carry | word << 1 & BN_MASK2;
            // The top bit of each word becomes the low bit of the next word.
            if((word & BN_TBIT) != 0L)
                nextCarry = 1L;
            else
                nextCarry = 0L;
            carry = nextCarry;
        }

        // A carry out of the highest word adds a new word holding 1, for example when the top word
        // is 0x80000000.
        if(carry != 0L)
        {
            d[dst] = 1L;
            top++;
        }
    }

    /**
     * Shifts left by whole words and then by the remaining bits. For bits 33, wordShift is 1 and
     * bitShift is 1, so word n of other lands in words n+1 and n+2.
     */
    public void BigNumber_lshift(scopuscriptappletJNrm other, int bits)
    {
        neg = other.neg;
        BigNumber_Expand(other.top * BN_BITS2 + bits);
        int wordShift = bits / BN_BITS2;
        int bitShift = bits % BN_BITS2;
        int backShift = BN_BITS2 - bitShift;
        // Cleared first because the bit-shift loop ORs the overflow bits into the word above each
        // destination.
        d[other.top + wordShift] = 0L;
        if(bitShift == 0)
        {
            for(int n = other.top - 1; n >= 0; n--)
                d[wordShift + n] = other.d[n];

        } else
        {
            for(int n = other.top - 1; n >= 0; n--)
            {
                long word = other.d[n];
                // The bits shifted out of a word (word >> backShift) go into the next word up;
                // when bitShift is 0 the other branch is taken, so backShift is never 32 here.
                d[(wordShift + n) + 1] |= word >> backShift;
                d[wordShift + n] = word << bitShift & BN_MASK2;
            }

        }
        for(int n = 0; n < wordShift; n++)
            d[n] = 0L;

        top = other.top + wordShift + 1;
        BigNumber_FixTop();
    }

    /**
     * Shifts right by whole words and then by bits, pulling the low bits of each higher word down
     * with word << backShift. For bits 1023, wordShift is 31 and bitShift is 31.
     */
    public void BigNumber_rshift(scopuscriptappletJNrm other, int bits)
    {
        neg = other.neg;
        int wordShift = bits / BN_BITS2;
        int bitShift = bits % BN_BITS2;
        int backShift = BN_BITS2 - bitShift;
        // Shifting past every word leaves zero.
        if(wordShift > other.top)
        {
            BigNumber_SetWord(0L);
            return;
        }
        BigNumber_Expand((other.top - wordShift + 1) * BN_BITS2);
        int src = wordShift;
        int dst = 0;
        top = other.top - wordShift;
        // With no bit shift, top + 1 words are copied, which includes one word above the live
        // range.
        if(bitShift == 0)
        {
            for(int n = top + 1; n > 0; n--)
                d[dst++] = other.d[src++];

        } else
        {
            long word = other.d[src++];
            for(int n = 0; n < top; n++)
            {
                d[dst] = word >> bitShift & BN_MASK2;
                word = other.d[src++];
                d[dst++] |= word << backShift & BN_MASK2;
            }

        }
        d[dst] = 0L;
        BigNumber_FixTop();
    }

    // multiplies the 16-bit halves in halves[] by (highB:lowB); returns low and high words in halves[]
    public void BigNumber_mul64(long halves[], long lowB, long highB)
    {
        // Splits the 32-bit product into four 16-bit partial products. The two middle terms are
        // summed into mid, and when that sum wraps past 32 bits, 0x10000 is added to high, since a
        // carry at bit 32 of mid is bit 48 of the full product.
        long lowA = halves[0];
        long highA = halves[1];
        long mid1 = highB * lowA & BN_MASK2;
        long low = lowB * lowA & BN_MASK2;
        long mid2 = lowB * highA & BN_MASK2;
        long high = highB * highA & BN_MASK2;
        long mid = mid1 + mid2 & BN_MASK2;
        if((mid & BN_MASK2) < mid2)
            high = high + 0x10000L & BN_MASK2;
        high = high + (mid >> BN_BITS4 & BN_MASK2l) & BN_MASK2;
        // The low 16 bits of mid move up into the top half of the low word; a wrap in that
        // addition carries 1 into high.
        long midLow = (mid & BN_MASK2l) << BN_BITS4;
        low = low + midLow & BN_MASK2;
        if((low & BN_MASK2) < midLow)
            high = high + 1L & BN_MASK2;
        halves[0] = low;
        halves[1] = high;
    }

    /**
     * Computes word * (highB:lowB) + acc[0] + acc[1] and returns the low word in acc[0] and the
     * carry in acc[1]. On entry acc[0] is the existing result word and acc[1] is the incoming
     * carry.
     */
    public void BigNumber_SmulAdd(long acc[], long word, long lowB, long highB)
    {
        long lowHalf = word & BN_MASK2l;
        long highHalf = word >> BN_BITS4 & BN_MASK2l;
        long product[] = new long[2];
        product[0] = lowHalf;
        product[1] = highHalf;
        BigNumber_mul64(product, lowB, highB);
        long low = product[0];
        long high = product[1];
        // Each addition is checked separately, because either one can wrap and each wrap adds 1 to
        // the high word.
        low = low + acc[1] & BN_MASK2;
        if((low & BN_MASK2) < acc[1])
            high = high + 1L & BN_MASK2;
        acc[1] = acc[0];
        low = low + acc[1] & BN_MASK2;
        if((low & BN_MASK2) < acc[1])
            high = high + 1L & BN_MASK2;
        acc[1] = high & BN_MASK2;
        acc[0] = low & BN_MASK2;
    }

    /**
     * Adds other's words times word into this: d[rpos..rpos+count-1] += other.d[apos..] * word. It
     * returns the carry out of the last word, and the loop is unrolled four times.
     */
    public long BigNumber_mul_add_word(int rpos, scopuscriptappletJNrm other, int apos, int count, long word)
    {
        long carry = 0L;
        long acc[] = new long[2];
        long low = word & BN_MASK2l;
        long high = word >> BN_BITS4 & BN_MASK2l;
        do
        {
            acc[0] = d[rpos];
            acc[1] = carry;
            BigNumber_SmulAdd(acc, other.d[apos], low, high);
            d[rpos] = acc[0];
            carry = acc[1];
            // The first word is processed before count is checked, so count must be at least 1.
            if(--count == 0)
                break;
            acc[0] = d[rpos + 1];
            acc[1] = carry;
            BigNumber_SmulAdd(acc, other.d[apos + 1], low, high);
            d[rpos + 1] = acc[0];
            carry = acc[1];
            if(--count == 0)
                break;
            acc[0] = d[rpos + 2];
            acc[1] = carry;
            BigNumber_SmulAdd(acc, other.d[apos + 2], low, high);
            d[rpos + 2] = acc[0];
            carry = acc[1];
            if(--count == 0)
                break;
            acc[0] = d[rpos + 3];
            acc[1] = carry;
            BigNumber_SmulAdd(acc, other.d[apos + 3], low, high);
            d[rpos + 3] = acc[0];
            carry = acc[1];
            if(--count == 0)
                break;
            rpos += 4;
            apos += 4;
        } while(true);
        return carry;
    }

    /**
     * Squares a 32-bit word into out[0] (low) and out[1] (high), ignoring what out held before.
     * The cross term lowHalf*highHalf appears twice, so it is shifted left 17 rather than 16.
     */
    public void BigNumber_sqr64(long out[], long word)
    {
        long lowHalf = word & BN_MASK2l;
        long highHalf = word >> BN_BITS4 & BN_MASK2l;
        long cross = lowHalf * highHalf & BN_MASK2;
        long resultLow = lowHalf * lowHalf & BN_MASK2;
        // Bits 15 to 31 of cross, moved down 15 places, are the part of cross * 2^17 that falls
        // into the high word.
        long resultHigh = (highHalf * highHalf & BN_MASK2) + ((cross & BN_MASK2h1) >> (BN_BITS4 - 1)) & BN_MASK2;
        long crossLow = (cross & BN_MASK2l) << (BN_BITS4 + 1) & BN_MASK2;
        resultLow = resultLow + crossLow & BN_MASK2;
        if((resultLow & BN_MASK2) < crossLow)
            resultHigh = resultHigh + 1L & BN_MASK2;
        out[0] = resultLow;
        out[1] = resultHigh;
    }

    /**
     * Writes the square of each of other's first count words into two consecutive words of this,
     * so input word i lands at 2i and 2i+1.
     */
    public void BigNumber_sqr_words(scopuscriptappletJNrm other, long count)
    {
        int rpos = 0;
        int apos = 0;
        long acc[] = new long[2];
        do
        {
            // The values loaded into acc are overwritten by sqr64 without being read.
            acc[0] = d[rpos];
            acc[1] = d[rpos + 1];
            BigNumber_sqr64(acc, other.d[apos]);
            d[rpos] = acc[0];
            d[rpos + 1] = acc[1];
            if(--count == 0L)
                break;
            acc[0] = d[rpos + 2];
            acc[1] = d[rpos + 3];
            BigNumber_sqr64(acc, other.d[apos + 1]);
            d[rpos + 2] = acc[0];
            d[rpos + 3] = acc[1];
            if(--count == 0L)
                break;
            acc[0] = d[rpos + 4];
            acc[1] = d[rpos + 5];
            BigNumber_sqr64(acc, other.d[apos + 2]);
            d[rpos + 4] = acc[0];
            d[rpos + 5] = acc[1];
            if(--count == 0L)
                break;
            acc[0] = d[rpos + 6];
            acc[1] = d[rpos + 7];
            BigNumber_sqr64(acc, other.d[apos + 3]);
            d[rpos + 6] = acc[0];
            d[rpos + 7] = acc[1];
            if(--count == 0L)
                break;
            rpos += 8;
            apos += 4;
        } while(true);
    }

    /**
     * Squares other by summing every cross product a[i]*a[j] with i < j, doubling that sum, and
     * adding the squares of each word. It returns 1, or 0 if the final addition fails.
     */
    public int BigNumber_SQR(scopuscriptappletJNrm other)
    {
        scopuscriptappletJNrm squares = new scopuscriptappletJNrm(0);
        int words = other.top;
        if(words == 0)
        {
            top = 0;
            return 1;
        }
        // Room for twice the words plus one, with Clear and Expand zeroing everything that the
        // accumulation adds into.
        int size = words * 2 + 1;
        BigNumber_Clear();
        squares.BigNumber_Clear();
        BigNumber_Expand((size + 1) * BN_BITS2);
        squares.BigNumber_Expand((size + 1) * BN_BITS2);
        top = size;
        neg = other.neg;
        int apos = 0;
        int rpos = 0;
        rpos++;
        int count = words;
        // cross products, doubled below, plus the squares of each word
        for(int n = 1; n < words; n++)
        {
            count--;
            long word = other.d[apos++];
            // Row i multiplies words i+1 and up by word i, starting at result position 2i+1. The
            // carry goes to position i + words. For 3 words: row 0 fills positions 1 and 2 with
            // its carry in 3, then row 1 adds a1*a2 into 3 with its carry in 4.
            d[rpos + count] += BigNumber_mul_add_word(rpos, other, apos, count, word);
            rpos += 2;
        }

        BigNumber_FixTop();
        // Doubles the cross-product sum in place, since each pair appears twice in the square.
        BigNumber_lshift1(this);
        // The squares are built in a separate number and then added, because each occupies two
        // full words that overlap the cross products.
        squares.BigNumber_sqr_words(other, other.top);
        squares.top = words * 2 + 1;
        squares.BigNumber_FixTop();
        if(BigNumber_Add(this, squares) == 0)
            return 0;
        return 1;
    }

    /**
     * Sets this to floor(2^(2*bits) / modulus), where bits is the modulus bit length, and returns
     * bits + 1 as the shift for Barrett reduction. For a 1024-bit modulus that is 2^2048 / N,
     * returning 1025, or -1 when the division reports failure.
     */
    public int BigNumber_reciprocal(scopuscriptappletJNrm modulus)
    {
        int result = -1;
        scopuscriptappletJNrm remainder = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm power = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm one = new scopuscriptappletJNrm(0);
        one.BigNumber_SetWord(1L);
        int bits = modulus.BigNumber_numbits();
        power.BigNumber_lshift(one, bits * 2);
        if(BigNumber_Div(remainder, power, modulus) != 0)
            result = bits + 1;
        return result;
    }

    /**
     * Schoolbook product: for each word of b, multiplies all of a by it into this at that word's
     * offset and stores the carry just above. A zero operand gives top 0.
     */
    public void BigNumber_mul(scopuscriptappletJNrm a, scopuscriptappletJNrm b)
    {
        int aTop = a.top;
        int bTop = b.top;
        if(aTop == 0 || bTop == 0)
        {
            top = 0;
            return;
        }
        int size = aTop + bTop + 1;
        BigNumber_SetWord(0L);
        BigNumber_Expand((size + 1) * BN_BITS2);
        top = size;
        neg = a.neg ^ b.neg;
        int apos = 0;
        int bpos = 0;
        int rpos = 0;
        for(int n = 0; n < bTop; n++)
        {
            long word = b.d[bpos++];
            // Position rpos + aTop has not been written by earlier rows yet, so the carry is
            // stored there rather than added.
            d[rpos + aTop] = BigNumber_mul_add_word(rpos, a, apos, aTop, word);
            rpos++;
        }

        BigNumber_FixTop();
    }

    // this = a * b mod modulus, using the precomputed reciprocal (Barrett reduction)
    public int BigNumber_mod_mul_reciprocal(scopuscriptappletJNrm a, scopuscriptappletJNrm b, scopuscriptappletJNrm modulus, scopuscriptappletJNrm reciprocal, int bits)
    {
        int rounds = 0;
        scopuscriptappletJNrm product = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm quotient = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm estimate = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm shifted = new scopuscriptappletJNrm(0);
        if(a == b)
        {
            if(product.BigNumber_SQR(a) == 0)
                return 0;
        } else
        {
            product.BigNumber_mul(a, b);
        }
        // Estimates the quotient as ((x >> (bits-1)) * reciprocal) >> (bits-1), which with bits
        // 1025 is two 1024-bit shifts around one multiply.
        shifted.BigNumber_rshift(product, bits - 1);
        estimate.BigNumber_mul(shifted, reciprocal);
        quotient.BigNumber_rshift(estimate, bits - 1);
        estimate.BigNumber_mul(modulus, quotient);
        if(BigNumber_Sub(product, estimate) == 0)
            return 0;
        // The estimate may be a little low, so the modulus is subtracted until the result is below
        // it; a fourth subtraction is treated as failure and returns 0.
        while(BigNumber_Cmp(modulus) >= 0)
        {
            if(rounds++ > 2)
                return 0;
            if(BigNumber_Sub(this, modulus) == 0)
                return 0;
        }
        return 1;
    }

    /**
     * Like BigNumber_SmulAdd but only the carry in acc[1] is added, so the result word is
     * overwritten rather than accumulated.
     */
    public void BigNumber_SMul(long acc[], long word, long lowB, long highB)
    {
        long lowHalf = word & BN_MASK2l;
        long highHalf = word >> BN_BITS4 & BN_MASK2l;
        long product[] = new long[2];
        product[0] = lowHalf;
        product[1] = highHalf;
        BigNumber_mul64(product, lowB, highB);
        long low = product[0];
        long high = product[1];
        // Adding the carry can wrap past 32 bits; the comparison detects the wrap and carries 1
        // into high.
        low += acc[1];
        if((low & BN_MASK2) < acc[1])
            high++;
        acc[1] = high & BN_MASK2;
        acc[0] = low & BN_MASK2;
    }

    /**
     * Sets r[0..count-1] to a times word and returns the carry out of the last word, which
     * BigNumber_Div stores as the extra top word of its product; count must be at least 1.
     */
    public long BigNumber_MulWord(long r[], long a[], long count, long word)
    {
        long carry = 0L;
        int pos = 0;
        long low = word & BN_MASK2l;
        long high = word >> BN_BITS4 & BN_MASK2l;
        long acc[] = new long[2];
        do
        {
            acc[0] = r[pos];
            acc[1] = carry;
            BigNumber_SMul(acc, a[pos], low, high);
            r[pos] = acc[0];
            carry = acc[1];
            if(--count == 0L)
                break;
            acc[0] = r[pos + 1];
            acc[1] = carry;
            BigNumber_SMul(acc, a[pos + 1], low, high);
            r[pos + 1] = acc[0];
            carry = acc[1];
            if(--count == 0L)
                break;
            acc[0] = r[pos + 2];
            acc[1] = carry;
            BigNumber_SMul(acc, a[pos + 2], low, high);
            r[pos + 2] = acc[0];
            carry = acc[1];
            if(--count == 0L)
                break;
            acc[0] = r[pos + 3];
            acc[1] = carry;
            BigNumber_SMul(acc, a[pos + 3], low, high);
            r[pos + 3] = acc[0];
            carry = acc[1];
            if(--count == 0L)
                break;
            pos += 4;
        } while(true);
        return carry;
    }

    /**
     * Treats an untrimmed single zero word the same as top 0.
     */
    public boolean BigNumber_IsZero()
    {
        return top <= 1 && d[0] == 0L;
    }

    /**
     * Returns -1, 0 or 1 for this compared with other. Signs decide first, then word counts, then
     * words from the most significant down; for negatives the order is reversed. Both numbers must
     * be trimmed, or a leading zero word would decide the comparison.
     */
    public int BigNumber_Cmp(scopuscriptappletJNrm other)
    {
        if(neg != other.neg)
        {
            if(neg != 0)
                return -1;
            return 1;
        }
        int greater;
        int less;
        if(neg == 0)
        {
            greater = 1;
            less = -1;
        } else
        {
            greater = -1;
            less = 1;
        }
        if(top > other.top)
            return greater;
        if(top < other.top)
            return less;
        for(int n = top - 1; n >= 0; n--)
        {
            long mine = d[n];
            long theirs = other.d[n];
            if(mine > theirs)
                return greater;
            if(mine < theirs)
                return less;
        }

        return 0;
    }

    // divides the two-word value (high:low) by divisor, 16 bits of quotient per round
    public long BigNumber_div64(long high, long low, long divisor)
    {
        // Returns (high:low) / divisor as a 32-bit quotient, or -1 for a zero divisor or for a
        // high word too large for the divisor's bit length.
        long quotient = 0L;
        int rounds = 2;
        if(divisor == 0L)
            return -1L;
        int bits = BigNumber_numbits_word(divisor);
        // With divisor bit length bits, a high word above 2^bits gives a quotient wider than the
        // result can hold.
        if(bits != BN_BITS2 && high > (1L << bits & BN_MASK2))
            return -1L;
        int shift = BN_BITS2 - bits;
        // Reducing high below the divisor keeps each 16-bit quotient estimate in range.
        if(high >= divisor)
            high = BigNumber_MySub(high, divisor);
        // Normalizes so the divisor's top bit is set; for divisor 0x10000 (17 bits) the shift is
        // 15, and high and low shift with it.
        if(shift != 0)
        {
            divisor = divisor << shift & BN_MASK2;
            high = (high << shift | low >> BN_BITS2 - shift) & BN_MASK2;
            low = low << shift & BN_MASK2;
        }
        long divHigh = (divisor & BN_MASK2h) >> BN_BITS4;
        long divLow = divisor & BN_MASK2l;
        do
        {
            long q;
            // Estimates the next 16-bit quotient digit from the top half of high divided by the
            // divisor's high half, capped at 0xffff.
            if(high >> BN_BITS4 == divHigh)
                q = BN_MASK2l;
            else
                q = high / divHigh;
            // Lowers the estimate while q times the divisor's low half exceeds what remains in
            // (high:low).
            do
            {
                long rest = BigNumber_MySub(high, q * divHigh & BN_MASK2);
                if((rest & BN_MASK2h) != 0L || (divLow * q & BN_MASK2) <= ((rest << BN_BITS4 & BN_MASK2) + ((low & BN_MASK2h) >> BN_BITS4) & BN_MASK2))
                    break;
                q = BigNumber_MySub(q, 1L);
            } while(true);
            long productHigh = q * divHigh & BN_MASK2;
            long productLow = q * divLow & BN_MASK2;
            long carry = productLow >> BN_BITS4;
            productLow = productLow << BN_BITS4 & BN_MASK2h;
            productHigh = productHigh + carry & BN_MASK2;
            // The subtraction of q*divisor is done across two 32-bit words, with a borrow from low
            // into high.
            if(low < productLow)
                productHigh = productHigh + 1L & BN_MASK2;
            low = BigNumber_MySub(low, productLow);
            // If the estimate was still one too large, the divisor is added back and q drops by
            // one.
            if(high < productHigh)
            {
                high = high + divisor & BN_MASK2;
                q = BigNumber_MySub(q, 1L);
            }
            high = BigNumber_MySub(high, productHigh);
            if(--rounds == 0)
                return quotient | q;
            // After the first round, q becomes the upper 16 bits of the quotient, and the
            // remainder moves up 16 bits for the second digit.
            quotient = q << BN_BITS4 & BN_MASK2;
            high = (high << BN_BITS4 | low >> BN_BITS4) & BN_MASK2;
            low = (low & BN_MASK2l) << BN_BITS4;
        } while(true);
    }

    /**
     * Signed addition. Mixed signs are turned into subtraction of magnitudes, and two negatives
     * into addition of magnitudes. Signs are cleared temporarily and set back on operands that are
     * not this. It always returns 1 once the magnitudes are added.
     */
    public int BigNumber_Add(scopuscriptappletJNrm a, scopuscriptappletJNrm b)
    {
        // For example, -a + b is computed as b - a with a's sign cleared during the call.
        if(a.neg != b.neg)
        {
            int result = 0;
            if(a.neg != 0)
            {
                a.neg = 0;
                result = BigNumber_Sub(b, a);
                if(a != this)
                    a.neg = 1;
            } else
            {
                b.neg = 0;
                result = BigNumber_Sub(a, b);
                if(b != this)
                    b.neg = 1;
            }
            return result;
        }
        if(a.neg != 0)
        {
            a.neg = 0;
            b.neg = 0;
            int result = BigNumber_Add(a, b);
            if(a != this)
                a.neg = 1;
            if(b != this)
                b.neg = 1;
            return result;
        }
        // The longer operand goes first so the carry loop only runs over the longer one's
        // remaining words.
        if(a.top < b.top)
        {
            scopuscriptappletJNrm swap = a;
            a = b;
            b = swap;
        }
        int longTop = a.top;
        int shortTop = b.top;
        BigNumber_Expand((longTop + 1) * BN_BITS2);
        top = longTop;
        neg = 0;
        int apos = 0;
        int bpos = 0;
        int rpos = 0;
        long carry = 0L;
        int n;
        for(n = 0; n < shortTop; n++)
        {
            long x = a.d[apos++];
            long y = b.d[bpos++];
            long sum;
            if(carry != 0L)
            {
                // With a carry in, x + y + 1 overflows exactly when y >= 0xffffffff - x; for x =
                // 0xffffffff and y = 0 the sum is 0 with carry 1.
                if(y >= (~x & BN_MASK2))
                    carry = 1L;
                else
                    carry = 0L;
                sum = x + y + 1L & BN_MASK2;
            } else
            {
                sum = x + y & BN_MASK2;
                if(sum < x)
                    carry = 1L;
                else
                    carry = 0L;
            }
            d[rpos++] = sum;
        }

        // Carries into the rest of the longer number until a word does not wrap, then appends a
        // word holding 1 if the carry passes the top.
        if(carry != 0L)
        {
            while(n < longTop)
            {
                long x = a.d[apos++];
                long sum = x + 1L & BN_MASK2;
                d[rpos++] = sum;
                if(sum < x)
                    carry = 1L;
                else
                    carry = 0L;
                n++;
                if(carry == 0L)
                    break;
            }

            if(n >= longTop && carry != 0L)
            {
                d[rpos++] = 1L;
                top++;
            }
        }
        for(; n < longTop; n++)
            d[rpos++] = a.d[apos++];

        return 1;
    }

    /**
     * Sets this to a - b for magnitudes, assuming a >= b; signs are ignored and the result is
     * trimmed.
     */
    public void BigNumber_Sub2(scopuscriptappletJNrm a, scopuscriptappletJNrm b)
    {
        int longTop = a.top;
        int shortTop = b.top;
        int apos = 0;
        int bpos = 0;
        int rpos = 0;
        long borrow = 0L;
        long n;
        for(n = 0L; n < shortTop; n++)
        {
            long x = a.d[apos++];
            long y = b.d[bpos++];
            long diff;
            if(borrow != 0L)
            {
                // With a borrow in, x - y - 1 borrows again when x <= y.
                if(x <= y)
                    borrow = 1L;
                else
                    borrow = 0L;
                diff = BigNumber_MySub(x, y + 1L & BN_MASK2);
            } else
            {
                if(x < y)
                    borrow = 1L;
                else
                    borrow = 0L;
                diff = BigNumber_MySub(x, y);
            }
            d[rpos++] = diff & BN_MASK2;
        }

        // Propagates the borrow upward: a word of 0 becomes 0xffffffff and keeps borrowing, while
        // any other word absorbs it, for example 5 becomes 4.
        if(borrow != 0L)
        {
            long x;
            long diff;
            do
            {
                if(n >= longTop)
                    break;
                n++;
                x = a.d[apos++];
                diff = BigNumber_MySub(x, 1L) & BN_MASK2;
                d[rpos++] = diff;
            } while(x <= diff);
        }
        for(; n < longTop; n++)
            d[rpos++] = a.d[apos++];

        top = longTop;
        BigNumber_FixTop();
    }

    /**
     * Signed subtraction. Negative operands are reduced to BigNumber_Add or BigNumber_Sub on
     * magnitudes, with signs cleared during the call and restored afterwards. Two non-negatives
     * compare magnitudes so that BigNumber_Sub2 always subtracts the smaller from the larger.
     */
    public int BigNumber_Sub(scopuscriptappletJNrm a, scopuscriptappletJNrm b)
    {
        // -a - (-b) becomes b - a, and -a - b becomes -(a + b).
        if(a.neg != 0)
        {
            int result = 0;
            if(b.neg != 0)
            {
                b.neg = 0;
                a.neg = 0;
                result = BigNumber_Sub(b, a);
                if(a != this)
                    a.neg = 1;
                if(b != this)
                    b.neg = 1;
            } else
            {
                a.neg = 0;
                result = BigNumber_Add(a, b);
                a.neg = 1;
                neg = 1;
            }
            return result;
        }
        // a - (-b) becomes a + b.
        if(b.neg != 0)
        {
            b.neg = 0;
            int result = BigNumber_Add(a, b);
            if(b != this)
                b.neg = 1;
            return result;
        }
        int words;
        if(a.top > b.top)
            words = a.top;
        else
            words = b.top;
        BigNumber_Expand(words * BN_BITS2);
        // When a < b, the result is -(b - a), for example 3 - 5 gives magnitude 2 with neg set.
        if(a.BigNumber_Cmp(b) < 0)
        {
            BigNumber_Sub2(b, a);
            neg = 1;
        } else
        {
            BigNumber_Sub2(a, b);
            neg = 0;
        }
        return 1;
    }

    // 32-bit subtraction with wrap-around
    public long BigNumber_MySub(long a, long b)
    {
        // For a < b the result wraps modulo 2^32, so MySub(1, 2) is 0xffffffff.
        if(a < b)
            return 0x100000000L - b + a;
        else
            return a - b;
    }

    // this = dividend / divisor, remainder = dividend % divisor (schoolbook long division)
    public int BigNumber_Div(scopuscriptappletJNrm remainder, scopuscriptappletJNrm dividend, scopuscriptappletJNrm divisor)
    {
        // A zero dividend returns 0 without setting the quotient or the remainder, which callers
        // treat as failure.
        if(dividend.BigNumber_IsZero())
            return 0;
        // A dividend smaller than the divisor gives quotient 0 and the dividend as remainder.
        if(dividend.BigNumber_Cmp(divisor) < 0)
        {
            remainder.BigNumber_Copy(dividend);
            BigNumber_SetWord(0L);
            return 1;
        }
        scopuscriptappletJNrm product = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm num = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm sdiv = new scopuscriptappletJNrm(0);
        // Shift that sets the top bit of the divisor's highest word; for a 1000-bit divisor it is
        // 24, and for a 1024-bit divisor it is a full 32 bits.
        int shift = BN_BITS2 - divisor.BigNumber_numbits() % BN_BITS2;
        sdiv.BigNumber_lshift(divisor, shift);
        shift += BN_BITS2;
        // The numerator is shifted one word further than the divisor, and the loop below stops at
        // offset 1, so the zero word added at the bottom never produces a quotient digit.
        num.BigNumber_lshift(dividend, shift);
        int divTop = sdiv.top;
        int numTop = num.top;
        int loops = numTop - divTop;
        scopuscriptappletJNrm part = new scopuscriptappletJNrm(0);
        // The window part holds num's words from offset upward, and the quotient digit found there
        // goes into word offset - 1.
        int offset = loops;
        part.BigNumber_CopyOffSet(num, offset);
        // The top two words of the normalized divisor are used to estimate and check each quotient
        // digit.
        long divHigh = sdiv.d[divTop - 1];
        long divNext;
        if(divTop == 1)
            divNext = 0L;
        else
            divNext = sdiv.d[divTop - 2];
        int numPos = numTop - 1;
        neg = 0;
        top = loops;
        BigNumber_Expand((loops + 1) * BN_BITS2);
        int resPos = loops - 1;
        product.BigNumber_Expand((divTop + 1) * BN_BITS2);
        // The first window can hold the divisor at most once thanks to normalization, so the top
        // digit is 1 or the quotient is one word shorter.
        if(part.BigNumber_Cmp(sdiv) >= 0)
        {
            part.BigNumber_Sub(part, sdiv);
            num.BigNumber_AtualizaOffSet(part, offset);
            d[resPos] = 1L;
            d[top - 1] = 1L;
        } else
        {
            top = top - 1;
        }
        resPos--;
        // Each pass moves the window down one word and finds one quotient digit, loops - 1 digits
        // in all.
        for(int n = 0; n < loops - 1;)
        {
            offset--;
            part.BigNumber_CopyOffSet(num, offset);
            long n0 = num.d[numPos];
            long n1 = num.d[numPos - 1];
            long q;
            // When the top numerator word equals the divisor's top word, the digit estimate is
            // capped at 0xffffffff; otherwise the top two numerator words are divided by the top
            // divisor word.
            if(n0 == divHigh)
                q = BN_MASK2;
            else
                q = BigNumber_div64(n0, n1, divHigh);
            long halves[] = new long[2];
            // lower the estimated quotient digit until it is not too large
            do
            {
                long qLow = q & BN_MASK2l;
                long qHigh = q >> BN_BITS4 & BN_MASK2l;
                halves[0] = divNext & BN_MASK2l;
                halves[1] = divNext >> BN_BITS4 & BN_MASK2l;
                BigNumber_mul64(halves, qLow, qHigh);
                long nextLow = halves[0];
                long nextHigh = halves[1];
                halves[0] = divHigh & BN_MASK2l;
                halves[1] = divHigh >> BN_BITS4 & BN_MASK2l;
                BigNumber_mul64(halves, qLow, qHigh);
                long topLow = halves[0];
                long topHigh = halves[1];
                // Computes the remainder of the top two numerator words after q times the top
                // divisor word; a wrap here is a borrow into the high product.
                long rest = BigNumber_MySub(n1, topLow);
                if(rest > n1)
                    topHigh = topHigh + 1L & BN_MASK2;
                // The estimate is kept once that remainder needs more than one word, or once q
                // times the second divisor word fits within the remainder and the next numerator
                // word.
                if(BigNumber_MySub(n0, topHigh) != 0L || nextHigh < rest || nextHigh == rest && nextLow <= num.d[numPos - 2])
                    break;
                q = BigNumber_MySub(q, 1L);
            } while(true);
            // product is q times the whole divisor, with its carry as the extra top word and zero
            // words trimmed before the subtraction.
            long carry = BigNumber_MulWord(product.d, sdiv.d, divTop, q);
            if(carry != 0L)
                product.d[divTop] = carry;
            else
                product.d[divTop] = 0L;
            int length;
            for(length = divTop + 1; length > 0 && product.d[length - 1] == 0L; length--);
            product.top = length;
            int partTop = part.top;
            part.BigNumber_Sub(part, product);
            // The window's length change after subtracting is applied to num before the words are
            // written back.
            num.top = num.top + part.top - partTop;
            num.BigNumber_AtualizaOffSet(part, offset);
            // A negative window means q was one too large, so the divisor is added back and the
            // digit lowered.
            if(part.neg != 0)
            {
                q--;
                int negativeTop = part.top;
                part.BigNumber_Add(part, sdiv);
                num.top += part.top - negativeTop;
                num.BigNumber_AtualizaOffSet(part, offset);
            }
            d[resPos--] = q;
            numPos--;
            n++;
        }

        // Undoes both normalization shifts, leaving the remainder on the original scale.
        remainder.BigNumber_rshift(num, shift);
        return 1;
    }

    /**
     * Tests one bit counted from the least significant; bit 33 is bit 1 of word 1, and bits beyond
     * top read as 0.
     */
    public boolean BigNumber_is_bit_set(int bit)
    {
        int word = bit / BN_BITS2;
        int bitInWord = bit % BN_BITS2;
        if(top <= word)
            return false;
        if((d[word] & 1L << bitInWord & BN_MASK2) != 0L)
            return true;
        else
            return false;
    }

    // this = base ^ exponent mod modulus (right-to-left square and multiply)
    public int BigNumber_ModExp(scopuscriptappletJNrm base, scopuscriptappletJNrm exponent, scopuscriptappletJNrm modulus)
    {
        scopuscriptappletJNrm power = new scopuscriptappletJNrm(0);
        scopuscriptappletJNrm reciprocal = new scopuscriptappletJNrm(0);
        // Reduces the base modulo the modulus first; the quotient goes to a throwaway number, and
        // a zero base makes this return 0.
        if((new scopuscriptappletJNrm(0)).BigNumber_Div(power, base, modulus) == 0)
            return 0;
        // Bit 0 is handled here and bits 1 up to bits-1 in the loop. For exponent 5 (binary 101),
        // the result starts at base, the power is squared to base^2 and then base^4, and bit 2
        // multiplies it in to give base^5.
        int bits = exponent.BigNumber_numbits();
        if((exponent.d[0] & 1L) != 0L)
            BigNumber_Copy(power);
        else
            BigNumber_SetWord(1L);
        // The reciprocal is computed once and shared by every Barrett multiply in the loop.
        int reciprocalBits = reciprocal.BigNumber_reciprocal(modulus);
        if(reciprocalBits == -1)
            return 0;
        // power holds base^(2^n) after each squaring and is multiplied into this only for set
        // exponent bits; any failed step returns 0.
        for(int n = 1; n < bits; n++)
        {
            if(power.BigNumber_mod_mul_reciprocal(power, power, modulus, reciprocal, reciprocalBits) == 0)
                return 0;
            if(exponent.BigNumber_is_bit_set(n) && BigNumber_mod_mul_reciprocal(this, power, modulus, reciprocal, reciprocalBits) == 0)
                return 0;
        }

        return 1;
    }

    /**
     * Reads length big-endian bytes into 32-bit words, placing the first bytes in the top word,
     * which may hold fewer than four. For 6 bytes, the first 2 form d[1] and the last 4 form d[0].
     * Zero length gives the value zero.
     */
    public void BigNumber_bin2bn(short bytes[], int length)
    {
        int pos = 0;
        long word = 0L;
        int remaining = length;
        if(remaining == 0)
        {
            top = 0;
            return;
        }
        BigNumber_Expand((remaining + 2) * 8);
        // Words needed and the byte position at which the first word is complete; 6 bytes gives 2
        // words and 1 as the starting count.
        int words = (remaining - 1) / BN_BYTES + 1;
        int byteInWord = (remaining - 1) % BN_BYTES;
        top = words;
        while(remaining-- > 0)
        {
            // Each byte is ORed in below the previous ones, so the values must be from 0 to 255.
            word = (word << 8 | bytes[pos++]) & BN_MASK2;
            if(byteInWord-- == 0)
            {
                d[--words] = word;
                word = 0L;
                byteInWord = BN_BYTES - 1;
            }
        }
        BigNumber_FixTop();
    }

    /**
     * Writes the number's bytes most significant first into out and returns how many were written.
     * Leading zero bytes are left out, so a zero value writes nothing and returns 0.
     */
    public int BigNumber_bn2bin(short out[])
    {
        int pos = 0;
        int n;
        int count = n = BigNumber_numbytes();
        while(n-- > 0)
        {
            // Byte n counted from the least significant sits in word n/4 at bit offset 8*(n%4);
            // for example, byte 5 is bits 8 to 15 of d[1].
            short value = (short)(d[n / BN_BYTES] >> 8 * (n % BN_BYTES) & 255L);
            out[pos++] = value;
        }
        return count;
    }
}
