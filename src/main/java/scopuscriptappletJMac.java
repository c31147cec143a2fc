/*
 * Encrypts a text string with an RSA public key and returns the ciphertext as Base64, inside an
 * applet whose background colour comes from page parameters. The class plays two roles: the
 * applet, and a multiword integer, since instances built with the int constructor use the fields
 * d, top, max and neg as a number. cript packs the characters into bytes with processaBloco, then
 * KeyPb_Enc pads them in the block-type-2 layout and computes the ciphertext through
 * BigNumber_ModExp. BigNumber_ModExp relies on Div, reciprocal and mod_mul_reciprocal, and its
 * result goes through bn2bin and then Base64Encode. init must run first because cript and
 * mouseMove both use the key object k that it builds.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class scopuscriptappletJMac extends Applet {

	public int Existe	= 555;
	String	strId		= "Versao: IBJ2EE Teste";        

	   /**
	    * Source of padding bytes; only the key constructor sets it, so in the applet and in number
	    * instances it stays null.
	    */
	   private Random rd;
	   // 128-byte RSA public modulus (big-endian) of the server's key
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
	    * Public exponent as big-endian bytes; the key constructor reads exactly three of them.
	    */
	   short[] exp={0x01, 0x00, 0x01};

	   /**
	    * Key-holding instance built in init; cript and mouseMove delegate all key work to it.
	    */
	   scopuscriptappletJMac k;
	   /**
	    * Milliseconds at init; cript reseeds with the time elapsed since then.
	    */
	   private long lInic;
	   

/********************************************************/

	   String strBase64	= (new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));        

	   /**
	    * Modulus and exponent as numbers; only the key constructor fills them, so they are
	    * non-null only on k.
	    */
	   public scopuscriptappletJMac N;
	   public scopuscriptappletJMac E;

/********************************************************/
	public void init() {
		lInic		= (new Date()).getTime();
		
	    try{
	    	// On failure the method returns early, leaving k null and the background unchanged.
	    	k = new scopuscriptappletJMac(pk, 128, exp, 3);
	    } catch (Exception e) {
	    	showStatus("Erro no processamento de dados.");
	    	return;
	    }
	    
	    String Rr	= getParameter("R");
	    String Gg	= getParameter("G");
	    String Bb	= getParameter("B");
	    
	    // A colour is used only when all three parameters are present. Integer.parseInt throws on
	    // non-numeric text and Color throws for values outside 0–255, and init catches neither.
	    if ((Rr != null) && (Gg != null) && (Bb != null)) {
	        int Rrgb = Integer.parseInt(Rr);
	        int Ggrb = Integer.parseInt(Gg);
	        int Bbrb = Integer.parseInt(Bb);
	        
	        Color c = new Color(Rrgb, Ggrb, Bbrb);
	        setBackground (c);
	    } else {
	        // Fixed default colour when any of R, G or B is missing.
	        Color c = new Color(0xff, 0xff, 0xce);
	        setBackground (c);
	    }
	    

	}
	public void start() {
	}

	/**
	 * The applet loader needs this public no-argument constructor; rd, N and E stay null here,
	 * which is why the key work goes through k.
	 */
	public scopuscriptappletJMac() {
	}
	
	/**
	 * Each mouse move adds x+y to k's generator as extra seed material; returning true marks the
	 * event as handled.
	 */
	public boolean mouseMove( Event evt, int x, int y ) {

		k.KeyPb_Randomize( x+y );
	
		return true;
	}
	
	/**
	 * Treats each of the first ilen values as one byte (0–255) and turns every group of three into
	 * four alphabet characters, padding a short last group with '='. Example: bytes 0x4D, 0x61
	 * give j=2, so the indices are 19, 22 and 4 and the output is "TWE=". With ilen 0 the result
	 * is the empty string.
	 */
	private String Base64Encode( short[] strIn, int ilen) {

		int				j	= 0;
		short[]			Buff= new short[3];
		String			strBuff = new String();

		// i advances by j, the number of bytes actually taken, so only the final group can hold
		// one or two bytes.
		for(int i = 0; i < ilen; i += j)
		{
	        for(j = 0; j < 3 && (i + j) < ilen; j++)
	        {
	        	Buff[j] = strIn[i+j];
	        }
	        
	        // Each case reads only Buff[0..j-1], so bytes left in Buff from the previous group
	        // never leak into a short final group.
	        switch(j)
	        {
	        // A full 24-bit group split into four 6-bit indices: the top 6 bits of byte 0, then
	        // 2+4, then 4+2, then the low 6 of byte 2.
	        case 3:
				strBuff = strBuff + strBase64.charAt(( Buff[0] >>2) & 0x3f);
				strBuff = strBuff + strBase64.charAt(( (Buff[0] & 0x03) << 4) + ( (Buff[1] & 0xF0) >> 4) );
				strBuff = strBuff + strBase64.charAt(( (Buff[1] & 0x0F) << 2) + ( (Buff[2] & 0xC0 ) >> 6 ) );
				strBuff = strBuff + strBase64.charAt( (Buff[2] & 0x3F) );
				break;
			case 2:
				strBuff = strBuff + strBase64.charAt(( Buff[0] >>2) & 0x3f);
				strBuff = strBuff + strBase64.charAt(( (Buff[0] & 0x03) << 4) + ( (Buff[1] & 0xF0) >> 4) );
				strBuff = strBuff + strBase64.charAt(( (Buff[1] & 0x0F) << 2));
				strBuff = strBuff + "=";
				break;
			case 1:
				strBuff = strBuff + strBase64.charAt(( Buff[0] >>2) & 0x3f);
				strBuff = strBuff + strBase64.charAt(( (Buff[0] & 0x03) << 4));
				strBuff = strBuff + "==";
				break;
			}
		}

		return strBuff;
	}
	/***********************************************************************/
	private boolean processaBloco(String strIn, short[] strOut) {
		
			// strOut has 64 slots in cript, so a string of 64 or more characters throws
			// ArrayIndexOutOfBoundsException at the terminator or earlier; that is caught here and
			// reported as false.
			try
			{
				int i = 0;
				for (i = 0; i < strIn.length(); i++)
				{
					// one byte per character, as the server reads it (ISO-8859-1)
					if (strIn.charAt(i) > 255)
						return false;
					strOut[i] = (short)strIn.charAt(i);
				}
					
				// The trailing zero is counted by cript's length+1, so it is encrypted along with
				// the text.
				strOut[i] = (short)'\0';
			
			}
			catch(Exception e)
			{
				return false;
			}
			return true;
	}
	/***********************************************************************/
	public String cript(String mString) {
		
		// Criptor holds up to 63 character bytes plus the terminator; M2 receives one ciphertext
		// byte per slot for the 128-byte modulus.
		short[]			Criptor	= new short[64];
		short[]         M2  		= new short[128];
		Date dNw		= new Date();
		
		// Reseeds with elapsed milliseconds on every call, on top of the generator's own seed.
		k.KeyPb_Randomize( dNw.getTime() - lInic );

		
		try
		{
			// Null or empty input returns "" without encrypting or touching the status line.
			if (mString == null || mString.compareTo("") == 0)
				return "";
			else
			{
				if (!processaBloco(mString, Criptor))
				{
					showStatus("Erro nos dados.");
					return "";
				}
				// KeyPb_Enc returns -1 when the block is longer than the modulus length minus 11
				// bytes (117 for 128 bytes) and 0 when BigNumber_ModExp fails; either one becomes
				// the exception below.
				int iLen = k.KeyPb_Enc( Criptor, M2, mString.length()+1 );
				if (iLen <= 0)
					throw new Exception("KeyPb_Enc: " + iLen);
				return Base64Encode( M2, iLen );
			}
		}
		catch(Exception e)
		{
			// Failures return text starting with "err: ". Neither ':' nor a space is in the Base64
			// alphabet, so callers can tell it apart from real output.
			String Err = new String("err: " + e.toString());
	    	showStatus("Erro no processamento de dados.");
	    	return Err;
		}
		
	}

	
	public void paint(Graphics g) {
	}
