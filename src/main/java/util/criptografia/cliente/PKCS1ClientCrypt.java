package util.criptografia.cliente;

import java.math.BigInteger;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import util.criptografia.AES;
import util.criptografia.BlockCipher;
import util.criptografia.EAX;
import util.criptografia.OMAC;
import util.criptografia.PKCS1Exception;

/**<p>
 * Interface publica de cifragem RSAES-OAEP (PKCS#1) do lado cliente. Usa as
 * implementacoes proprias de AES, OMAC e EAX do pacote para extrair a chave
 * publica RSA inoculada na classe.
 * </p><p>
 * A chave publica fica contida, cifrada, na constante estatica
 * <i>hookClient</i> e e decifrada uma unica vez na inicializacao da classe.
 * O resumo condensado usado pelo OAEP e pela funcao MGF1 e o SHA-1. O modulo
 * RSA tem 1024 bits e os calculos RSA usam <i>java.math.BigInteger</i>.
 * </p>
 */
public final class PKCS1ClientCrypt {

    /**<p>
     * Chave publica de cifragem segundo o padrao de inoculacao, em hexadecimal.
     * Os primeiros 96 bytes derivam a chave EAX, seguidos do nonce (16 bytes),
     * do modulo e expoente cifrados (256 bytes) e da tag de autenticacao.
     * </p>
     */
    private static final String hookClient =
    "3559CADB191BB18271D7EA2092995AC174ED2553B551FC241F7781462E55AA57" +
    "086A2AE43A7AA3E40D85BFACD8A4CA1D94FC41C0E35D5C7A80DE2389E97D61A8" +
    "2726EEFB03DFF9D66AFAEB1A19ABD12E6B69BF7539820F333117E9FE99815946" +
    "FF5722B6475551EE8EC4EACB18A09D8190AF7DE633848E8046A7F7D65087A99A" +
    "D5771A5CF2B36194902300FAD63BEE8381BB9F6918EDCECF63D837BBE5E51F86" +
    "95E13072DC4ED163BCF4F42D0A9798C9C3965DFA3DE8333F3DCF54BEA613DC9E" +
    "13C78FE7AA08E24CEA174E5AF18E7F189EC56CAB16B367A63BA05C818BA2DC13" +
    "E754C052F65CCE933123AADD68F9B4A286E56B982205DE813F3140EB8C16C8AA" +
    "43FD83CBD658DEC4026817D4707F97F2FF595CE896EC952861329F2A4F2481BA" +
    "16E69DDCCC6977DFCEC8280688C7759B4CB8FEC07F283E252EDF6ADABDF45DFA" +
    "2711826E0F5F2FA6FDD42FF80CEE96CD7A10676713C385B039A4FB7B0CBEB7FC" +
    "6B3C9F5041B0367201CFD87CFF53B320B245C3E88CAF2A241231C18E00CB52A4";

    /**<p>
     * Fonte de bytes aleatorios para a semente do OAEP. Compartilhada pela
     * classe e acessada de forma sincronizada.
     * </p>
     */
    private static final SecureRandom randSource = new SecureRandom();
    
    /**<p>
     * Modulo da chave publica RSA de cifragem, extraido na inicializacao da
     * classe.
     * </p>
     */
    private static BigInteger inoc_n = null;
    
    /**<p>
     * Expoente da chave publica RSA de cifragem, extraido na inicializacao da
     * classe.
     * </p>
     */
    private static BigInteger inoc_e = null;

