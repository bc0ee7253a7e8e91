/*
 * Runs at early startup on Windows hosts only, and publishes the workbench in the Windows registry
 * whenever the WIND_HOME install path differs from the one recorded in configuration preferences.
 * updateRegistry loads a .reg template from under WIND_HOME and fills in the install path. It then
 * looks for a marker value through reg query, first under the current user and then under the
 * machine. Registration adds that marker and imports the template with its root key filled in.
 * exec writes each command's output into the shared fBuffer, and callers read it right after the
 * call. fTemplate and fBuffer are set by updateRegistry, so getMarkerEntry, register and exec
 * depend on it having run first.
 */
package com.belretec.ui.internal;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.utils.UtilityEnvironment;
import com.belretec.ui.activator.UIPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Registers file extensions to open with WRWB.
 */
public class RegisterFileExtensions implements IStartup
{

	private static final String BS = "\\"; //$NON-NLS-1$

	private static final String PREF_NODE = "com.belretec.workbench"; //$NON-NLS-1$

	private static final String PREFKEY = "editWithRegisteredFor"; //$NON-NLS-1$

	private static final String TEMPLATE_FILE = "workbench-4" + BS + "resources" + BS + "regedit" + BS + "editFilesWith.reg-template"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String VAR_WINDHOME = "${WIND_HOME}"; //$NON-NLS-1$

	private static final String VAR_ROOTKEY = "${ROOTKEY}"; //$NON-NLS-1$

	private static final String REG = "reg"; //$NON-NLS-1$

	private static final String CMD_ADD = "add"; //$NON-NLS-1$

	private static final String CMD_IMPORT = "import"; //$NON-NLS-1$

	private static final String CMD_QUERY = "query"; //$NON-NLS-1$

	private static final String HKEY_CURRENT_USER = "HKEY_CURRENT_USER"; //$NON-NLS-1$

	private static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE"; //$NON-NLS-1$

	private static final String HKCU = "HKCU"; //$NON-NLS-1$

	private static final String HKLM = "HKLM"; //$NON-NLS-1$

	private static final String KEY_WRWB_APP = "Software\\Classes\\Applications\\wrwb.exe"; //$NON-NLS-1$

	private static final String VAL_LOCATION = "registered-for-location"; //$NON-NLS-1$

	private String fTemplate;

	private StringBuilder fBuffer;

	@Override
	public void earlyStartup()
	{
		if (!UtilityEnvironment.isWindowsHost())
		{
			return;
		}
		String windHome = WRInstallRegistryFactory.getInstance().getWindHome();
		if (windHome == null)
		{
			return;
		}
		// Passing the path through File normalizes its separators, so the stored value and the
		// marker comparisons use one spelling.
		windHome = new File(windHome).getPath();

		IPreferencesService root = Platform.getPreferencesService();
		Preferences prefs = root.getRootNode().node("configuration"); //$NON-NLS-1$
		prefs = prefs.node(PREF_NODE);
		String doneFor = prefs.get(PREFKEY, ""); //$NON-NLS-1$
		// The preference holds the last WIND_HOME handled. A match means the work is already done,
		// and the empty default lets the first run proceed.
		if (windHome.equals(doneFor))
		{
			return;
		}

		// The path is stored before the registry update, so a failed update is not retried at a
		// later startup with the same WIND_HOME.
		prefs.put(PREFKEY, windHome);
		try
		{
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			log(IStatus.WARNING, "Failed to store configuration setting", e); //$NON-NLS-1$
		}

		try
		{
			updateRegistry(windHome);
		}
		catch (IOException e)
		{
			String wbName = getWorkbenchName();
			log(IStatus.WARNING, NLS.bind("Failed to publish {0} in Windows registry", wbName), e); //$NON-NLS-1$
		}
	}

