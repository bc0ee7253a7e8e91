package com.belretec.ui.preferences;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.jni.Env;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Contains the preference keys and defaults for the shell preference page and
 * useful API for starting external shells.
 * 
 */
public class ShellPreferenceConstants extends AbstractPreferenceInitializer {

	/**
	 * <p/>
	 * A constant for the replaceable token for the shell window title:
	 * ${window_title}.
	 * 
	 * <p/>
	 * The value is ${window_title}.
	 */
	public static final String START_SHELL_WINDOW_TITLE = "${window_title}";

	/**
	 * <p/>
	 * A constant for the replaceable token for additional options: ${options}.
	 * 
	 * <p/>
	 * The value is ${options}.
	 */
	public static final String START_SHELL_ADD_OPTIONS = "${options}";

	/**
	 * <p/>
	 * A constant for the replaceable token for the command to use to launch the
	 * shell: ${command}.
	 * 
	 * <p/>
	 * The value is ${command}.
	 */
	public static final String START_SHELL_COMMAND = "${command}";

	/**
	 * The preference key for the Windows Host command to use to launch the
	 * shell. The key value is "shell.exec.windows".
	 */
	public static final String SHELL_EXEC_WIN = "shell.exec.windows";

	/**
	 * The preference key for the Unix Host command to use to launch the shell.
	 * The key value is "shell.exec.unix".
	 */
	public static final String SHELL_EXEC_UNIX = "shell.exec.unix";

	/**
	 * The preference key for the Windows Host command option place-holder.
	 * <p>
	 * The key value is "shell.exec.flag.windows".
	 * 
	 */
	public static final String SHELL_EXEC_FLAG_WIN = "shell.exec.flag.windows";

	/**
	 * The preference key for the Unix Host command option place-holder.
	 * <p>
	 * The key value is "shell.exec.flag.unix".
	 * 
	 */
	public static final String SHELL_EXEC_FLAG_UNIX = "shell.exec.flag.unix";

	/**
	 * The preference key for the shell command option to run a shell command.
	 * There is a corresponding internal constant for this key that specifies
	 * and command to run as the shell command.
	 * <p/>
	 * The key value (unix) is "shell.execShell.flag.unix".
	 * <p/>
	 * The key value (windows) is "shell.execShell.flag.windows".
	 * 
	 */
	public static final String SHELL_EXEC_SHELL_FLAG_WIN = "shell.execShell.flag.windows";

	/**
	 * The preference key for the Unix Host shell command option to run a shell
	 * command. There is a corresponding internal constant for this key that
	 * specifies and command to run as the shell command.
	 * <p>
	 * The key value is "shell.execShell.flag.unix".
	 * 
	 */
	public static final String SHELL_EXEC_SHELL_FLAG_UNIX = "shell.execShell.flag.unix";

	/**
	 * The preference key for the Windows Host command to control the shell
	 * title.
	 * 
	 * <p/>
	 * The key value is "shell.title.flag.windows".
	 * 
	 */
	public static final String SHELL_TITLE_FLAG_WIN = "shell.title.flag.windows";

	/**
	 * The preference key for the Unix Host command to control the shell title.
	 * 
	 * <p/>
	 * The key value is "shell.title.flag.unix".
	 * 
	 */
	public static final String SHELL_TITLE_FLAG_UNIX = "shell.title.flag.unix";

	/**
	 * The preference key for the Windows Host command to control other flags.
	 * 
	 * <p/>
	 * The key value is "shell.other.flag.windows".
	 * 
	 */
	public static final String SHELL_OTHER_FLAG_WIN = "shell.other.flag.windows";

	/**
	 * The preference key for the Unix Host command to control other flags.
	 * 
	 * <p/>
	 * The key value is "shell.other.flag.unix".
	 * 
	 */
	public static final String SHELL_OTHER_FLAG_UNIX = "shell.other.flag.unix";

	/**
	 * The preference key for the Windows Host command to control the shell size.
	 * 
	 * <p/>
	 * The key value is "shell.size.flag.windows".
	 * 
	 */
	public static final String SHELL_SIZE_FLAG_WIN = "shell.size.flag.windows";