/********************************************************/
public scopuscriptappletJMac(short[] n, int n_len, short[] e, int e_len)
{
	
	// Only key objects get a generator, so KeyPb_Enc and KeyPb_Randomize work only on an instance
	// made by this constructor.
	rd    = new SecureRandom();
	// draw once so the generator seeds itself; later setSeed calls add to that seed
	rd.nextBytes(new byte[1]);

	
		// Both byte arrays are read big-endian into word arrays; the int argument only selects the
		// number constructor.
		N = new scopuscriptappletJMac(0); 
		N.BigNumber_bin2bn(n, n_len);

		E = new scopuscriptappletJMac(0); 
		E.BigNumber_bin2bn(e, e_len);

}
/********************************************************/
public int KeyPb_Enc(short[] src, short[] dst, int src_len)
{
	int i, j, k, ret;
    int num;
	
	// t holds the padded block as a number and r1 the encrypted result.
	scopuscriptappletJMac t = new scopuscriptappletJMac(0);
	scopuscriptappletJMac r1 = new scopuscriptappletJMac(0);
	
	ret = -1;

	// num is the modulus length in bytes; the padded block is built to exactly that length.
	num = N.BigNumber_numbytes();
 
	// Eleven bytes are reserved: two header bytes, at least eight padding bytes and one zero
	// separator.
	if(src_len > num - 11)
		return(-1);
	
	short buf[] = new short[num];
	
	i = 0;
	
    /* pad[1] is BT (block type) */
    buf[i++] = (short)0;
	buf[i++] = (short)2;
		   
	/* put in non-zero random padding */
	int r = 0;
	// The padding fills whatever is left, num-3-src_len bytes. Example: num 128 and src_len 6 give
	// 119 padding bytes, and 2+119+1+6 = 128.
	for(j = 0; j < (num - 3 - src_len); j++)
	{
		// Zero low bytes are drawn again, because a zero inside the padding would be taken as the
		// separator.
		do{
			r = rd.nextInt();
		} while( (r & 0xFF) == 0 );
		
		// Negating keeps the low byte non-zero, since (256 - b) mod 256 is non-zero for b in
		// 1..255. Integer.MIN_VALUE cannot reach here because its low byte is zero.
		if( r < 0 )
		  r = r * (-1);
		
		buf[i++] =  (short)(r & 0xFF);

	}
	
	/* zero separator before the data */
	buf[i++] = (short)0;
	
	/* copy the source data after the padding */
	for(j = 0; j < src_len; j++)
		buf[i+j] = src[j];
	
	// The leading zero byte keeps the block below 2^(8(num-1)), which a num-byte modulus is at
	// least, so the block is smaller than N.
	t.BigNumber_bin2bn(buf, num);
	
	// Returning 0 lets cript report the failure.
	if(r1.BigNumber_ModExp( t, E, N) == 0)
		return(0);
	
	r1.BigNumber_numbytes();	
	// bn2bin writes the minimal big-endian bytes, so i can be smaller than num when the result has
	// leading zero bytes.
	i = r1.BigNumber_bn2bin( dst );
	
	/* Add in leading zeros when needed */
	if (i < 128)
	{
		// Moves the i bytes to the right end of the 128 slots. Example: i=127 copies dst[126..0]
		// to dst[127..1].
		for (j = 128-1; j >= (128 - i); j--)
			dst[j] = dst[j-(128-i)];
	}
					
	// Zeroes the vacated leading slots, so the caller always gets num bytes.
	for (k = 0; k < num - i; k++)
		dst[k] = 0;
	
	ret = num;

	return(ret);
}
/********************************************************/
public void KeyPb_Randomize(long a)
{
	// SecureRandom.setSeed adds to the existing seed and does not replace it, so mouse or time
	// values cannot make the padding repeat.
	rd.setSeed( a );

}
/********************************************************/
public String KeyPb_String( short[] str, int len )
{
	int i;
	// Builds lowercase hex, two digits per value for values 0–255. Example: 10 gives "0a" and 200
	// gives "c8".
	String strKey = new String();

	for(i = 0; i < len; i++) {
		  // Single-digit values get a leading "0" so every value takes two characters.
		  if (str[i] < 16)
			strKey = strKey + "0"; 
			strKey = strKey + Integer.toString(str[i], 16);
	}


		return strKey;

}

/********************************************************/
	public scopuscriptappletJMac(int Init)
	{	
		
		// Room for 38 words while max records 37, leaving one spare slot beyond the stated
		// capacity. The argument is ignored.
		d = new long[38];
	    top = 0;	
	    max = 37;	
	    neg = 0;
	}
/********************************************************/
	 public final static int BN_BITS2         =32;
	 public final static int BN_BITS4         = (BN_BITS2/2);
	 public final static long BN_MASK2         = (0xffffffffL);
	 public final static long BN_MASK2l        = (0xffff);
	 /**
	  * BN_MASK2h1 keeps the top 17 bits of a word; sqr64 uses it to double a cross product's high
	  * part.
	  */
	 public final static long BN_MASK2h        =(0xffff0000L);
	 public final static long BN_MASK2h1       =(0xffff8000L);

	 /**
	  * Top bit of a word; lshift1 uses it to detect the carry out of each word.
	  */
	 public final static long BN_TBIT=(0x80000000L);
	    
	 public final static int BN_BYTES  = (BN_BITS2/8);

	 /**
	  * Words are little-endian: d[0] is least significant. top counts the used words and is 0 for
	  * zero after FixTop, and neg is 0 or 1.
	  */
	 public long[] d;
	 public int top;
	 public int max;
	 public int neg;
	 
	/**
	 * Bit length of a value in 0..255. Example: 100 gives 7, 1 gives 1 and 0 gives 0.
	 */
	public int BigNumber_numbits_wordaux(long w)
{

	if(w > 127)
		return 8;
	if(w > 63)
		return 7;
	if(w > 31 )
		return 6;
	if(w > 15)
		return 5;
	if(w > 7)
		return 4;
	if(w > 3)
		return 3;
	if(w > 1)
		return 2;
	
	return (int)w;
}

