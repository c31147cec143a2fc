package util.email;

/**
 * Implementacao para testes.
 *
 *
 */
public class MockEmailEntity extends EmailEntity {

	/* (non-Javadoc)
	 * @see util.email.EmailEntity#enviar(java.lang.String, java.lang.String[], java.lang.String[], java.lang.String, java.lang.String)
	 */
	public void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto)
			throws EmailException, EmailIOException {
		//intencionalmente vazio
	}

	/* (non-Javadoc)
	 * @see util.email.EmailEntity#enviar(java.lang.String[], java.lang.String[], java.lang.String, java.lang.String)
	 */
	public void enviar(String[] destinos, String[] copias, String assunto, String texto) throws EmailException,
			EmailIOException {
		//intencionalmente vazio
	}

	/* (non-Javadoc)
	 * @see util.email.EmailEntity#enviar(java.lang.String, java.lang.String[], java.lang.String[], java.lang.String, java.lang.String, util.email.Anexo[])
	 */
	public void enviar(String origem, String[] destinos, String[] copias, String assunto, String texto, Anexo[] anexos)
			throws EmailException, EmailIOException {
		//intencionalmente vazio
	}

	/* (non-Javadoc)
	 * @see util.email.EmailEntity#enviar(java.lang.String[], java.lang.String[], java.lang.String, java.lang.String, util.email.Anexo[])
	 */
	public void enviar(String[] destinos, String[] copias, String assunto, String texto, Anexo[] anexos)
			throws EmailException, EmailIOException {
		//intencionalmente vazio
	}

}