	/**
	 * The preference key for the Unix Host command to control the shell size.
	 * 
	 * <p/>
	 * The key value is "shell.size.flag.unix".
	 * 
	 */
	public static final String SHELL_SIZE_FLAG_UNIX = "shell.size.flag.unix";

	/**
	 * The preference key for enabling or disabling quoting (with either single
	 * or double quotes) of any programs specified on the command line when a
	 * shell command is executed. Default is false for Windows, and true for
	 * Linux.
	 */
	public static final String SHELL_QUOTE_CMD_WIN = "shell.quote.cmd.windows";
	public static final String SHELL_QUOTE_CMD_UNIX = "shell.quote.cmd.unix";

	/**
	 * The internal preference to start an internal shell.
	 * 
	 * <p/>
	 * The key value is "shell.internal"
	 */
	public static final String START_SHELL_INTERNAL = "shell.internal";

	/**
	 * Only defaults are set here; values stored by the user take precedence in the preference
	 * store.
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();

		// initializing gnome-terminal as a default for Linux
		boolean useGnomeTerminal = Boolean.getBoolean("WIND_WB_USE_GNOME_TERMINAL") ||
									isUseGnomeTerminalForLinuxRelease(UtilityEnvironment.getLinuxRelease());

		// useGnomeTerminal also selects the matching title, other-option, size and quoting
		// defaults below. Each terminal needs its own flag spelling.
		store.setDefault(SHELL_EXEC_UNIX, useGnomeTerminal ? "gnome-terminal"
														  : "xterm");
		store.setDefault(SHELL_EXEC_WIN, "cmd");

		store.setDefault(SHELL_EXEC_FLAG_UNIX, "-e");
		store.setDefault(SHELL_EXEC_FLAG_WIN, "/c start");

		store.setDefault(SHELL_TITLE_FLAG_UNIX, useGnomeTerminal ? "--title"
																: "-title");
		// Empty because start takes the title as a plain argument, with no flag.
		store.setDefault(SHELL_TITLE_FLAG_WIN, "");

		store.setDefault(SHELL_OTHER_FLAG_UNIX, useGnomeTerminal ? ""
																: "-sb");
		store.setDefault(SHELL_OTHER_FLAG_WIN, "");
		// The Windows size is not put on the command line. It is read back when the title is
		// substituted and written to the registry.
		store.setDefault(SHELL_SIZE_FLAG_WIN, "85x30");
		store.setDefault(SHELL_SIZE_FLAG_UNIX, useGnomeTerminal ? "--geometry 85x30"
															  : "-geometry 85x30");
		store
				.setDefault(SHELL_EXEC_SHELL_FLAG_UNIX,
						"$WIND_HOME/workbench-4/resources/linux2-shortcuts/wrshell-startup.sh");
		store
				.setDefault(SHELL_EXEC_SHELL_FLAG_WIN,
						"cmd /k %WIND_TOOLS%\\resources\\win32-shortcuts\\wrshell-startup.bat");

		store.setDefault(SHELL_QUOTE_CMD_WIN, false);
		// Quoting follows the terminal choice: gnome-terminal takes the command after -e as a
		// single argument.
		store.setDefault(SHELL_QUOTE_CMD_UNIX, useGnomeTerminal ? true
															   : false);

		store.setDefault(START_SHELL_INTERNAL, true);
	}

	/**
	 * Whether gnome-terminal is used for the given Linux release. It is used
	 * for every release.
	 */
	public static boolean isUseGnomeTerminalForLinuxRelease(String release) {
		// The release argument is not consulted.
		return true;
	}