/********************************************************/
public int BigNumber_numbits_word(long l)
{
	
	// Picks the highest non-zero byte and adds its bit offset. Example: 0x12345 is over 0xFFFF but
	// not over 0xFFFFFF, so the result is bits(1)+16 = 17.
	if ((l&(~BN_MASK2l)) != 0) 
	{
		if ((l&(~0xffffffL)) != 0)
			return BigNumber_numbits_wordaux( l>>24 )+24;
		else
			return BigNumber_numbits_wordaux( l>>BN_BITS4 )+BN_BITS4;
	}
	else 
	{
		if ((l&(0xff00)) != 0)
			return BigNumber_numbits_wordaux( l>>8 )+8;
		else
			return BigNumber_numbits_wordaux( l );
	}

}

/********************************************************/
public int BigNumber_numbits()
{

	long l;
	int bn;

	// Total bits = 32 per word below the top, plus the top word's bit length. Example: top=2 and
	// d[1]=5 give 32+3 = 35. This assumes FixTop has removed high zero words.
	if (top == 0)
		return 0;


	l = d[top-1];
	bn=(top-1) * BN_BITS2;

	if(l==0)
	  return(0);

	return(bn+BigNumber_numbits_word(l));
}

/********************************************************/
public int BigNumber_numbytes()
{
	// Rounds up: 35 bits give 5 bytes.
	return ((BigNumber_numbits()+7) / 8);

}

/********************************************************/
public void BigNumber_Expand2(int bits)
{
	
	// Grows to twice the words needed. Example: 1100 bits need 35 words, so max becomes 70 and the
	// array holds 71.
	while (bits > (max) * BN_BITS2 )
	{
		int num = (bits + BN_BITS2 - 1) / BN_BITS2;
		num = num * 2;

		// the previous words are not carried over to the new array
		long[] dd = new long[num+1];
		int i;
		for (i = max; i < (num+1) - max; i++)
			dd[i] = 0;
		max = num;
		d = dd;
	} 

	
	 
}
/********************************************************/
public void BigNumber_Clear()
{
	// Zeroes every word up to max and resets the number to non-negative zero.
	for(int i = 0; i < max; i++) d[i] = 0;
		top = 0;		
		neg = 0;
}
/********************************************************/
public void BigNumber_Expand(int bits)
{

	// Grows only when the whole words in bits exceed max. Example: with max 37, 1216 bits means 38
	// words and triggers growth.
	if ((bits / BN_BITS2) > max)
		BigNumber_Expand2(bits);

}
/********************************************************/
public void BigNumber_Copy(scopuscriptappletJMac a )
{
	int i; 
	// Copies a's used words and sign into this number.
	BigNumber_Expand(a.top * BN_BITS2);
	for (i=0; i < a.top; i++) 
		d[i] = a.d[i];

	for (int j = a.top; j < (max) - a.top; j++) 
		d[j] = 0;

	top=a.top;
	neg=a.neg;
	
}
/********************************************************/
public void BigNumber_CopyOffSet(scopuscriptappletJMac a, int offset) 
{
	int i;
	
	// Copies the words of a from offset up to a.top into d starting at 0, a right shift by whole
	// words. Example: a.top 10 and offset 7 give top 3.
	BigNumber_Expand(a.max * BN_BITS2);

	for (i=offset; i < a.top; i++)
		 d[i-offset] = a.d[i];

	top = i - offset;

	for (int j = a.top; j < (max) - top; j++) 
		d[j] = 0;
}
/********************************************************/
public void BigNumber_AtualizaOffSet(scopuscriptappletJMac a, int offset) 
{
	int i;
	
	// Reverse of CopyOffSet: writes a's words back into this number at offset. Div uses it to
	// store a reduced window back into the shifted numerator.
	for (i = 0; i < a.top && top >= (i+offset); i++) 
		d[i+offset] = a.d[i];


}
/********************************************************/
public void BigNumber_SetWord(long w) 
{
	
	// Result is the single word w, with top 0 when w is zero.
	BigNumber_Expand(BN_BITS2);
	
	neg=0;
	top = 0;

	for (int j = 0; j < max ; j++) 
		d[j] = 0;

	d[0] = w;
	if (d[0] != 0) {
		top=1;
	}
}
/********************************************************/
public void BigNumber_FixTop()
{
	// Drops high zero words so numbits, Cmp and IsZero see a normalized length; an all-zero number
	// ends with top 0.
	int i = top - 1;
	
	 while (top>0) 
	{
	     if (d[i--] != 0L) break;
		   top--;
	}
	

}
/********************************************************/
void BigNumber_lshift1(scopuscriptappletJMac a)
{
	long t, c;
	int i = 0, j = 0;

	// Doubles a into this number. It also works in place, because each word is read before the
	// same index is written.
	if (this != a)
	{
		neg=a.neg;
		BigNumber_Expand((a.top+1) * BN_BITS2);

		top=a.top;
	}
	else
		BigNumber_Expand((a.top+1) * BN_BITS2);

	c=0;
	for (long k = 0; k < a.top; k++)
	{
		t=a.d[i++];
		d[j++]=((t<<1)|c) & BN_MASK2;
		// The bit shifted out of each word becomes the low bit of the next one.
		if ((t&BN_TBIT) != 0) 
			c=1;
		else 
			c=0;
	}
	// A carry out of the top word becomes a new top word of 1.
	if (c != 0) 
	{
		d[j]=1;
		top++;
	}
}

/********************************************************/
public void BigNumber_lshift(scopuscriptappletJMac a,int n)
{
	int k, nw, lb, rb;
	long t;
	
	neg=a.neg;
	// Splits n into whole words and leftover bits. Example: n=40 gives nw=1, lb=8 and rb=24.
	nw=n/BN_BITS2;
	lb=n%BN_BITS2;
	rb=BN_BITS2-lb;

	BigNumber_Expand(a.top * BN_BITS2 + n);

	// The target top word is cleared first because the loop ORs each word's spilled high bits into
	// it.
	d[a.top + nw] = 0;
	if (lb == 0)
	{
		for (k = a.top - 1; k >= 0; k--)
			d[nw + k] = a.d[k];
	}
	else
	{
		for (k = a.top - 1; k >= 0; k--)
		{
			t=a.d[k];
			// Bits that overflow word k land in word k+1; the low part goes into word k.
			d[nw+k+1]|=(t>>rb);
			d[nw+k]=(t<<lb) & BN_MASK2;
		}
	}

	for (k = 0; k < nw; k++)
		d[k]=0;

	// Counts the possible spill word, then FixTop trims it if it is zero.
	top=a.top+nw+1;

	BigNumber_FixTop();
}
/********************************************************/
public void BigNumber_rshift(scopuscriptappletJMac a,int n)
{

	int i, j, k, nw, lb, rb;
	long c=0;

	neg=a.neg;
	nw=n/BN_BITS2;
	lb=n%BN_BITS2;
	rb=BN_BITS2-lb;
	// Shifting past every word gives zero.
	if ((nw > a.top))  {
		BigNumber_SetWord( 0); 
		return; 
	} 

	BigNumber_Expand(( (a.top-nw) + 1) * BN_BITS2);

	i=nw;
	j = 0;
	top=a.top-nw;
	if (lb==0)
	{
		// With no bit shift, words are copied down by nw, including one word past the new top.
		for (k=0; k<top+1; k++)
			d[j++]=a.d[i++];
	}
	else
	{
		// Each result word takes word i shifted right by lb and fills its high bits from word i+1
		// shifted left by rb.
		c=a.d[i++];
		for (k=0; k<top; k++)
		{
			d[j]=((c>>lb)&BN_MASK2);
			c=a.d[i++];
			d[j++]|=((c<<rb)&BN_MASK2);
			
		}
	}
	d[j]=0;
	 
	BigNumber_FixTop();

}

