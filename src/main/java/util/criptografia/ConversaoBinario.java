/*
 * Converts bytes to and from a 64-symbol text form. Each 3 bytes become four 6-bit values mapped
 * to characters, and decoding turns each 4 characters back into 3 bytes. codificar pads its input
 * with zero bytes to a multiple of 3, and decodificar keeps those pad bytes in its output.
 */
package util.criptografia;

public class ConversaoBinario {

  /**
   * Output character codes indexed by a 6-bit value, 64 entries, read by codum.
   */
  private static int[] TabCod = { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75,
      76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99,
      100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113,
      114, 115, 116, 117, 118, 119, 120, 121, 122, 50, 51, 52, 53, 54, 55, 56,
      57, 63, 35, 42, 64 };

  /**
   * Maps a character to a 6-bit value through Character.getNumericValue, which gives 10 to 35 for
   * letters of either case: 'C' gives 12 - 10 = 2, 'c' gives 2 + 26 = 28, '5' gives 3 + 52 = 55,
   * and any unlisted character yields 0.
   */
  private static int decodum(char in) {
    int retorno = 0;

    retorno = Character.getNumericValue(in);

    if ((in >= 'A') && (in <= 'Z')) {
      retorno -= Character.getNumericValue('A');
    } else if ((in >= 'a') && (in <= 'z')) {
      retorno = (retorno - Character.getNumericValue('a')) + 26;
    } else if ((in >= '2') && (in <= '9')) {
      retorno = (retorno - Character.getNumericValue('2')) + 52;
    } else {
      switch (in) {
      case '?':
        retorno = 60;
        break;
      case '#':
        retorno = 61;
        break;
      case '*':
        retorno = 62;
        break;
      case '@':
        retorno = 63;
        break;
      default:
        retorno = 0;
      }
    }
    return retorno;
  } // decodum

  private static void decodcarac(char auxi[], byte auxo[], int offset) {
    int auxi0 = 0, auxi1 = 0, auxi2 = 0, auxi3 = 0;

    auxi0 = decodum(auxi[0]);
    auxi1 = decodum(auxi[1]);
    auxi2 = decodum(auxi[2]);
    auxi3 = decodum(auxi[3]);

    // Packs four 6-bit values into three bytes, split as 6+2, 4+4 and 2+6 bits.
    auxo[offset] = (byte) ((auxi0 << 2) + ((auxi1 >> 4) & 0x03));
    auxo[offset + 1] = (byte) (((auxi1 & 0x0F) << 4) + ((auxi2 & 0x3c) >> 2));
    auxo[offset + 2] = (byte) (((auxi2 & 0x03) << 6) + auxi3);

  } // decodcarac

  public static byte[] decodificar(String in) {
    char auxi[] = new char[4];
    // Input length must be a multiple of 4. For a length of 6 the second pass reads up to index 7,
    // and charAt throws.
    byte resultado[] = new byte[in.length() * 3 / 4];

    int conta = in.length();
    int i = 0;
    int offset = 0;

    while (conta > 0) {
      auxi[0] = in.charAt(i);
      auxi[1] = in.charAt(i + 1);
      auxi[2] = in.charAt(i + 2);
      auxi[3] = in.charAt(i + 3);
      i += 4;
      decodcarac(auxi, resultado, offset);
      offset += 3;
      conta -= 4;
    } // while

    return (resultado);
  } // decodificar

  private static char codum(char in) {
    if (in > 63) {
      in = '+';
    }

    return ((char) TabCod[in]);

  } // codum

  private static String codcarac(int auxi[]) {
    String retorno;
    char charRetorno[] = new char[4];

    // Splits three bytes into four 6-bit indexes; the masks strip the sign extension of negative
    // bytes held in the int array.
    charRetorno[0] = codum((char) ((auxi[0] >> 2) & 0x3f));
    charRetorno[1] = codum((char) (((auxi[0] & 0x03) << 4) + ((auxi[1] & 0xf0) >> 4)));
    charRetorno[2] = codum((char) (((auxi[1] & 0x0f) << 2) + ((auxi[2] & 0xc0) >> 6)));
    charRetorno[3] = codum((char) (auxi[2] & 0x3f));

    retorno = new String(charRetorno);

    return (retorno);
  }

  public static String codificar(byte[] in) {
    String retorno = "";
    byte tempin[];

    int lenin = in.length;

    // Example: 4 bytes give 4 % 3 == 1, so two zero bytes are added, giving 6 bytes and 8
    // characters.
    if(lenin % 3 == 2)
    {
      tempin = new byte [lenin + 1];
      tempin[lenin] = 0;
    }
    else if(lenin % 3 == 1)
    {
      tempin = new byte [lenin + 2];
      tempin[lenin] = 0;
      tempin[lenin + 1] = 0;
    }
    else
    {
      tempin = new byte [lenin];
    }

    for(int i=0; i<lenin; i++)
    {
      tempin[i] = in[i];
    }

    int conta = tempin.length;
    int tconta = 0;
    int[] auxi;

    auxi = new int[3];



    while (conta > 0) {

      auxi[0] = tempin[tconta];
      auxi[1] = tempin[tconta + 1];
      auxi[2] = tempin[tconta + 2];
      tconta += 3;

      retorno += codcarac(auxi);

      conta -= 3;

    } // while

    return retorno;

  } // codificar

  protected ConversaoBinario() {
    super();
  }

}
