// Stand-in for the Mobility Lab host: the base of the apps' servlets: serving files, error answers, and the POST dispatch of protocol requests.
package com.zalrito.mobilitylab.servlets;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.handshake.JvmClientRegistryScanner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AppBaseServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void serveUrl(HttpServletResponse response, URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			in.transferTo(response.getOutputStream());
		}
	}

	protected void sendErrorResponse(HttpServletResponse response, Exception cause, int status, String message)
			throws IOException {
		response.setStatus(status);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().write(message);
	}

	/** Runs the registered handler of the protocol request named by the parameter request. */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = request.getParameter("request");
		try {
			ModelProtocol protocol = ModelProtocol.valueOf(String.valueOf(name));
			for (Class<?> clazz : JvmClientRegistryScanner.lookup(ModelProtocolHandler.class)) {
				ModelProtocolHandler handler = (ModelProtocolHandler) clazz.getDeclaredConstructor().newInstance();
				if (handler.handlesRequest() == protocol) {
					String answer = handler.processRequest(request.getParameterMap());
					response.setContentType("application/json;charset=UTF-8");
					response.getWriter().write(answer == null ? "" : answer);
					return;
				}
			}
			sendErrorResponse(response, null, HttpServletResponse.SC_NOT_FOUND, "No handler for request " + name);
		} catch (IllegalArgumentException e) {
			sendErrorResponse(response, e, HttpServletResponse.SC_BAD_REQUEST, "Unknown request " + name);
		} catch (ModelProtocolException e) {
			sendErrorResponse(response, e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (ReflectiveOperationException e) {
			sendErrorResponse(response, e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		}
	}
}
