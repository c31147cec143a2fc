/*
 * Adapts an Anexo to the javax.activation DataSource interface, so that a DataHandler built in
 * Email can read the attachment's bytes, MIME type and file name. Every method reads the Anexo
 * held at call time, so setAnexo changes what later reads return.
 */
package util.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Cria um DataSource para um anexo.
 *
 *
 */
public class AnexoDataSource implements DataSource {

	private Anexo anexo;

	/**
	 * Construtor padrao.
	 * @param pAnexo
	 */
	public AnexoDataSource(Anexo pAnexo) {
		super();
		anexo = pAnexo;
	}

	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream that starts at the first byte, so the content can be read
		// more than once.
		InputStream in = new ByteArrayInputStream(anexo.getConteudo());
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		OutputStream out = new ByteArrayOutputStream();
		out.write(anexo.getConteudo());
		return out;
	}

	public String getContentType() {
		return anexo.getContentType();
	}

	public String getName() {
		return anexo.getNome();
	}


	/**
	 * Retorna o anexo.
	 *
	 * @return
	 */
	public Anexo getAnexo() {
		return anexo;
	}

	/**
	 * Altera o anexo.
	 *
	 * @param pAnexo
	 */
	public void setAnexo(Anexo pAnexo) {
		anexo = pAnexo;
	}

}
