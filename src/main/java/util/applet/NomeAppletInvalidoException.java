/*
 * Signals a rejected applet name; each constructor hands its arguments unchanged to the matching
 * BaseException constructor.
 */
package util.applet;

import util.BaseException;

/**
 * excecao lancada por esta aplicacao
 */
public class NomeAppletInvalidoException extends BaseException {

    public NomeAppletInvalidoException() {
        super();
    }

    public NomeAppletInvalidoException(String mensagem) {
    	super(mensagem);
	}
    
    public NomeAppletInvalidoException(Throwable causa) {
        super(causa);
    }

    public NomeAppletInvalidoException(String mensagem, Throwable causa) {
        super(mensagem, causa);
	}
    
	/**
	 * umCodigo and umLocal go to BaseException as they are; their meaning is set there.
	 */
	public NomeAppletInvalidoException(String mensagem, int umCodigo, String umLocal) {
		super(mensagem, umCodigo, umLocal);
	}
	
	public NomeAppletInvalidoException(String mensagem, Throwable causa, int umCodigo, String umLocal) {
		super(mensagem, causa, umCodigo, umLocal);
	}
}