/********************************************************/
// ll holds the low and high 16-bit halves of one word, a/b the halves of the other
public void BigNumber_mul64(long[] ll,long a, long b)
{
    long l, h, m, m1;

    l = ll[0];
    h = ll[1];

    // Four 16x16 partial products, each below 2^32, so none of them loses bits.
    m = (b * l) & BN_MASK2;
    l = (a * l) & BN_MASK2;
    m1 = (a * h) & BN_MASK2;
    h = (b * h) & BN_MASK2;

    m = (m + m1) & BN_MASK2;

    // An overflow of the middle sum is worth 2^16 in the high word.
    if ((m & BN_MASK2) < m1) 
      h = (h + 0x10000L) & BN_MASK2;

    // The middle product straddles both words: its high half goes into h and its low half, shifted
    // up, into l.
    h = (h + ((m >> BN_BITS4) & BN_MASK2l)) & BN_MASK2;
    m1 = (m & BN_MASK2l) << BN_BITS4;

    l = (l + m1) & BN_MASK2;

    // A wrapped low sum means a carry into the high word.
    if ((l & BN_MASK2) < m1) 
      h = (h + 1) & BN_MASK2;

    ll[0] = l;
    ll[1] = h;
}
/********************************************************/
public void BigNumber_SmulAdd(long[] ll,long a, long b, long c)
{

    long bl, bh;

    // Splits a into 16-bit halves, multiplies by the word whose halves are b and c, then adds the
    // carry in ll[1] and the existing word in ll[0]. ll[0] returns the new word and ll[1] the
    // carry out.
    bl = a & BN_MASK2l;
    bh = (a >> BN_BITS4) & BN_MASK2l;

	long[] hhll = new long[2];
	hhll[0] = bl;
	hhll[1] = bh;
    BigNumber_mul64(hhll, b, c);
	bl = hhll[0];
	bh = hhll[1];

    c = (bl + ll[1]) &BN_MASK2;
    
    // Each of the two additions can overflow once, and each overflow adds one to the high word.
    if ((c &BN_MASK2) < ll[1]) 
    	bh++;
    
    ll[1] = ll[0];
    c = (c + ll[1])&BN_MASK2;
    
    if ((c&BN_MASK2) < ll[1]) 
    	bh++;
    
    ll[1] = (bh)&BN_MASK2;
    ll[0] = (c)&BN_MASK2;
}
/********************************************************/
public long BigNumber_mul_add_word(int rp, scopuscriptappletJMac ap, int al,	int num, long w)
{
	long c1= 0;
    long ww;

    // Adds ap.d[al..al+num-1] times w into d[rp..] and returns the final carry word. The loop is
    // unrolled four times and num must be at least 1.
    w &= BN_MASK2 ;
    ww = w & BN_MASK2l;
    w = w >>> BN_BITS4;
    w = w & BN_MASK2l;

long[] aphhll = new long[2];
    while (true)
    {   
    	aphhll[0] = d[rp];
    	aphhll[1] = c1;
    	BigNumber_SmulAdd(aphhll, ap.d[al], ww, w);
    	 
    	d[rp] = aphhll[0];
    	c1 = aphhll[1];
    	
    	if ((--num) == 0) break;
    	
    	aphhll[0] = d[rp + 1];
    	aphhll[1] = c1;
    	BigNumber_SmulAdd(aphhll, ap.d[al + 1], ww, w);
    	 
    	d[rp + 1] = aphhll[0];
    	c1 = aphhll[1];
    	if ((--num) == 0) break;
    	
    	aphhll[0] = d[rp + 2];
    	aphhll[1] = c1;
    	BigNumber_SmulAdd(aphhll, ap.d[al + 2], ww, w);
    	 
    	d[rp + 2] = aphhll[0];
    	c1 = aphhll[1];
    	if ((--num) == 0) break;
    	
    	aphhll[0] = d[rp + 3];
    	aphhll[1] = c1;
    	BigNumber_SmulAdd(aphhll, ap.d[al + 3], ww, w);
    	 
    	d[rp + 3] = aphhll[0];
    	c1 = aphhll[1];
    	if ((--num) == 0) break;   

    	rp=rp + 4;
    	al=al + 4;
       		    	
    }
    return(c1);
    
}
/********************************************************/
public void BigNumber_sqr64(long[] ll, long al)
{
    long l, h, m, at;

    at = al;

    // Squares one word. The cross product l*h counts twice, so its top 17 bits are shifted down by
    // 15 into h and its low 16 bits shifted up by 17 into l.
    l = at & BN_MASK2l;
    h = (at >> BN_BITS4) & BN_MASK2l;

    m = (l * h) & BN_MASK2;
    l = (l * l) & BN_MASK2;
    h = ((h * h) & BN_MASK2) + ((m & BN_MASK2h1) >> (BN_BITS4 - 1)) & BN_MASK2;
    m = ((m & BN_MASK2l) << (BN_BITS4 + 1)) & BN_MASK2;
    l = (l + m) & BN_MASK2;

    if ((l & BN_MASK2) < m)
    	h = (h + 1) & BN_MASK2;

    ll[0] = l;
    ll[1] = h;
}
/********************************************************/
public void BigNumber_sqr_words(scopuscriptappletJMac ap, long n)
{
	// Writes the square of each word of ap as a two-word pair at d[2k], d[2k+1]; n must be at
	// least 1.
	int rp = 0, al = 0; 

long[] aphhll = new long[2];
    while (true)
    {
    	aphhll[0] = d[rp];
    	aphhll[1] = d[rp + 1];
    	BigNumber_sqr64(aphhll, ap.d[al]);
    	 
    	d[rp] = aphhll[0];
    	d[rp + 1] = aphhll[1];
    	
    	
		if ((--n) == 0) break;
			    	
    	aphhll[0] = d[rp + 2];
    	aphhll[1] = d[rp + 3];
    	BigNumber_sqr64(aphhll, ap.d[al + 1]);
    	 
    	d[rp + 2] = aphhll[0];
    	d[rp + 3] = aphhll[1];
    	
		if ((--n) == 0) break;
			    	
    	aphhll[0] = d[rp + 4];
    	aphhll[1] = d[rp + 5];
    	BigNumber_sqr64(aphhll, ap.d[al + 2]);
    	 
    	d[rp + 4] = aphhll[0];
    	d[rp + 5] = aphhll[1];
    	
		if ((--n) == 0) break;
			    	
    	aphhll[0] = d[rp + 6];
    	aphhll[1] = d[rp + 7];
    	BigNumber_sqr64(aphhll, ap.d[al + 3]);
    	 
    	d[rp + 6] = aphhll[0];
    	d[rp + 7] = aphhll[1];
    	
		if ((--n) == 0) break;
			    
		rp=rp + 8;
		al=al + 4;
    	

    }
	
}
/********************************************************/
public int BigNumber_SQR(scopuscriptappletJMac a)
{
    
	// This local max hides the field max for the rest of the method.
	int max = 0;
	
	scopuscriptappletJMac t = new scopuscriptappletJMac( 0 );

	
	max = a.top;
	
    // Squaring zero gives zero at once.
    if (max == 0)
    {
      top = 0;
      return(1);
    }

    
    // Room for 2*top words plus one.
    int al = max * 2 + 1;

    BigNumber_Clear();
    t.BigNumber_Clear();

    BigNumber_Expand((al + 1) * BN_BITS2);
    t.BigNumber_Expand((al + 1) * BN_BITS2);

    top = al;
    neg=a.neg;
    
    int ap = 0,rp = 0;

    // Adds each cross product a[i]*a[j] with i<j at word i+j; rp steps 1, 3, 5 and so on. Example:
    // k=2 adds a[1]*a[2..] starting at word 3.
    rp++;
    int i = max;
    for (int k = 1; k<max; k++, rp+=2)
    {
      i--;
      long v = a.d[ap++];
      // The row's carry lands just above the words the row wrote.
      d[rp + i] += BigNumber_mul_add_word(rp, a, ap, i, v);
    }
    
    BigNumber_FixTop();

    // Every cross product appears twice in a square, so the sum is doubled.
    BigNumber_lshift1(this);

    // Adds the diagonal squares a[i]^2 after the doubling.
    t.BigNumber_sqr_words(a, a.top);

    t.top = max*2+1;
    t.BigNumber_FixTop();
    
    if (BigNumber_Add( this, t) == 0) 
    	return 0;
    
    return(1);
}
/********************************************************/
public int BigNumber_reciprocal(scopuscriptappletJMac m) 
	{

		// Sets this number to floor(2^(2*len) / m), where len is m's bit length, and returns
		// len+1, or -1 when the division fails. Example: m=13 has 4 bits, so 256/13 gives 19 and
		// the method returns 5.
		int ret=	-1;
		scopuscriptappletJMac n = new scopuscriptappletJMac(0);
		// This local d hides the word array and receives the remainder.
		scopuscriptappletJMac d = new scopuscriptappletJMac(0); 
		scopuscriptappletJMac ONE = new scopuscriptappletJMac(0);
		ONE.BigNumber_SetWord( 1L );
		  
		int len=m.BigNumber_numbits();
		
		n.BigNumber_lshift(ONE, len*2);

		

		if (BigNumber_Div( d, n,	m) != 0) 
			ret = len+1;
		
		return ret;
  }
