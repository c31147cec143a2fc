package util;

/**
 * Excecao base dos componentes utilitarios.
 *
 * Guarda, alem da mensagem e da causa, o codigo do erro e o local onde ele
 * foi lancado.
 */
public class BaseException extends Exception {

	/** codigo associado a excecao */
	private int codigo;

	/** local onde a excecao foi lancada */
	private String local;

	public BaseException() {
		super();
	}

	public BaseException(String mensagem) {
		super(mensagem);
	}

	public BaseException(Throwable causa) {
		super(causa);
	}

	public BaseException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}

	public BaseException(String mensagem, int umCodigo, String umLocal) {
		super(mensagem);
		codigo = umCodigo;
		local = umLocal;
	}

	public BaseException(String mensagem, Throwable causa, int umCodigo, String umLocal) {
		super(mensagem, causa);
		codigo = umCodigo;
		local = umLocal;
	}
}