    /**<p>
     * Executa o procedimento de inoculacao: converte a string hexadecimal da
     * chave em bytes, verifica a autenticidade com EAX-AES e decifra o modulo
     * e o expoente da chave publica.
     * </p>
     */
    static {
        
        // Teste de definicao de chave original.
        if(hookClient.length() != 768) throw new ExceptionInInitializerError("inoculation error");
        
        // Converte uma string hexadecimal para um array de bytes.
        byte[] hook = new byte[hookClient.length()/2];
        // A character outside 0-9, a-f and A-F adds zero to its nibble instead of failing. The
        // string must be 768 characters because it yields 384 bytes: 96 key bytes, 16 nonce bytes,
        // 256 encrypted bytes and a 16 byte tag at 368.
        for(int i = 0; i < hook.length; i++){
            int b = 0;
            char c = hookClient.charAt(2*i);
            switch(c){
                case '0': case '1': case '2': case '3' :
                case '4': case '5': case '6': case '7' :
                case '8': case '9': b += (c - '0'); break;
                case 'a': case 'b': case 'c': 
                case 'd': case 'e': case 'f': b += (c - 'a' + 10); break;
                case 'A': case 'B': case 'C':
                case 'D': case 'E': case 'F': b += (c - 'A' + 10); break;
                default: break;
            }
            // The first character of each pair is the high nibble.
            b <<= 4;
            c = hookClient.charAt(2*i + 1);
            switch(c){
                case '0': case '1': case '2': case '3' :
                case '4': case '5': case '6': case '7' :
                case '8': case '9': b += (c - '0'); break;
                case 'a': case 'b': case 'c': 
                case 'd': case 'e': case 'f': b += (c - 'a' + 10); break;
                case 'A': case 'B': case 'C':
                case 'D': case 'E': case 'F': b += (c - 'A' + 10); break;
                default: break;
            }
            hook[i] = (byte)b;
        }
        
        // AES com chave de 128 bits toda zerada.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte)0);
        AES aes = new AES();
        aes.makeKey(key, 128, BlockCipher.DIR_ENCRYPT);
        
        // A chave EAX e o OMAC dos primeiros 96 bytes do hook.
        OMAC omac = new OMAC(aes);
        omac.init();
        omac.update(hook, 0, 96);
        omac.finish();
        // The 16 byte OMAC tag replaces key and becomes the EAX key passed with length 16 below.
        key = omac.getTag();
        
        // Verifica a tag EAX e decifra o modulo e o expoente da chave.
        EAX eax = new EAX();
        eax.init(key, 16, aes);
        eax.provideNonce(hook, 96, 16);
        eax.provideCiphertext(hook, 112, 256);
        // The tag is checked before anything is decrypted. On failure the class never initializes,
        // so the first use throws ExceptionInInitializerError and every later use throws
        // NoClassDefFoundError.
        if(!eax.checkTag(hook, 368)) throw new ExceptionInInitializerError("inoculation error");
        // Decryption runs in place over the same 256 bytes that were authenticated.
        eax.computePlaintext(hook, 112, 256, hook, 112);
        byte[] val = new byte[128];
        System.arraycopy(hook, 112, val, 0, 128);
        // Signum 1 reads the bytes as unsigned, so a set top bit cannot make the modulus negative.
        // The first 128 bytes are the modulus and the next 128 the exponent.
        inoc_n = new BigInteger(1, val);
        System.arraycopy( hook, 240, val, 0, 128);
        inoc_e = new BigInteger(1, val);
        Arrays.fill(val, (byte)0);
        Arrays.fill(hook, (byte)0);
        
    }

    /**<p>
     * Construtor privado; use {@link #getInstance()}.
     * </p>
     */
    private PKCS1ClientCrypt(){}

    /**<p>
     * Funcao de geracao de mascara MGF1 baseada em SHA-1. A mascara gerada a
     * partir de S e aplicada por XOR sobre M; aplicar a mesma mascara
     * novamente desfaz o mascaramento.
     * </p>
     * @param S semente para geracao da mascara.
     * @param sPos posicao inicial da semente em S.
     * @param sLen tamanho da semente.
     * @param M array a ser mascarado.
     * @param mPos posicao inicial do mascaramento em M.
     * @param mLen quantidade de bytes de M a mascarar.
     * @exception NoSuchAlgorithmException quando SHA-1 nao disponivel.
     * @exception DigestException quando falha ao gerar os resumos condensados
     */
    private void rsaMGF1( byte[] S, int sPos, int sLen,
                          byte[] M, int mPos, int mLen)
    throws NoSuchAlgorithmException, DigestException{

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        int hLen = sha1.getDigestLength();

        // Cada bloco da mascara e SHA-1(S || contador de 4 bytes big-endian).
        byte[] C = new byte[4];
        // This is a ceiling division, so 107 bytes over 20 byte digests gives 6 blocks. A length
        // of 0 gives no blocks and M is untouched.
        int blocos = (mLen + hLen - 1) / hLen;
        for(int count = 0; count < blocos; count++){

            // The counter starts at 0 and is written big-endian in 4 bytes.
            C[0] = (byte)(count >> 24);
            C[1] = (byte)(count >> 16);
            C[2] = (byte)(count >>  8);
            C[3] = (byte) count;

            sha1.reset();
            sha1.update(S, sPos, sLen);
            sha1.update(C, 0, 4);

            byte[] H = sha1.digest();

            // The last block may be partial. For mLen 107, six blocks are made and only 7 bytes of
            // the sixth are used. mLen is reduced after each block, so this bound shrinks.
            for(int h = 0; h < ((hLen <= mLen) ? hLen : mLen); h++){
                M[mPos++] ^= (H[h] & 0xFF);
            }

            mLen -= hLen;
        }
    }
    
