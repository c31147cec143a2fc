package util.email;

/**
 * Representa um anexo para um email, composto pelo conteudo do arquivo.
 *
 *
 */
public class Anexo {

	private byte[] conteudo;

	private String nome;

	/**
	 * Defaults to the generic binary type, so an attachment built with the two-argument
	 * constructor is sent as application/octet-stream.
	 */
	private String contentType = APPLICATION_OCTET_STREAM;

	/** Tipo MIME padrao */
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

	/** Tipo MIME para conteudo HTML */
	public static final String TEXT_HTML = "text/html";

	/**
	 * Construtor com o conteudo e o nome do arquivo.
	 *
	 * @param pConteudo
	 * @param pNome
	 */
	public Anexo(byte[] pConteudo, String pNome) {
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// up in the attachment.
		conteudo = pConteudo;
		nome = pNome;
	}

	/**
	 * Construtor completo com o conteudo, nome e o tipo MIME do arquivo.
	 *
	 * @param pConteudo
	 * @param pNome
	 * @param pContentType
	 */
	public Anexo(byte[] pConteudo, String pNome, String pContentType) {
		this(pConteudo, pNome);
		// Runs after the chained constructor, so the given type replaces the default; a null type
		// is kept as null.
		contentType = pContentType;
	}

	/**
	 * Retorna o tipo MIME do arquivo.
	 *
	 * @return
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Altera o tipo MIME.
	 *
	 * @param pContentType
	 */
	public void setContentType(String pContentType) {
		contentType = pContentType;
	}

	/**
	 * Retorna o conteudo do arquivo.
	 *
	 * @return
	 */
	public byte[] getConteudo() {
		return conteudo;
	}

	/**
	 * Altera o conteudo do arquivo.
	 *
	 * @param pConteudo
	 */
	public void setConteudo(byte[] pConteudo) {
		conteudo = pConteudo;
	}

	/**
	 * Retorna o nome do arquivo.
	 *
	 * @return
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * Altera o nome do arquivo.
	 *
	 * @param pNome
	 */
	public void setNome(String pNome) {
		nome = pNome;
	}
}