	protected void updateRegistry(String windHome) throws IOException
	{
		String fileName = windHome + BS + TEMPLATE_FILE;
		fTemplate = FileUtilities.fileToString(fileName);
		// Line endings become CRLF whether the template uses LF or CRLF.
		fTemplate = fTemplate.replaceAll("\\r?\\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// .reg string values escape backslashes, so for example C:\WR is written into the template
		// as C:\\WR.
		fTemplate = fTemplate.replace(VAR_WINDHOME, windHome.replace(BS, "\\\\")); //$NON-NLS-1$

		fBuffer = new StringBuilder();

		// check if we need to even try to update registry
		boolean allowLocalMachine = true;
		// A current-user marker disables machine registration. If its query output already names
		// this WIND_HOME, nothing needs to be written.
		if (getMarkerEntry(false))
		{
			allowLocalMachine = false;
			if (fBuffer.toString().contains(windHome))
			{
				return;
			}
		}
		else if (getMarkerEntry(true))
		{
			if (fBuffer.toString().contains(windHome))
			{
				return;
			}
		}

		// register stuff
		String wbName = getWorkbenchName();
		// The machine hive is tried first, with the current user as the fallback. The failure
		// message quotes fBuffer, which holds the output of the last reg command run.
		if (allowLocalMachine && register(true, windHome))
		{
			log(IStatus.INFO, NLS.bind("Published {0} in Windows registry.", wbName), null); //$NON-NLS-1$
		}
		else if (register(false, windHome))
		{
			log(IStatus.INFO, NLS.bind("Published {0} for current user in Windows registry.", wbName), null); //$NON-NLS-1$
		}
		else
		{
			log(IStatus.INFO, NLS.bind("Failed to publish {0} for current user in Windows registry: {1}", wbName, fBuffer.toString()), null); //$NON-NLS-1$
		}
	}

	private String getWorkbenchName()
	{
		IProduct product = Platform.getProduct();
		return (product != null) ? product.getName() : "Wind River Workbench"; //$NON-NLS-1$
	}

	private boolean getMarkerEntry(boolean forMachine) throws IOException
	{
		return exec(5000, REG, CMD_QUERY, (forMachine ? HKLM : HKCU) + BS + KEY_WRWB_APP, "/v", VAL_LOCATION); //$NON-NLS-1$
	}

	private boolean register(boolean forMachine, String windHome) throws IOException
	{
		String rootKey = forMachine ? HKLM : HKCU;
		// The marker is written with /f so that an existing value is overwritten. The template is
		// imported only after that succeeds, and there it takes the full hive name rather than the
		// short form.
		if (exec(5000, REG, CMD_ADD, rootKey + BS + KEY_WRWB_APP, "/v", VAL_LOCATION, "/d", windHome, "/f")) //$NON-NLS-1$//$NON-NLS-2$
		{
			rootKey = forMachine ? HKEY_LOCAL_MACHINE : HKEY_CURRENT_USER;
			String value = fTemplate.replace(VAR_ROOTKEY, rootKey);
			File tmpFile = File.createTempFile("editWith", "reg"); //$NON-NLS-1$//$NON-NLS-2$
			try
			{
				FileUtilities.stringToFile(value, tmpFile);
				return exec(5000, REG, CMD_IMPORT, tmpFile.getPath());
			}
			finally
			{
				if (tmpFile != null)
				{
					if (!tmpFile.delete())
					{
						return false;
					}
				}
			}
		}
		return false;
	}

	protected void log(int severity, String msg, Throwable th)
	{
		UIPlugin.getDefault().getLog().log(new Status(severity, "com.belretec.ui", msg, th)); //$NON-NLS-1$
	}

	/**
	 * Runs the command with stderr merged into stdout and appends its output to fBuffer one
	 * character at a time while data is ready. Otherwise it polls exitValue, which throws while
	 * the process is still running, and throws IOException once timeout milliseconds pass. It
	 * returns true only when the exit code is 0.
	 */
	protected boolean exec(long timeout, String... args) throws IOException
	{
		// The buffer is cleared so that it holds only this command's output.
		fBuffer.setLength(0);
		ProcessBuilder builder = new ProcessBuilder(args);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		InputStreamReader reader = null;
		try
		{
			long end = System.currentTimeMillis() + timeout;
			reader = new InputStreamReader(new BufferedInputStream(process.getInputStream()));
			for (;;)
			{
				if (reader.ready())
				{
					int c = reader.read();
					if (c >= 0)
					{
						fBuffer.append((char) c);
						continue; // read more from reg
					}
				}

				// check for process completion
				try
				{
					return process.exitValue() == 0;
				}
				catch (IllegalThreadStateException e)
				{
					if (System.currentTimeMillis() > end)
					{
						throw new IOException("Timeout executing " + Arrays.toString(args)); //$NON-NLS-1$
					}
				}
			}
		}
		finally
		{
			process.destroy();
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

}
