package com.nornezo.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ShellUtils {
	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * Runs cmd in sh (su when root) and collects its output; result is the exit code, or -1 when
	 * the shell can't be run.
	 */
	public static CommandResult execCommand(String cmd, boolean root) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(root ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(cmd.getBytes());
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			String out = read(new BufferedReader(new InputStreamReader(process.getInputStream())));
			String err = read(new BufferedReader(new InputStreamReader(process.getErrorStream())));
			return new CommandResult(process.waitFor(), out, err);
		} catch (Exception e) {
			return new CommandResult(-1, null, e.toString());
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
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString();
	}
}