/********************************************************/
public void BigNumber_mul(scopuscriptappletJMac a,scopuscriptappletJMac b)
	{
	int		top, al, bl;
	int i;
	
	// This local top hides the field top; the field is written through this.top.
	top=a.top;
	bl=b.top;
	
	// A zero factor gives a zero result without clearing d.
	if ((top == 0) || (bl == 0))
	{
	    this.top = 0;
	    return;
	}
	al = top+bl+1;
	long w;

	// Zeroes the words first, because mul_add_word adds into d.
	BigNumber_SetWord( 0 );
	
	
	BigNumber_Expand((al + 1) * BN_BITS2);

	this.top=al;

	neg=a.neg ^ b.neg;

	int i1, k1;
	
	k1 = 0;
	i1 = 0;
	for (i = 0; i < bl; i++)
	{
		
		w= b.d[k1++];
		
		// Row i adds a times b's word i at word offset i and stores the row carry at word i+top.
		d[i1 + top]=BigNumber_mul_add_word(i1, a, 0, top, w);
		
		i1++;
		
	}

	BigNumber_FixTop();
	
	return;
	

	}
/********************************************************/
public int BigNumber_mod_mul_reciprocal(scopuscriptappletJMac a,scopuscriptappletJMac b,
		scopuscriptappletJMac m,scopuscriptappletJMac i, int nI)
	{
		// Computes a*b mod m into this number by Barrett reduction. The quotient estimate is ((r
		// >> (nI-1)) * i) >> (nI-1), with i the reciprocal and nI its return value. It subtracts m
		// times that estimate and then at most three more copies of m. Returns 1 on success and 0
		// on failure.
		int		ret=0;
		scopuscriptappletJMac r = new scopuscriptappletJMac(0);
		scopuscriptappletJMac t = new scopuscriptappletJMac(0);
		scopuscriptappletJMac r1 = new scopuscriptappletJMac(0);
		// ONE is only scratch here; it holds the shifted product, not the constant one.
		scopuscriptappletJMac ONE = new scopuscriptappletJMac(0);  


		int c=0;
			
		
		   // The same object for both factors selects the squaring path.
		   if (a == b) 
		   {
		      if( r.BigNumber_SQR(a) == 0) 
		    	  return 0;
		   }
		   else 
		      r.BigNumber_mul(a,b);

		   r1.BigNumber_rshift(r,nI-1);
		   t.BigNumber_mul(r1,i);
		   
		   ONE.BigNumber_rshift(t,nI-1);
		   t.BigNumber_mul(m,ONE);
		   
		   if(BigNumber_Sub(r, t) == 0)
		        return 0;

		   c=0;
		    
		   while (BigNumber_Cmp( m) >= 0)
		   {
		       // c takes the values 0, 1 and 2, which allows three subtractions; needing a fourth
		       // returns 0.
		       if (c++ > 2 ) 
		    	   return 0;
		       
		       if (BigNumber_Sub( this, m) == 0) 
		    	   return 0;
		   }
		   
		     ret = 1;
		   
		   return ret;

	}
/********************************************************/
public void BigNumber_SMul(long[] ll,long a, long b, long c)
	{
	  // Like SmulAdd but without the existing word: a times the word with halves b and c, plus the
	  // carry in ll[1]. The old ll[0] is ignored.
	  long bl, bh;

	  bl = a & BN_MASK2l;
	  bh = (a >> BN_BITS4) & BN_MASK2l;

	  long[] hhll = new long[2];  	
	  hhll[0] = bl;
	  hhll[1] = bh;

	  BigNumber_mul64(hhll, b, c);

	  bl = hhll[0];
	  bh = hhll[1];

	  c = (bl + ll[1])&BN_MASK2;
	
	  if ((c&BN_MASK2) < ll[1]) 
		  bh++;

	  ll[1] = bh & BN_MASK2;
	  ll[0] = c & BN_MASK2;

	}
