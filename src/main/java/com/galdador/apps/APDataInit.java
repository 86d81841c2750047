/*
 * Servlet that loads APData from a file under the web application's root, named by the init
 * parameter apdata-init-file, and reloads it on any GET or POST request.
 */
package com.galdador.apps;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APDataInit extends HttpServlet {

	private static final long serialVersionUID = 3034805539193886952L;

	public APDataInit(){}

	public void init() throws ServletException{
		String prefix = getServletConfig().getServletContext().getRealPath("/");
		String file = getInitParameter("apdata-init-file");
		try{
			// reset is true, so each call re-reads the file, and keys absent from it keep the
			// values set by earlier loads.
			APData.init(prefix+file, true);
		}catch(Exception e){
			throw new ServletException(e);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.init();
		PrintWriter out = response.getWriter();
		out.println("APDataInit restart");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.doGet(request, response);
	}
}
