/*
 * Runs a command string through a shell, optionally su, and returns its standard output as text.
 */
package com.nornezo.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ShellUtils {
	public static class CommandResult {
		public String successMsg;

		public CommandResult(String successMsg) {
			this.successMsg = successMsg;
		}
	}

	/**
	 * Runs cmd in sh (su when root) and collects its output, or null when the shell can't be run.
	 */
	public static CommandResult execCommand(String cmd, boolean root) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(root ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(cmd.getBytes());
			// The trailing exit ends the shell, so its stdout reaches end of stream and the read
			// below returns.
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			String out = read(new BufferedReader(new InputStreamReader(process.getInputStream())));
			process.waitFor();
			return new CommandResult(out);
		} catch (Exception e) {
			// Any failure, such as su not being present, yields a result whose successMsg is null.
			return new CommandResult(null);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private static String read(BufferedReader reader) throws java.io.IOException {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line keeps a '\n', so two lines of output become "a\nb\n".
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString();
	}
}