	/**
	 * Set the GEOMETRY (size) of the consoles to be spawned.
	 * 
	 * @param geometryFlag
	 *            yet another flag from the UI :-) this time, it's a
	 *            representation of the console size.
	 * @param consoleName
	 *            the name of the console that is about to be spawned
	 */
	public static void setConsoleWindowGeometryWin32(String geometryFlag,
			String consoleName) {

		// short circuit...
		if (null == geometryFlag || 0 == geometryFlag.length()) {
			return;
		}

		// With no console name there is no registry key to write, so this does nothing.
		if (null != consoleName) {
			String[] cols_lines = parseConsoleWindowGeometryFlag(geometryFlag);
			// The parser returns null or exactly two strings. A null result skips the write.
			if (cols_lines != null && cols_lines.length >= 2) {
				String key;
				String cols = cols_lines[0]; // first sub-field...
				String lines = cols_lines[1]; // second sub-field...
				long windowSizeValue = -1;
				long screenBufferSizeValue = -1;

				try {
					// Packs lines into the high 16 bits and columns into the low 16. For "85x30":
					// cols 85, lines 30, window 30<<16|85 = 1966165, and buffer 3000<<16|85 =
					// 196608085.
					windowSizeValue = Long.parseLong(lines);
					screenBufferSizeValue = windowSizeValue * 100; // heuristic
																	// for
																	// buffer
																	// lines
					windowSizeValue <<= 16;
					screenBufferSizeValue <<= 16;
					windowSizeValue |= Long.parseLong(cols);
					screenBufferSizeValue |= Long.parseLong(cols);
				} catch (NumberFormatException e) {
					// -1 marks an unparsable size, and then nothing is written to the registry.
					windowSizeValue = -1;
					screenBufferSizeValue = -1;
				}

				if (windowSizeValue != -1 && screenBufferSizeValue != -1) {

					// set the WindowSize/ScreenBufferSize registry key values
					// (for
					// console of a particular name)...
					key = "Console/" + consoleName + "/WindowSize"; //$NON-NLS-1$ //$NON-NLS-2$
					// Windows keeps per-console settings under HKEY_CURRENT_USER\Console\<title>,
					// so the window title is what ties these sizes to the spawned console.
					Env.setWindRegistryKeyDouble("HKEY_CURRENT_USER",
							key,
							windowSizeValue);
					key = "Console/" + consoleName + "/ScreenBufferSize"; //$NON-NLS-1$ //$NON-NLS-2$
					Env.setWindRegistryKeyDouble("HKEY_CURRENT_USER",
							key,
							screenBufferSizeValue);
				}

			}
		}
	}

	/**
	 * Parse a console geometry flag (<number>x<number>) to its parts.
	 * One of the numbers is the width, the other is the height.
	 * Any position suffix starting with - or + is ignored.
	 * 
	 * @param geometryFlag
	 *            a geometry flag, expressions from which to parse data.
	 * @return an array of string values from geometryFlag...
	 */
	public static String[] parseConsoleWindowGeometryFlag(String geometryFlag) {
		// The assert only runs with -ea. Otherwise a null throws NullPointerException at the
		// length call.
		assert geometryFlag != null;

		if (geometryFlag.length() > 0) {
			// get rid of any geometry option name
			geometryFlag = geometryFlag.toLowerCase()
										.replaceAll("[-]*geometry", " ").trim();
			// The limit of 2 keeps any further 'x' in the second part. Input with no 'x' gives one
			// part and returns null.
			String[] cols_lines = geometryFlag.split("x", 2);
			if (cols_lines != null && cols_lines.length == 2) {
				// Drops a position suffix, e.g. "85x30+10+20" leaves "30".
				cols_lines[1] = cols_lines[1].split("[-+]", 2)[0];
				return cols_lines;
			}
		}
		return null;
	}

	/**
	 * Return the external internal shell command. Applies Unix or Windows
	 * settings as necessary.
	 * 
	 * @return the command to start a new internal shell.
	 */
	public static String getExecShellCommandInternal() {

		String execShell = null;

		if (UtilityEnvironment.isWindowsHost()) {
			execShell = UIPlugin.getDefault()
								.getPreferenceStore()
								.getString(ShellPreferenceConstants.SHELL_EXEC_SHELL_FLAG_WIN);
		} else {
			execShell = UIPlugin.getDefault()
								.getPreferenceStore()
								.getString(ShellPreferenceConstants.SHELL_EXEC_SHELL_FLAG_UNIX);
		}

		// A blank preference becomes null, which means no command. The exec flag and the
		// ${command} token are then omitted.
		if (execShell != null && execShell.trim().length() == 0) {
			execShell = null;
		} else {
			// replace environment variables with actual value
			execShell = expandWindHome(execShell);
		}

		return execShell;
	}

