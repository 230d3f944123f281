/*
 * Stand-in for the fr.devinsy utility library, which no registry serves: only what this project calls.
 */
package fr.devinsy.util.cmdexec;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Runs a command and keeps its exit value and what it wrote to standard output.
 */
public class CmdExec {
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private int exitValue = -1;
	private String outStream = "";

	private CmdExec() {
	}

	/**
	 * Run a command line, where a "double-quoted" argument stays whole. A command that can't
	 * start keeps the exit value -1.
	 */
	public CmdExec(final String commandLine) {
		try {
			execute(split(commandLine));
		} catch (IOException | InterruptedException exception) {
			// The exit value stays -1.
		}
	}

	private void execute(final String[] command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		this.outStream = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());
		this.exitValue = process.waitFor();
	}

	public int getExitValue() {
		return this.exitValue;
	}

	public String getOutStream() {
		return this.outStream;
	}

	public static void run(final String commandLine) throws CmdExecException {
		run(split(commandLine));
	}

	public static void run(final String[] command) throws CmdExecException {
		CmdExec cmd = new CmdExec();
		try {
			cmd.execute(command);
		} catch (IOException | InterruptedException exception) {
			throw new CmdExecException("Command [" + String.join(" ", command) + "] can't run.", exception);
		}
		if (cmd.getExitValue() != 0) {
			throw new CmdExecException("Command [" + String.join(" ", command) + "] exited with " + cmd.getExitValue() + ".", null);
		}
	}

	private static String[] split(final String commandLine) {
		List<String> result = new ArrayList<String>();

		Matcher matcher = ARGUMENT.matcher(commandLine);
		while (matcher.find()) {
			result.add(matcher.group(1) == null ? matcher.group(2) : matcher.group(1));
		}

		return result.toArray(new String[result.size()]);
	}
}
