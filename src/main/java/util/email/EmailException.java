package util.email;

import util.BaseException;

/**
 * Excecao lancada por problemas internos do componente de email, como a
 * falta de configuracao.
 */
public class EmailException extends BaseException {

	/**
	 * Construtor a partir de uma mensagem.
	 *
	 * @param mensagem mensagem
	 */
	public EmailException(String mensagem) {
		super(mensagem);
	}
}