	/**
	 * Helper method to expand the $WIND_HOME variable.
	 * 
	 * @param command
	 *            to be replaced
	 * @return replaced command
	 */
	protected static String expandWindHome(String command) {
		// Null passes through, so callers can hand in an absent command.
		if (command == null)
			return command;

		// replace environment variables with actual value; without a WIND_HOME the variable stays
		String windHome = WRInstallRegistryFactory.getInstance().getWindHome();
		return (windHome == null) ? command : command.replace("$WIND_HOME", windHome);
	}

	/**
	 * Uses the internal shell command preference, with $WIND_HOME expanded, as the command line. A
	 * blank preference means no command.
	 */
	public static String getExecShellCommand(String windowTitle,
			String additionalOptions) {
		return getExecCommand(windowTitle, additionalOptions,
				getExecShellCommandInternal());
	}

	/**
	 * <p/>
	 * Return the external shell command command. Applies Unix or Windows
	 * settings as necessary. If the command line contains no "$ { options}"
	 * then the value for additionalOptions is appended to the end of the
	 * command.
	 * <p/>
	 * 
	 * @see setConsoleWindowGeometryWin32
	 * 
	 * @param windowTitle
	 *            the window title to use. For windows, the registry is changed
	 *            such that this should successfully set the title.
	 * @param additionalOptions
	 *            the additional options to install/execute in the command.
	 * 
	 * @return the command line.
	 */
	public static String getExecCommand(String windowTitle,
			String additionalOptions, String commandLine) {

		boolean quoteCommandLine = false;

		// Only the quoting preference is chosen here. All other host settings are read by the next
		// overload.
		if (UtilityEnvironment.isWindowsHost()) {
			quoteCommandLine = UIPlugin.getDefault()
										.getPreferenceStore()
										.getBoolean(SHELL_QUOTE_CMD_WIN);
		} else {
			quoteCommandLine = UIPlugin.getDefault()
										.getPreferenceStore()
										.getBoolean(SHELL_QUOTE_CMD_UNIX);
		}

		return getExecCommand(windowTitle, additionalOptions, commandLine,
				quoteCommandLine);
	}

	/**
	 * <p/>
	 * Return the external command. Applies Unix or Windows settings as
	 * necessary. If the command line contains no "$ { options}" then the
	 * value for additionalOptions is appended to the end of the command.
	 * <p/>
	 * 
	 * @param windowTitle
	 *            the window title to use. For windows, the registry is changed
	 *            such that this should successfully set the title.
	 * @param additionalOptions
	 *            the additional options to install/execute in the command.
	 * @param quoteCommandLine
	 *            If true, apply double quotes, or single quotes (if the command
	 *            line contains double quotes), around the command line unless
	 *            it is already quoted.
	 * 
	 * @return the command line.
	 */
	public static String getExecCommand(String windowTitle,
			String additionalOptions, String commandLine,
			boolean quoteCommandLine) {

		// Passes the Windows preference set to the assembling overload. The argument order is
		// exec, title, size, exec flag, exec shell, other.
		if (UtilityEnvironment.isWindowsHost())
			return getExecCommand(UIPlugin.getDefault()
											.getPreferenceStore()
											.getString(
													ShellPreferenceConstants.SHELL_EXEC_WIN),
					UIPlugin.getDefault()
							.getPreferenceStore()
							.getString(
									ShellPreferenceConstants.SHELL_TITLE_FLAG_WIN),
					UIPlugin.getDefault()
							.getPreferenceStore()
							.getString(
									ShellPreferenceConstants.SHELL_SIZE_FLAG_WIN),
					UIPlugin.getDefault()
							.getPreferenceStore()
							.getString(
									ShellPreferenceConstants.SHELL_EXEC_FLAG_WIN),
					UIPlugin.getDefault()
							.getPreferenceStore()
							.getString(
									ShellPreferenceConstants.SHELL_EXEC_SHELL_FLAG_WIN),
					UIPlugin.getDefault()
							.getPreferenceStore()
							.getString(
									ShellPreferenceConstants.SHELL_OTHER_FLAG_WIN),
					windowTitle, additionalOptions, commandLine,
					quoteCommandLine);

		return getExecCommand(UIPlugin.getDefault()
										.getPreferenceStore()
										.getString(
												ShellPreferenceConstants.SHELL_EXEC_UNIX),
				UIPlugin.getDefault()
						.getPreferenceStore()
						.getString(
								ShellPreferenceConstants.SHELL_TITLE_FLAG_UNIX),
				UIPlugin.getDefault()
						.getPreferenceStore()
						.getString(ShellPreferenceConstants.SHELL_SIZE_FLAG_UNIX),
				UIPlugin.getDefault()
						.getPreferenceStore()
						.getString(
								ShellPreferenceConstants.SHELL_EXEC_FLAG_UNIX),
				UIPlugin.getDefault()
						.getPreferenceStore()
						.getString(
								ShellPreferenceConstants.SHELL_EXEC_SHELL_FLAG_UNIX),
				UIPlugin.getDefault()
						.getPreferenceStore()
						.getString(
								ShellPreferenceConstants.SHELL_OTHER_FLAG_UNIX),
				windowTitle, additionalOptions, commandLine, quoteCommandLine);
	}

