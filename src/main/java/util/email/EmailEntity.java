package util.email;

/**
 * Entidade utilizada para enviar emails.
 *
 * <br> 
 *
 */
public abstract class EmailEntity {

	/**
	 * Holds the shared entity after the first successful getEmailEntity call.
	 */
	private static EmailEntity instance;

	/**
	 * Construtor padrao.
	 */
	protected EmailEntity() {
	}

	/**
	 * Retorna uma instancia ativa da entidade.
	 *
	 * @return EmailEntity
	 * @throws EmailException
	 */
	public static EmailEntity getEmailEntity() throws EmailException {
		// Only this method assigns instance. If the EmailEntityImpl constructor throws, instance
		// stays null, and the next call tries to build it again.
		if (instance == null) {
			instance = new EmailEntityImpl();
		}
		// Only ever returns an EmailEntityImpl, never MockEmailEntity; the mock has to be created
		// directly.
		return instance;
	}

	/**
	 * Envia uma mensagem com a origem, um conjunto de destinatarios, seus
	 * respectivos destinatarios copia, o assunto e a mensagem propriamente
	 * dita.
	 *
	 * @param origem Origem da mensagem.
	 * @param destinos Vetor de destinatarios.
	 * @param copias Vetor de destinatarios copia.
	 * @param assunto Assunto da mensagem.
	 * @param texto Mensagem propriamente dita.
	 * @throws EmailException Excecao ocorrida durante o envio.
	 * @throws EmailIOException Excecao ocorrida durante o envio.
	 */
	public abstract void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto)
			throws EmailException, EmailIOException;

	/**
	 * Envia uma mensagem para os destinos conjunto de destinatarios e seus respectivos 
	 * copias, com um assunto especificado e uma mensagem.
	 *
	 * @param destinos Vetor de destinatarios.
	 * @param copias Vetor de destinatarios copia.
	 * @param assunto Assunto da mensagem.
	 * @param texto Mensagem propriamente dita.
	 * @throws EmailException Excecao ocorrida durante o envio.
	 * @throws EmailIOException Excecao ocorrida durante o envio.
	 */
	public abstract void enviar(String[] destinos, String[] copias, String assunto, String texto)
			throws EmailException, EmailIOException;

	/**
	 * Envia uma mensagem para os destinos conjunto de destinatarios e seus respectivos 
	 * copias, com um assunto especificado e uma mensagem, que conta ainda com um vetor
	 * de anexos.
	 *
	 * @param destinos Vetor de destinatarios.
	 * @param copias Vetor de destinatarios copia.
	 * @param assunto Assunto da mensagem.
	 * @param texto Mensagem propriamente dita.
	 * @param anexos Vetor de anexos.
	 * @throws EmailException Excecao ocorrida durante o envio.
	 * @throws EmailIOException Excecao ocorrida durante o envio.
	 */
	public abstract void enviar(String[] destinos, String[] copias, String assunto, String texto, Anexo[] anexos)
			throws EmailException, EmailIOException;

	/**
	 * Envia uma mensagem com a origem, um conjunto de destinatarios, seus
	 * respectivos destinatarios copia, o assunto e a mensagem propriamente
	 * dita, que conta ainda com um vetor de anexos.
	 *
	 * @param origem Origem da mensagem.
	 * @param destinos Vetor de destinatarios.
	 * @param copias Vetor de destinatarios copia.
	 * @param assunto Assunto da mensagem.
	 * @param texto Mensagem propriamente dita.
	 * @param anexos Vetor de anexos.
	 * @throws EmailException Excecao ocorrida durante o envio.
	 * @throws EmailIOException Excecao ocorrida durante o envio.
	 */
	public abstract void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto,
			Anexo[] anexos) throws EmailException, EmailIOException;

}
