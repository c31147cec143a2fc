/*
 * Serves applet bytecode over HTTP: the last path segment of the request goes to
 * AppletProcessor.recuperaApplet, and the returned bytes are written as application/octet-stream.
 * GET and POST behave the same, and a null result or error becomes a 404.
 */
package util.applet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecuperaApplet extends HttpServlet {

	/** @see javax.servlet.GenericServlet#init(ServletConfig) */
	public void init(ServletConfig config) throws ServletException {
	}

	/** @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse) */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		byte[] applet;
		AppletProcessor processador = AppletProcessor.getInstance();
		// Path info is the part after the servlet mapping; when it is null, as with an extension
		// mapping, the servlet path carries the name.
		String nomeApplet = request.getPathInfo();

		if (nomeApplet == null)
			nomeApplet = request.getServletPath();
		
		// Keeps the text after the last slash, so "/applets/x.jar" becomes "x.jar"; a path ending
		// in a slash is kept whole.
		int posicaoBarra = nomeApplet.lastIndexOf('/');
		if ((posicaoBarra != -1) && (posicaoBarra != nomeApplet.length()-1))
			nomeApplet = nomeApplet.substring(posicaoBarra+1, nomeApplet.length());
				
		applet = null;        
		try {
	        applet = processador.recuperaApplet(nomeApplet);
	    }
	    catch(Throwable t) {
	        System.out.println("[RecuperaApplet] erro ao recuperar "+nomeApplet+" : "+t.getMessage());
	    }
        
	    // A null from recuperaApplet, or any error logged above, yields the "Nao localizado" body,
	    // sent with status 404.
	    if (applet == null) {
	        applet = "Nao localizado".getBytes();
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	        System.out.println("[RecuperaApplet] erro ao recuperar "+nomeApplet);
	    }
                 
        response.setContentType("application/octet-stream");
        response.setContentLength(applet.length);
        ServletOutputStream out = response.getOutputStream();        
        out.write(applet);
        out.close();
	}

	/** @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse) */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// POST is routed to doGet, so both methods return the same bytes.
		doGet(request, response);
	}

}
