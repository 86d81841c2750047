/*
 * Servlet that loads APConfig from the web root plus the ap-init-file init parameter and records
 * the web root as APConfig's real path. It then sets the system property APInit from a file named
 * ~ in that root. Any GET or POST repeats all of this.
 */
package com.galdador.apps;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APInit extends HttpServlet {

	private static final long serialVersionUID = 4346765731920509647L;

	public APInit(){}

	public void init() throws ServletException{
		String prefix = getServletConfig().getServletContext().getRealPath("/");
		String file = getInitParameter("ap-init-file");
		try{
			// If loading throws, control jumps to the catch, so the real path and APInit keep
			// their earlier values.
			APConfig.init(prefix+file, true);
			APConfig.setRealPath(prefix);
			String lic=prefix;
			// The separator is added only when missing, so on a "/" system both R and R/ give R/~.
			if(!lic.endsWith(String.valueOf(File.separatorChar))) lic+=File.separatorChar;
			lic+="~";
			File f = new File(lic);
			if(f.exists())
				System.setProperty("APInit", String.valueOf(f.lastModified()));
			else
				System.setProperty("APInit", "293874983");
		}catch(Exception e){
			throw new ServletException(e);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.init();
		PrintWriter out = response.getWriter();
		out.println("APInit restart");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException{
		this.doGet(request, response);
	}

	public void destroy(){}

}
