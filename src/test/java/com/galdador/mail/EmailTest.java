/*
 * Sends mail through Email to a GreenMail SMTP server on the loopback address and checks what
 * arrives. Each To address and the CC address get their own copy, and the attachment travels
 * base64-encoded. Failures come back from send as returned text rather than as thrown exceptions.
 */
package com.galdador.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jakarta.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class EmailTest {

	@Test
	public void sendsToEachRecipientWithCcAndAttachment() throws Exception {
		// Port 0 lets GreenMail pick a free port, which is read back through getSmtp().getPort().
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			File file = new File("target/mail/report.txt");
			FileUtils.writeStringToFile(file, "attached text", "UTF-8");
			Email mail = new Email(server.getSmtp().getPort(), "localhost");
			new Email(1, "localhost");
			mail.setFrom("Sender <from@example.com>");
			// Several To addresses are separated by ';'.
			mail.setTo("One <one@example.com>;Two <two@example.com>");
			mail.setCC("cc@example.com");
			mail.setSubject("Report");
			mail.setMessage("<b>done</b> " + StringUtils.repeat("x", 80));
			// setAttachedFile answers the file's name, and send answers an empty string on
			// success.
			assertEquals("report.txt", mail.setAttachedFile(file.getPath()));
			assertEquals("", mail.send());

			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(3, received.length); // one copy for each To address, one for the CC address
			for (MimeMessage m : received) {
				// Every copy keeps the CC header, including the copies sent to the To addresses.
				assertEquals("cc@example.com", m.getHeader("CC")[0]);
				String body = GreenMailUtil.getBody(m);
				// The message arrives with a line break after its trailing space, before the
				// 80-character run.
				assertTrue(body, body.contains("<b>done</b> \n" + StringUtils.repeat("x", 80)));
				// Exactly one part carries the base64 transfer encoding.
				assertEquals(body, 1, body.split("Content-Transfer-Encoding:base64", -1).length - 1);
				assertTrue(body, body.contains("YXR0YWNoZWQgdGV4dA=="));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendWithoutAttachmentReportsEachSendAnew() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		try {
			Email mail = new Email(server.getSmtp().getPort(), "localhost");
			mail.setFrom("Sender <from@example.com>");
			mail.setTo("one@example.com");
			mail.setMessage("plain");
			// An address with no display name in angle brackets makes send answer an exception
			// text. Setting a bracketed address and sending again then succeeds.
			assertTrue(mail.send().contains("StringIndexOutOfBounds"));
			mail.setTo("One <one@example.com>");
			assertEquals("", mail.send());
			String body = GreenMailUtil.getBody(server.getReceivedMessages()[0]);
			// The plain message part is followed by the closing multipart boundary.
			assertTrue(body, body.trim().endsWith("plain \r\n--620524--"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void sendAnswersTheConnectionErrorWithNoServer() throws Exception {
		Email mail = new Email(1, "localhost");
		mail.setFrom("Sender <from@example.com>");
		mail.setTo("One <one@example.com>");
		mail.setMessage("x");
		// Nothing listens on port 1, so the connection error is returned as text.
		assertTrue(mail.send().startsWith("java.net.ConnectException"));
	}
}