/********************************************************/
public long BigNumber_MulWord(long[] r, long[] a,long n, long w)
{
	  long c = 0;
	  int ap = 0;

	  long ww;

	  int i0 = 0;

	  // Overwrites r[0..n-1] with a[0..n-1] times w, without accumulating, and returns the carry
	  // out of the top word.
	  w = w & BN_MASK2;
	  ww = w & BN_MASK2l;
	  w = (w >> BN_BITS4) & BN_MASK2l;

	  long[] aphhll = new long[2];
	  
	  
	   while (true)
	   {
		    aphhll[0] = r[i0];
    	    aphhll[1] = c;
    	    
	    	BigNumber_SMul(aphhll, a[ap], ww, w);
	    	 
	    	r[i0]= aphhll[0];
	    	c = aphhll[1];
	    	
	    if ((--n) == 0) break;
	    	
	    aphhll[0] = r[i0 + 1];
	   	aphhll[1] = c;
		    	
	    BigNumber_SMul(aphhll, a[ap + 1], ww, w);
		    	 
	    r[i0 + 1] = aphhll[0];
	    c = aphhll[1];
	    	    	
	    if ((--n) == 0) break;
	    	    	
	    aphhll[0] = r[i0 + 2];
	    aphhll[1] = c;
		    	
	    BigNumber_SMul(aphhll, a[ap + 2], ww, w);
		    	 
	    r[i0 + 2] = aphhll[0];
	    c = aphhll[1];
	    	    	
	    if ((--n) == 0) break;
	    	
	    aphhll[0] = r[i0 + 3];
	    aphhll[1] = c;
		    	
	    BigNumber_SMul(aphhll, a[ap + 3], ww, w);
		    	 
	    r[i0 + 3] = aphhll[0];
	    c = aphhll[1];
			    	
	    if ((--n) == 0) break;

	    ap += 4;
	    i0=i0+4;
			    
	   }
	   return(c);
}

/********************************************************/
public boolean BigNumber_IsZero()
{		
  // Relies on d[0] being zero whenever top is 0.
  if((top <= 1) && (d[0] == 0)) 
	  return true;
  else
	  return false;
}
/********************************************************/
public int BigNumber_Cmp(scopuscriptappletJMac b)
{

	int i;
	int gt, lt;
	long t1, t2;

	// With different signs the negative number is smaller.
	if(neg != b.neg)
	{
		if(neg != 0) return(-1); else return(1);
	}

	// For two negatives, a larger magnitude means a smaller value, so gt and lt swap.
	if(neg == 0) 
	{
		gt=1; 
		lt=-1;
	}
	else
	{ 
		gt=-1; 
		lt=1; 
	}

	// Comparing word counts is only valid when both numbers are normalized by FixTop.
	if(top > b.top) return gt;
	if(top < b.top) return lt;

	for(i=top-1;i>=0;i--)
	{
		t1 = d[i];
		t2 = b.d[i];

		if(t1 > t2) return gt;
		if(t1 < t2) return lt;

    }

	return(0);
}
/********************************************************/
public long BigNumber_div64(long h,long l,long dd)
	{
	    // Divides the two-word value h:l by dd and builds the 32-bit quotient from two 16-bit
	    // digits, one per pass (count=2). Returns -1 for a zero divisor or a high word that is too
	    // large.
	    int i, count = 2;
	    long ret = 0, dh, dlv, q, th, tl, t;

	    if (dd == 0)  return(  -1);

	  
	    i = BigNumber_numbits_word(dd);
	    if ((i != BN_BITS2) && (h > ((1L << i)&BN_MASK2))) return(-1);

	    i= BN_BITS2-i;
	    // Brings h below dd so the quotient fits in one word.
	    if (h >= dd) h = BigNumber_MySub( h , dd);

	    // Shifts left until dd's top bit is set, which keeps each 16-bit digit estimate close to
	    // the true digit.
	    if (i != 0) {
	      dd = (dd << i) & BN_MASK2;
	      h = ((h << i)|(l >> (BN_BITS2 - i)))& BN_MASK2;
	      l = (l << i)&BN_MASK2;
	    }
	    
	    dh = (dd&BN_MASK2h) >> BN_BITS4;
	    dlv = dd&BN_MASK2l;

	    while (true)
	    {
	      // When h's top half equals dh, the digit is capped at 0xFFFF.
	      if ((h>>BN_BITS4) == dh)
		q=BN_MASK2l;
	      else
		q=h / dh;

	      // Lowers q while q times the low divisor half exceeds the remainder extended by the next
	      // 16 bits.
	      while (true)
	      {
		t=BigNumber_MySub(h, (q * dh) & BN_MASK2);
		if (((t&BN_MASK2h) != 0) || ((dlv*q) &BN_MASK2) <= ((((t<<BN_BITS4)&BN_MASK2)+((l&BN_MASK2h) >> BN_BITS4)) & BN_MASK2)) 
			break;
		q=BigNumber_MySub(q, 1);
	      }

	      th = (q * dh) & BN_MASK2;
	      tl = (q * dlv) & BN_MASK2;
	      t = tl >> BN_BITS4;
	      tl = (tl << BN_BITS4) & BN_MASK2h;
	      th = (th + t) & BN_MASK2;

	      if (l < tl) 
		th = (th + 1) & BN_MASK2;
	      l = BigNumber_MySub(l, tl);

	      // If the subtraction would go negative, dd is added back and the digit reduced by one.
	      if (h < th)
	      {
		h = (h + dd) & BN_MASK2;
		q = BigNumber_MySub(q, 1);
	      }
	      h = BigNumber_MySub(h, th);

	      if (--count == 0)
		return (ret | q);

	      // Saves the first digit and brings down the next 16 bits of l for the second pass.
	      ret = (q << BN_BITS4) & BN_MASK2;
	      h = ((h << BN_BITS4) | (l >> BN_BITS4)) & BN_MASK2;
	      l = (l & BN_MASK2l) << BN_BITS4;
	    }
	 }