    /**<p>
     * Codificacao EME-OAEP do padrao PKCS#1 com SHA-1 e MGF1.
     * </p>
     * @param M mensagem original.
     * @param mLen tamanho da mensagem.
     * @param P parametros de codificacao, pode ser nulo.
     * @param pLen tamanho de P.
     * @param emLen tamanho da mensagem codificada.
     * @return mensagem codificada.
     * @throws java.security.NoSuchAlgorithmException quando SHA-1 nao disponivel.
     * @exception DigestException quando falha ao gerar os resumos condensados.
     * @exception PKCS1Exception quando a mensagem e longa demais ou os parametros sao invalidos.
     */
    private byte[] rsaEMEOAEPEncode(byte[] M, int mLen,
                                    byte[] P, int pLen,
                                    int emLen)
    throws NoSuchAlgorithmException, DigestException, PKCS1Exception{

        byte[] EM = new byte[emLen];

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        int hLen = sha1.getDigestLength();

        // The limit is emLen - 2*hLen - 2. For a 128 byte block and SHA-1 that is 128 - 40 - 2 =
        // 86 bytes.
        if( mLen > (emLen - 2 * hLen - 2) || mLen < 0 ||
            M == null || EM == null){
            throw new PKCS1Exception("message too long or bad parameters");
        }

        EM[0] = 0x00;

        byte[] seed = new byte[hLen];
        // The SecureRandom is shared by every instance, hence the lock.
        synchronized(randSource){ randSource.nextBytes(seed); }
        System.arraycopy(seed, 0, EM, 1, hLen);
        Arrays.fill(seed, (byte)0);

        sha1.reset();

        // When P is null or pLen is 0, the label hash is the digest of no input.
        if(P != null && pLen > 0) sha1.update(P, 0, pLen);

        byte[] pHash = sha1.digest();
        System.arraycopy(pHash, 0, EM, 1 + hLen, hLen);
        // The zero padding runs from 1+2*hLen up to the 0x01 separator. With emLen 128, hLen 20
        // and mLen 86, the range is 41 to 41, so nothing is filled.
        Arrays.fill(EM, 1 + 2 * hLen, emLen - mLen - 1, (byte)0);

        EM[emLen - mLen - 1] = 0x01;
        System.arraycopy(M, 0, EM, emLen - mLen, mLen);

        rsaMGF1(EM, 1, hLen, EM, 1 + hLen, emLen - 1 - hLen);
        // The order matters. The data block is masked first with MGF1 of the seed, then the seed
        // is masked with MGF1 of the already masked block. Swapping these two calls produces an
        // encoding a standard OAEP decoder cannot undo.
        rsaMGF1(EM, 1 + hLen, emLen - 1 - hLen, EM, 1, hLen);

        return EM;
    }

    /**<p>
     * Cifragem RSAES-OAEP de textos curtos. A mensagem e codificada com
     * EME-OAEP e o resultado e cifrado com a chave publica RSA, sendo
     * devolvido com o tamanho do modulo em bytes.
     * </p>
     * @param M mensagem original.
     * @param mLen tamanho total da mensagem original, normalmente M.length.
     * @param P parametros de codificacao, normalmente null.
     * @param pLen tamanho do array P, normalmente 0.
     * @param e expoente da chave de cifragem.
     * @param n modulo da chave de cifragem.
     * @return texto cifrado.
     * @throws java.security.NoSuchAlgorithmException quando SHA-1 nao disponivel.
     * @exception DigestException quando falha ao gerar os resumos condensados.
     * @exception PKCS1Exception quando a mensagem e longa demais.
     */
    private byte[] rsaESOAEPEncrypt(byte[] M, int mLen,
                                    byte[] P, int pLen,
                                    BigInteger e, BigInteger n)
    throws NoSuchAlgorithmException, DigestException, PKCS1Exception
    {

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        int hLen = sha1.getDigestLength();

        if(mLen > ((n.bitLength() + 7)/8 - 2 - 2 * hLen)){
            throw new PKCS1Exception("message too long ("+mLen+" bytes, max = "+
                ((n.bitLength() + 7)/8 - 2 - 2 * hLen) + " bytes)");
        }

        byte[] EM = rsaEMEOAEPEncode(M, mLen, P, pLen, (n.bitLength() + 7)/8);
        BigInteger m = new BigInteger(1, EM);
        byte[] E = m.modPow(e, n).toByteArray();
        
        byte[] C =  new byte[(n.bitLength() + 7)/8];
        Arrays.fill(C, (byte)0);

        // toByteArray may add a leading sign byte, giving 129 bytes, or return fewer bytes when
        // the result has leading zeros. The value is right-aligned into exactly modulus-length
        // bytes.
        if(E.length <= C.length)
            System.arraycopy(E, 0, C, C.length - E.length, E.length);
        else
            System.arraycopy(E, E.length - C.length, C, 0, C.length);

        Arrays.fill(E, (byte)0);
        
        return C;
    }

    /**<p>
     * Fabricador padrao da classe.
     * </p>
     * @return instancia de cifragem PKCS1.
     */
    public static PKCS1ClientCrypt getInstance(){
        // All key material is static, so each call returns a new object with no state of its own.
        return new PKCS1ClientCrypt();
    }

    /**<p>
     * Cifra os dados com a chave publica inoculada, de forma sincrona.
     * </p>
     * @param m dados a serem criptografados
     * @return dados criptografados calculados.
     */
    public byte[] encrypt(byte[] m)
    throws PKCS1Exception
    {
        try {
            // A null m throws NullPointerException here, not PKCS1Exception. Digest failures are
            // rewrapped as PKCS1Exception.
            return rsaESOAEPEncrypt(m, m.length, null, 0, inoc_e, inoc_n);
        } catch (NoSuchAlgorithmException ex) {
            throw new PKCS1Exception(ex.toString());
        } catch (DigestException ex) {
            throw new PKCS1Exception(ex.toString());
        }
    }

}
