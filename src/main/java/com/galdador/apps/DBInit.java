/*
 * Servlet that initializes DBManager from the file named by the db-init-file init parameter and
 * repeats this on any GET or POST.
 */
package com.galdador.apps;

import com.galdador.db.DBManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBInit extends HttpServlet {

	public void init() throws ServletException{
		// Paths start at the filesystem root "/", not the servlet's real path, and ROOTPATH is set
		// to "/" as well.
		String prefix = "/";
		System.setProperty("ROOTPATH", prefix);
		String file = getInitParameter("db-init-file");
		try{
			DBManager.init(prefix+file, true);
		}catch(BaseException be){
			throw new ServletException(be);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.init();
		PrintWriter out = response.getWriter();
		out.println("DBInit restart");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.doGet(request, response);
	}

	public void destroy(){}

}