/********************************************************/
public int BigNumber_Add(scopuscriptappletJMac a,scopuscriptappletJMac b)
{
	scopuscriptappletJMac tmp;
	int i;

	int a_neg = 0, b_neg = 0;
	int max = 0, min = 0;
	long t1, t2;
	long carry = 0;

	a_neg=a.neg;
	b_neg=b.neg;
	
	// Mixed signs become subtraction of magnitudes. Input signs are cleared for the call and
	// restored afterwards, except on an input that is also the result.
	if((a_neg ^ b_neg) != 0)
	{

	    if (a_neg != 0)
	    {

	    	a.neg=0;
	    	i=BigNumber_Sub(b, a);

	    	if (a != this)
	    		a.neg=a_neg;

	    	return(i);
	    }
	    else
	    {
	    	b.neg=0;
	    	i=BigNumber_Sub(a, b);
	    	if (b != this)
	    		b.neg=b_neg;
	    	return(i);
	    }
	}
	if (a_neg != 0)
	{
		a.neg=0;
	    b.neg=0;
	    i=BigNumber_Add(a, b);
	    if (a != this)
	    	a.neg=1;
	    if (b != this)
	    	b.neg=1;

	    return(i);
	}

	// Swaps so that a has at least as many words as b.
	if (a.top < b.top)
	{
	    tmp = a;
	    a = b;
	    b = tmp;
	}
	
	
	max = a.top;
	
	min = b.top;
	
	
	// One spare word for a final carry.
	BigNumber_Expand((max + 1) * BN_BITS2);
	
	top= max;
	
	neg = 0;

	int rp = 0, amFinal = 0, bp = 0;
	
	long lTmp;
	
	
	bp = 0;

	carry = 0;
	
	int k;
	
	for (k = 0; k < min; k++)
	{
		t1 = a.d[amFinal++];
		t2 = b.d[bp++];

		if(carry != 0)
		{
			// With a carry in, t1+t2+1 wraps when t2 >= ~t1. Example: t1=0xFFFFFFFF and t2=0 give
			// a sum of 0 with a carry.
			if(t2 >= ((~t1)&BN_MASK2))
				carry = 1;
			else
				carry = 0;
			
			t1=(t1+t2+1)& BN_MASK2;
		}
		else
		{
			t1=(t1+t2)& BN_MASK2;

			// Without a carry in, a wrapped sum is smaller than t2.
			if(t1 < t2)
				carry = 1;
			else 
				carry = 0;
		}
		
		d[rp++] = t1;
	}
	
	if (carry != 0)
	{
	    // Carries ripple through a's remaining words until a word does not wrap.
	    while (k < max)
	    {
	    	t1 = a.d[amFinal++];
	    	lTmp=(t1+1L)& BN_MASK2;
	    	d[rp++] = lTmp;
	    	
	    	if(lTmp < t1)
	    		carry = 1;
	    	else 
	    		carry = 0;
	    	
	    	k++;
	    	if(carry == 0) 
	    		break;
	    }
	    
	    // A carry past a's top word becomes a new top word of 1.
	    if ((k >= a.top) && (carry != 0))
	    {
	    	d[rp++]=1;
	    	top++;
	    }
	}

	if(k < max)
	{
		for(;k<max;k++)
			d[rp++] = a.d[amFinal++];
	}

	return(1);
}
/********************************************************/
public void BigNumber_Sub2(scopuscriptappletJMac a, scopuscriptappletJMac b)
{
	// Subtracts magnitudes, a - b, assuming |a| >= |b|, and writes the result into this number.
	int top = a.top;
	int max = b.top;


	long t1, t2;
	long borrow = 0;

	int i = 0, j = 0;
	
	long k;
	for (k = 0; k < max; k++)
	{
		t1 = a.d[i++];
    
    	t2 = b.d[j++];
	    
	    if (borrow != 0) 
	    {
	    	// With a borrow in, t1-t2-1 borrows when t1 <= t2.
	    	if (t1 <=  t2 ) 
	    		borrow  = 1; 
	    	else 
	    		borrow  = 0;
	    	
	    	t1 = BigNumber_MySub(t1, (t2+1) & BN_MASK2);
	    	t1&=BN_MASK2;
	    }
	    else
	    {
	    	if(t1 < t2) 
	    		borrow = 1; 
	    	else 
	    		borrow = 0;
	    	
	    	t1=BigNumber_MySub(t1, t2);
	    }
	
	    // j has already moved past the current word, hence j - 1.
	    d[j - 1] = (t1&BN_MASK2);
	}

	// The borrow runs through a's remaining words: 0 becomes 0xFFFFFFFF and keeps borrowing, and
	// the first non-zero word stops it.
	if (borrow != 0)
	{
		while (k < top)
	    {
			k++;
			t1 = a.d[i++];
	    	t2 = BigNumber_MySub(t1,1) & BN_MASK2;
	    	
	    	d[j++]=t2;
	    	
	    	if (t1 > t2) 
	    		break;
	    }
	}
	
	if(k < top)
	{
		for(;k<top;k++)
			d[j++] = a.d[i++];
	}
	
	this.top = top;
	
	BigNumber_FixTop();
}
/********************************************************/
public int BigNumber_Sub(scopuscriptappletJMac a, scopuscriptappletJMac b) 
{
	int ret;

	// Sign cases: (-|a|)-(-|b|) becomes |b|-|a|, and -|a|-b becomes -(|a|+b).
	if (a.neg != 0)
	{
	    if (b.neg != 0)
	    {
		b.neg=0;
		a.neg=0;
		ret=BigNumber_Sub(b, a);
		if (a != this)
			a.neg=1;
		if (b != this)
			b.neg=1;

		return(ret);
	    }
	    else
	    {
		a.neg=0;
		ret=BigNumber_Add(a, b);
		a.neg=1;
		neg=1;

		return(ret);
	    }
	}

	// a minus a negative b is a + |b|.
	if (b.neg != 0)
	{
	    b.neg=0;
	    ret=BigNumber_Add(a, b);
	    if (this != b)
	    	b.neg=1;

	    return(ret);
	}

	int max;

	if(a.top > b.top) 
		max=a.top; 
	else 
		max=b.top;

	BigNumber_Expand(max * BN_BITS2);

	// Subtracts the smaller magnitude from the larger and sets the sign from the order.
	if (a.BigNumber_Cmp(b) < 0)
	{
	    BigNumber_Sub2(b, a);
	    neg=1;
	}
	else
	{
	    BigNumber_Sub2(a, b);
	    neg=0;
	}

	return(1);
}
/********************************************************/
public long BigNumber_MySub(long nA, long nB)
{
	// Wraps modulo 2^32 for operands in 0..2^32-1. Example: MySub(1, 3) is 0xFFFFFFFE.
	if(nA < nB)
		return((0x100000000L - nB) + nA);
	else
		return(nA - nB);
}
/********************************************************/
public int BigNumber_Div(scopuscriptappletJMac dv,scopuscriptappletJMac m,scopuscriptappletJMac d)
{
	  // Long division: quotient words go into this number, and dv receives what remains in aa
	  // shifted back by l. Returns 0 only for a zero dividend, which BigNumber_ModExp treats as
	  // failure.
	  long d0, d1;
	  int ret = 0;
	
	  if (m.BigNumber_IsZero()) 
		  return( 0);

	  // A dividend smaller than the divisor gives quotient 0 and dv equal to m.
	  if (m.BigNumber_Cmp( d) < 0)
	  {
		  dv.BigNumber_Copy( m);
		  BigNumber_SetWord( 0);
		  return (1);
	  }

	scopuscriptappletJMac tmp = new scopuscriptappletJMac(0);
	scopuscriptappletJMac aa = new scopuscriptappletJMac(0);
	scopuscriptappletJMac dd = new scopuscriptappletJMac(0);

	  // l makes the divisor's top word start with a set bit. Example: a 35-bit divisor gives l =
	  // 32-3 = 29, and an exact multiple of 32 bits gives l = 32.
	  int l = BN_BITS2 - d.BigNumber_numbits() % BN_BITS2;
	  
	  dd.BigNumber_lshift( d, l);
	  
	  l += BN_BITS2;

	  aa.BigNumber_lshift( m, l);

	  // q is the number of divisor words, nn the number of numerator words, and loop the number of
	  // quotient word positions.
	  int q = dd.top;
	  int nn = aa.top;
	  int loop = nn - q;

	  // window over the top words of the shifted numerator
	  scopuscriptappletJMac M = new scopuscriptappletJMac(0);
	  int ap = loop;
	  M.BigNumber_CopyOffSet(aa, ap);
	  
	  // d0 and d1, the top two divisor words, drive each quotient word estimate.
	  d0 = dd.d[q - 1];
	  
	  if(q == 1) 
		  d1 = 0; 
	  else 
		  d1 = dd.d[q-2];

	  int i = nn - 1; 

	  neg = 0;
	  
	  this.top= loop;
	  BigNumber_Expand((loop+1) * BN_BITS2);
	  
	  int resp = loop - 1;

	  tmp.BigNumber_Expand((q+1) * BN_BITS2);
	  
	 
	  // The leading quotient word is 0 or 1: the top window is compared directly and reduced once
	  // if needed.
	  if(M.BigNumber_Cmp(dd) >= 0) 
	  {
		  M.BigNumber_Sub(M, dd);
		  
		  aa.BigNumber_AtualizaOffSet(M, ap);

		  this.d[resp] = 1;
		  this.d[this.top -1 ] = 1;
	  }
	  else 
		  this.top--;
	  
	  resp--;

	  // Each pass slides the window one word lower and produces one more quotient word, from high
	  // to low.
	  for (int j = 0; j < loop - 1; j++)
	  {
		  ap--;

		  M.BigNumber_CopyOffSet(aa, ap);

	      long t = 0;

	      long t0 = aa.d[i];

	      long t1 = aa.d[i-1];

	      // When the top words are equal, the estimate is capped at the largest word.
	      if(t0 == d0)
	          t = BN_MASK2;
	      else
	          t = BigNumber_div64(t0, t1, d0);

	      long[] tl = new long[2];

	      // lower the estimated quotient word until it is not too large
	      while(true)
	      {
		      tl[0] = d1 & BN_MASK2l;
		      tl[1] = (d1 >> BN_BITS4) & BN_MASK2l;
		      BigNumber_mul64(tl, t & BN_MASK2l, (t >> BN_BITS4) & BN_MASK2l);
		      long t2l = tl[0];
		      long t2h = tl[1];

		      tl[0] = d0 & BN_MASK2l;
		      tl[1] = (d0 >> BN_BITS4) & BN_MASK2l;
		      BigNumber_mul64(tl, t & BN_MASK2l, (t >> BN_BITS4) & BN_MASK2l);
		      long t3l = tl[0];
		      long t3h = tl[1];

		      long rem = BigNumber_MySub(t1, t3l);
		      if (rem > t1)
		    	  t3h = (t3h + 1) & BN_MASK2;

		      // The estimate is accepted once t times the top two divisor words no longer exceeds
		      // the top three numerator words.
		      if (BigNumber_MySub(t0, t3h) != 0 || t2h < rem || (t2h == rem && t2l <= aa.d[i-2]))
		      {
		          break;
		      }

		      t=BigNumber_MySub(t, 1);
		  }
		    	
	      // tmp becomes divisor × estimate, with q words plus the carry word.
	      long t3 = BigNumber_MulWord(tmp.d, dd.d, q, t); 
	      
	      if(t3 != 0) 
	    	  tmp.d[q] = t3;
	      else	    	  
	    	  tmp.d[q]=0;
	      
	      // Trims zero high words so tmp's length is normalized before the subtraction.
	      for(ret = q + 1; ret > 0 && tmp.d[ret-1] == 0; ret--);
	
	      tmp.top = ret;

	      int oldMTop = M.top;
	      M.BigNumber_Sub(M, tmp);
	      // aa.top follows any change in the window's length so the write-back lands in place.
	      aa.top = (aa.top + M.top - oldMTop);
	      
	      aa.BigNumber_AtualizaOffSet(M, ap);

	      // A negative window means the estimate was one too large, so the divisor is added back
	      // and t reduced.
	      if(M.neg != 0)
	      { 
	    	  t = t - 1;
	    	  int negMTop =  M.top;
	    	  M.BigNumber_Add(M, dd);
	    	  aa.top = (aa.top + M.top - negMTop);
	    	  aa.BigNumber_AtualizaOffSet(M, ap);

	      }
	      
	      this.d[resp] = t;
	      
	      resp--;
	      
	      i--;
	 }
	  
	 dv.BigNumber_rshift( aa, l);

	 return (1);
}
/********************************************************/
public boolean BigNumber_is_bit_set(int l)
{
	int w = 0, b = 0;

	// Example: bit 33 is in word 1, bit 1.
	w = l / BN_BITS2;
	b = l % BN_BITS2;
	
	// Bits above the used words read as zero.
	if (this.top <= w) return false;

	if ((this.d[w] & (1L << b)) == 0) return false;
	
	return (true);
}