	public static String getExecCommand(String execShell,
			String shellTitleFlag, String shellGeometry, String shellExecFlag,
			String shellExecOptions, String shellOtherOptions,
			String windowTitle, String additionalOptions, String commandLine,
			boolean quoteCommandLine) {
		String exec;

		// replace environment variables with actual value
		execShell = expandWindHome(execShell);
		// $WIND_HOME is expanded before tokens are substituted, so values inside windowTitle or
		// options are never expanded.
		commandLine = expandWindHome(commandLine);

		if (UtilityEnvironment.isWindowsHost()) {
			exec = execShell;

			if ((null != shellOtherOptions) && (0 != shellOtherOptions.length())) {
				exec += " " + shellOtherOptions;
			}

			// append the execution flag when there is a command
			if ((null != commandLine)
					&& (null != shellExecFlag)
					&& (0 != shellExecFlag.length())) {
				exec += " " + shellExecFlag;
			}

			if (null != windowTitle) {
				if ((null != shellTitleFlag) && (0 != shellTitleFlag.length())) {
					exec += " " + shellTitleFlag;
				}
				exec += " \"" + START_SHELL_WINDOW_TITLE + "\"";
			}

		} else if (UtilityEnvironment.isSolarisHost()) {
			exec = execShell;

			if ((null != shellOtherOptions) && (0 != shellOtherOptions.length())) {
				exec += " " + shellOtherOptions;
			}

			if (null != windowTitle) {
				if ((null != shellTitleFlag) && (0 != shellTitleFlag.length())) {
					exec += " " + shellTitleFlag;
				}
				exec += " \"" + START_SHELL_WINDOW_TITLE + "\"";
			}

			// On Unix hosts the geometry goes on the command line. On Windows it is applied
			// through the registry instead (see setConsoleWindowGeometryWin32).
			if ((null != shellGeometry) && (0 != shellGeometry.length())) {
				exec += " " + shellGeometry;
			}

			if ((null != commandLine)
					&& (null != shellExecFlag)
					&& (0 != shellExecFlag.length()))
				exec += " " + shellExecFlag;

		} else {
			exec = execShell;
			if ((null != shellOtherOptions) && (0 != shellOtherOptions.length())) {
				exec += " " + shellOtherOptions;
			}

			if (null != windowTitle) {
				if ((null != shellTitleFlag) && (0 != shellTitleFlag.length())) {
					exec += " " + shellTitleFlag;
				}
				exec += " \"" + START_SHELL_WINDOW_TITLE + "\"";
			}

			if ((null != shellGeometry) && (0 != shellGeometry.length())) {
				exec += " " + shellGeometry;
			}

			// append the execution flag when there is a command
			if ((null != commandLine)
					&& (null != shellExecFlag)
					&& (0 != shellExecFlag.length())) {
				exec += " " + shellExecFlag;
			}
		}

		String command = "";
		if (null != additionalOptions) {
			command += " " + START_SHELL_ADD_OPTIONS;
		}

		if (null != commandLine) {
			command += " " + START_SHELL_COMMAND;
		}

		// command is " ${options}", " ${command}", both, or empty. It is empty only when both
		// inputs are null, and then nothing is appended.
		if (command.trim().length() > 0) {
			// Quoting wraps the options token and the command token together. It only applies when
			// there is a command line; options alone are never quoted.
			if (quoteCommandLine && commandLine != null) {
				// don't reapply quotes if the user already put them in
				// themselves.
				boolean foundQuotes = commandLine.trim().matches("(\".*\")|'.*'");
				if (!foundQuotes) {
					// A command line with a double quote after its first character is wrapped in
					// single quotes, so its own double quotes survive.
					if (commandLine.indexOf("\"") > 0) {
						command = "'" + command.trim() + "'";
					} else {
						command = "\"" + command.trim() + "\"";
					}
				}
			}

			exec += ' ' + command;
		}

		return replaceExecCommandVariables(new StringBuffer(exec), windowTitle,
				additionalOptions, commandLine);
	}

