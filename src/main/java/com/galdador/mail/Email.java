/*
 * Builds and sends one message, per recipient, over a plain SMTP socket and returns a text report
 * of failures. Callers fill the fields with the setters, then call send(), which passes them to
 * sendMail. setMessage word-wraps the body when it is set. setAttachedFile, if used, must run
 * before send() so that attachedFile and fileName are filled. sendMail resets errMail and then
 * adds to it, so an empty return means every checked step answered as expected.
 */
package com.galdador.mail;

import com.galdador.util.Base64Encoder;
import com.galdador.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Sends mail over a raw SMTP socket. Each recipient in To gets its own MAIL FROM, RCPT TO and DATA
 * exchange, the CC addresses are added to the first one's, and an optional base64 attachment is
 * sent as a second MIME part.
 */
public class Email {
	
	/**
	 * Used only for its split of the recipient list.
	 */
	private Utility util = new Utility();
	
/** 傳送郵件**/
	private int PORT;
	private String MAILSERVER;
	/**
	 * Soft line width used by wordWrap.
	 */
	private static final int LINELENGTH = 72;
	private String From;
	private String To;
	private String Subject;
	private String ReturnPath;
	private String ContentType;
	private String Message;
	/**
	 * Empty means no attachment; otherwise it holds the base64 text written by setAttachedFile.
	 */
	private String attachedFile = "";
	private String NextPage;
	private String ErrorPage;
	/**
	 * Each entry is either a bare address or text containing an address in angle brackets.
	 */
	private Vector CC = new Vector();
	private String fileName;
	/**
	 * Result of the last sendMail: empty on success, otherwise failure notes or exception text.
	 */
	public  String errMail = "";

	public Email(){
		// 25 is the standard SMTP port.
		PORT = 25;
		MAILSERVER="mail.example";
	}
	public Email(int port, String MailServer){
		PORT = port;
		MAILSERVER=MailServer;
	}	
	
