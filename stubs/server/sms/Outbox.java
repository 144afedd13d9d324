package sms;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The stand-ins' SMS outbox: each text they "send" is printed and appended to the file named by the
 * system property xzyd.outbox (default target/outbox.txt), so a person can read the codes.
 */
public class Outbox {
	public static synchronized void send(String mobile, String text) throws IOException {
		String line = mobile + " " + text;
		System.out.println("SMS to " + line);
		FileWriter outbox = new FileWriter(System.getProperty("xzyd.outbox", "target/outbox.txt"), true);
		outbox.write(line + "\n");
		outbox.close();
	}
}