/********************************************************/
public int BigNumber_ModExp(scopuscriptappletJMac a, scopuscriptappletJMac p, scopuscriptappletJMac n)
{

	
	// Computes a^p mod n into this number with right-to-left binary exponentiation, and returns 1
	// on success or 0 on failure. Example: p=5 (binary 101) starts with d mod n, squares d twice,
	// and multiplies in a^4 at bit 2, giving a^5.
	scopuscriptappletJMac d= new scopuscriptappletJMac(0);
	scopuscriptappletJMac r= new scopuscriptappletJMac(0);
    scopuscriptappletJMac t= new scopuscriptappletJMac(0);

	int p_len;
	int i;	
	
  // Reduces a modulo n into d first; t receives the quotient, which is not used.
  if (t.BigNumber_Div( d, a, n) == 0)
    	  return ( 0);

  	p_len = p.BigNumber_numbits();
	int nIn= 1;
	
	// Bit 0 of the exponent decides whether the result starts at a mod n or at 1.
	if((p.d[nIn - 1] & 1) != 0)
		BigNumber_Copy( d);
	  else 
	    BigNumber_SetWord( 1L);
	
  // One reciprocal of n is computed once and reused by every reduction in the loop.
  i = r.BigNumber_reciprocal( n);
  
  if (i == -1) 
	  return (0);
     
  while(nIn < p_len)
    {
      // d steps through a^(2^k) mod n; each set bit multiplies it into the result.
      if(d.BigNumber_mod_mul_reciprocal( d, d, n, r, i)  == 0) 
        return (0);

      if (p.BigNumber_is_bit_set( nIn ) && BigNumber_mod_mul_reciprocal( this, d, n, r, i)  == 0) 
    	  return (0);

      nIn++;
    }

  return 1;
}
/*
**
** bin2bn
**
*/
public void BigNumber_bin2bn( short[] buf, int size)
	{

int n;
int m;
int p = 0;
long l = 0;

	// Reads the first value as the most significant byte. Example: 5 bytes give w=2 and m=0, so
	// the first byte alone forms d[1] and the next four form d[0].
	n = size;
	if (n == 0)
	{
		top = 0;
		return;
	}

	// The size passed is in bits, for n bytes plus two spare.
	BigNumber_Expand(((n)+2)* 8);

	int w = ((n-1)/(BN_BYTES))+1;
	m=((n-1)%(BN_BYTES));
	top = w;

	while (n-- > 0)
	{
	  // Four bytes collect into l before each word is stored, from the top word down.
	  l=((l<<8) | buf[p++]) & BN_MASK2;
	  if (m-- == 0)
	  {
		d[--w]=l;
		l = 0;
		m = BN_BYTES - 1;
	  }
	}
	  // Leading zero bytes, such as a padded block's first byte, leave zero high words; this drops
	  // them.
	  BigNumber_FixTop();
}
/********************************************************/
public int BigNumber_bn2bin( short[] buf)
	{
	int i,j;
	long l;

	// Writes numbytes() bytes big-endian and returns that count; zero writes nothing and returns
	// 0.
	i = BigNumber_numbytes();
	
	j=(i);		
    
    while(i-->0)
  	{
		

		// Byte i, counted from the least significant, is in word i/4 at byte i%4. It goes to
		// buf[j-i-1], so the last slot holds the least significant byte.
		l = (d[i/(BN_BYTES)] >> (8*(i%(BN_BYTES)))) & 0xffL;

		buf[j-i-1]=(short) l;
  	}
    return(j);
	}

}
