package com.belretec.core.installregistry;

import com.belretec.core.installregistry.internal.WRInstallRegistry;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the properties of the installation.
 */
public final class WindUtils {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)"); //$NON-NLS-1$

	private WindUtils() {
	}

	/**
	 * The global property key with $VAR and ${VAR} replaced from the platform's exported
	 * variables; null when there is no such property. Unknown variables stay as they are.
	 */
	public static String expandString(IWRInstallRegistry.IWRPlatform platform, String key) {
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		String value = ((WRInstallRegistry) registry).getProperty(key);
		if (value == null) {
			return null;
		}
		Map<String, String> vars = registry.getWREnv().getExportedVars(platform);
		Matcher m = VARIABLE.matcher(value);
		StringBuilder result = new StringBuilder();
		while (m.find()) {
			String name = (m.group(1) != null) ? m.group(1) : m.group(2);
			String replacement = vars.containsKey(name) ? vars.get(name) : m.group();
			m.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(result);
		return result.toString();
	}
}