	/**
	 * <p/>
	 * Replaces the window title, options and command tokens in the given
	 * command with their values. Options and command are appended to the end
	 * when their token is missing.
	 * 
	 * @param execCommand
	 *            the command containing the tokens
	 * @param windowTitle
	 *            the window title
	 * @param additionalOptions
	 *            the additional options
	 * @param commandLine
	 *            the command line
	 * 
	 * @return the trimmed command with the tokens replaced
	 */
	private static String replaceExecCommandVariables(final StringBuffer execCommand,
			final String windowTitle, final String additionalOptions,
			final String commandLine) {

		int index;

		// use the title
		if (null == windowTitle || !START_SHELL_WINDOW_TITLE.equals(windowTitle)) {
			String title = (null != windowTitle) ? windowTitle.trim() : "";
			index = execCommand.indexOf(START_SHELL_WINDOW_TITLE);
			// Each pass replaces one title token and searches again. The check above keeps a title
			// equal to the token out of this loop; otherwise the token would be swapped for itself
			// and found forever.
			while (index > 0) {
				execCommand.replace(index, index
						+ START_SHELL_WINDOW_TITLE.length(), title);

				if (UtilityEnvironment.isWindowsHost()) {
					if (!"".equals(title)) {
						// get the geometry
						String geometry = UIPlugin.getDefault()
												.getPreferenceStore()
												.getString(
														ShellPreferenceConstants.SHELL_SIZE_FLAG_WIN);
						// The registry values are written while the command is built, so they are
						// in place before the console named by this title starts. They are written
						// once per replaced token.
						setConsoleWindowGeometryWin32(geometry, title);
					}
				}

				// find
				index = execCommand.indexOf(START_SHELL_WINDOW_TITLE);
			}
		}

		// An options value equal to the token leaves it unreplaced; null removes the token.
		if ((null == additionalOptions)
				|| !START_SHELL_ADD_OPTIONS.equals(additionalOptions)) {
			// append line to end if not there
			String line = (null != additionalOptions) ? additionalOptions.trim() : "";
			index = execCommand.indexOf(START_SHELL_ADD_OPTIONS);
			index = ((index >= 0) ? index : execCommand.length());

			// With no token, index is the buffer length. StringBuffer.replace clamps the end, so
			// the value is appended instead.
			execCommand.replace(index, index + START_SHELL_ADD_OPTIONS.length(),
					line);
		}

		// Same rule as options: the command is appended when its token is absent.
		if (null == commandLine || !START_SHELL_COMMAND.equals(commandLine)) {
			// append line to end if not there
			String line = (null != commandLine) ? commandLine.trim() : "";
			index = execCommand.indexOf(START_SHELL_COMMAND);
			index = ((index >= 0) ? index : execCommand.length());

			execCommand.replace(index, index + START_SHELL_COMMAND.length(),
					line);
		}

		// Trim removes the leading space left when a null value empties a token at the start or
		// end.
		return execCommand.toString().trim();
	}

	/**
	 * Whether the internal shell is to be started.
	 * 
	 * @return the value of the internal shell preference.
	 */
	public static boolean startInternalShell() {
		return UIPlugin.getDefault()
						.getPreferenceStore()
						.getBoolean(START_SHELL_INTERNAL);
	}
}