	/**
	 * The continuation lines of a multi-line reply ("250-...") are skipped and the last line is
	 * matched by prefix, so "250 OK" satisfies code "250". An IOException counts as a mismatch.
	 */
	boolean checkResponse(BufferedReader in, String code) {
		try {
			String r = in.readLine();
			while (r.length() > 3 && r.charAt(3) == '-') r = in.readLine();
			if(r.startsWith(code)) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}
	public String send(){
		return sendMail(From, To, Subject, ReturnPath, CC, ContentType, Message);
	}
	String sendMail(String From ,String To, String Subject, String ReturnPath, Vector CC
				, String ContentType, String Message) {
		PrintWriter out_mailserver = null;
		BufferedReader in_mailserver = null;
		boolean isAllSuccesses = true;	
		errMail = "";
		try{
			// Semicolons become commas so that "a <x>;b <y>" splits the same as "a <x>,b <y>".
			To = Utility.replace(To,";", ",");
			String[] ArrayTo = util.split(To,",");
			/** Open mail server connection. **/
		try {
				isAllSuccesses = true;
				// One connection is shared by all recipients; its failures before the loop stay in
				// isAllSuccesses and are charged to the first recipient.
				Socket mailSocket = new Socket(MAILSERVER, PORT);
				out_mailserver = 
						new PrintWriter(
						new OutputStreamWriter(mailSocket.getOutputStream()));
				in_mailserver = 
						new BufferedReader(
						new InputStreamReader(mailSocket.getInputStream()));
			/*Check mail server connection. */
				if (!checkResponse(in_mailserver, "220")) isAllSuccesses = false;
			/*Transfer initial information. */
				out_mailserver.print("HELO " + MAILSERVER + "\r\n");
				out_mailserver.flush();
				if (!checkResponse(in_mailserver, "250")) isAllSuccesses = false;
				/*Attach file, once for all mail*/
				if (attachedFile.length()>0){
					// Built once, before the loop, so every recipient gets the same body. The text
					// part opened by the headers is closed by the attachment part or by the
					// closing boundary alone.
					Message += "\r\n\r\n--620524\r\n";
					Message += "Content-Type:application/octet-stream;\r\n";
					Message += "    name="+fileName+"\r\n";
					Message += "Content-Transfer-Encoding:base64\r\n\r\n";
					Message += attachedFile + "\r\n\r\n";
					Message += "--620524--\r\n";
				} else {
					Message += "\r\n--620524--\r\n";
				}
			/*All mail .*/
				for(int An = 0; An<ArrayTo.length; An++){
					out_mailserver.print("MAIL FROM: "+ From.substring(From.indexOf("<"), From.indexOf(">")+1) +"\r\n");
					out_mailserver.flush();
					if (!checkResponse(in_mailserver, "250")) isAllSuccesses = false;
					
					out_mailserver.print("RCPT TO: "+ ArrayTo[An].substring(ArrayTo[An].indexOf("<"), ArrayTo[An].indexOf(">")+1) +"\r\n");
					out_mailserver.flush();
					if (!checkResponse(in_mailserver, "250")) isAllSuccesses = false;
					/*CC: once, with the first recipient*/
					for(int j=0;An==0 && j<CC.size();j++){
						String cc = (String)CC.elementAt(j);
						out_mailserver.print("RCPT TO: "+ (cc.indexOf("<")<0 ? "<"+cc+">" : cc.substring(cc.indexOf("<"), cc.indexOf(">")+1)) +"\r\n");
						out_mailserver.flush();
						if (!checkResponse(in_mailserver, "250")) isAllSuccesses = false;
					}
					out_mailserver.print("DATA\r\n");
					out_mailserver.flush();
					if (!checkResponse(in_mailserver, "354")) isAllSuccesses = false;

				/* Write out the message. */
					out_mailserver.flush();
					out_mailserver.print("Return-Path: " + ReturnPath + "\r\n");
					out_mailserver.flush();
					out_mailserver.print("From:" + From + "\r\n");
					// The header carries the whole normalized list, so each copy shows every
					// recipient.
					out_mailserver.print("To:" + To + "\r\n");
					out_mailserver.print("Subject: " + Subject + "\r\n");
				
					// The CC header is written into every copy, joined by commas with no spaces.
					if(CC.size()>0){
						out_mailserver.print("CC:");
						for(int j=0;j<CC.size();j++){
							if((j+1)==CC.size())
								out_mailserver.print(CC.elementAt(j));
							else
							out_mailserver.print(""+CC.elementAt(j)+",");
						}
						out_mailserver.print("\r\n");
					}	
				
				/*Attach file*/
					out_mailserver.print("MIME-Version:1.0\r\n");
					out_mailserver.print("Content-Type:multipart/mixed;boundary=\"620524\"\r\n");
					// The blank line ends the headers; the first MIME part starts next.
					out_mailserver.print("Status:\r\n\r\n");
					out_mailserver.print("--620524\r\n");
					out_mailserver.flush();
					// Changing the local parameter keeps text/html for the rest of the loop.
					if (ContentType == null) ContentType = "text/html";
				
					out_mailserver.print("Content-Type: "+ ContentType + "\r\n\r\n");
					out_mailserver.flush();     
					// A line holding only "." ends the DATA section.
					out_mailserver.print(Message+"\r\n.\r\n");
					out_mailserver.flush();
					if (!checkResponse(in_mailserver, "250")) isAllSuccesses = false;
					// Quotes are stripped from the failed entry. The flag is then reset so the
					// next recipient is judged on its own replies.
					if (!isAllSuccesses) errMail += Utility.replace(ArrayTo[An],"\"","") + "傳送失敗;";
					isAllSuccesses = true;
				}
			/*Close mail server connection. */
				out_mailserver.print("QUIT\r\n");
				out_mailserver.flush();
				if (!checkResponse(in_mailserver, "221")) isAllSuccesses = false;
		} catch(IOException ex) {
			isAllSuccesses = false;
			// An IOException replaces any notes gathered so far instead of adding to them.
			errMail = ex.toString();
		} finally {
			try{
				// Any close error, including a null writer when the socket never opened, is
				// ignored.
				out_mailserver.close();
			}catch(Exception E){
			}
		}
		
	}catch(Exception e){
		// Catches errors such as an address with no "<", where substring(-1, 0) throws; the text
		// is appended to errMail.
		errMail += e.toString();
	}
		return errMail;
	}
	
	/**
	 * Reads the whole file into a byte array sized to its length and base64-encodes it. On an
	 * IOException, attachedFile keeps its previous value. The name comes from after the last
	 * backslash and, if the path has "/", after the last slash, so "C:\\d\\a.pdf" gives "a.pdf"
	 * and "/tmp/b.txt" gives "b.txt".
	 */
	public String setAttachedFile(String fileLocation){
	    try{
	        RandomAccessFile rafFile=
	            new RandomAccessFile(fileLocation,"r");
	        long length = rafFile.length();
	        byte [] temp=new byte[((int)length)];
	        try{
	            rafFile.read(temp);
	        }finally{
	            rafFile.close();
	        }
	        attachedFile = Base64Encoder.encodeString(temp);
	    }catch(IOException e){
	    }
		int fileNameIndex = fileLocation.lastIndexOf("\\");
		fileName = fileLocation.substring(fileNameIndex+1);
		if(fileLocation.indexOf("/")>=0){
			int fileName2Index = fileName.lastIndexOf("/");
			fileName = fileName.substring(fileName2Index+1);
		}
		return fileName;
	}
	public void setCC(String CC){
		// Each non-null call adds one entry; duplicates are kept.
		if(CC!=null){
			this.CC.addElement(CC);
		}
	}
	public void setContentType(String ContentType){
	    this.ContentType = ContentType;
	}
	public void setErrorPage(String ErrorPage){
	    this.ErrorPage = ErrorPage;
	}
	public void setFrom(String From){
	    this.From = From;
	}
	public void setMessage(String Message){
		this.Message = wordWrap (Message);
	}
	public void setNextPage(String NextPage){
	    this.NextPage = NextPage;
	}
	public void setReturnPath(String ReturnPath){
	    this.ReturnPath = ReturnPath;
	}
	public void setSubject(String Subject){
	    this.Subject = Subject;
	}
	public void setTo(String To){
	    this.To = To;
	}
	/**
	 * Splits on spaces, so runs of spaces collapse to one. A word starts a new line when the
	 * current line is not empty and the word would push it past 72: at len 70, a 5-letter word
	 * gives 75, so it goes on a new line and len becomes 6. A word ending in "\n" resets the count
	 * to 0.
	 */
	String wordWrap(String msg){
		int len = 0;
		StringBuffer outlines = new StringBuffer();
		StringTokenizer tokens = new StringTokenizer(msg, " ");
		while (tokens.hasMoreTokens()){
			String word = tokens.nextToken();
			int length = word.length();
			if (len > 0 && len + length > LINELENGTH) {
		  	outlines.append("\n"+word+" ");
		  	len = length + 1;        
			} else if (word.endsWith("\n")){
		  	outlines.append(word);
		  	len = 0;
			} else {
		  	outlines.append(word+" ");
		  	len += length + 1;
			}
		}
		return outlines.toString();
	}
}
