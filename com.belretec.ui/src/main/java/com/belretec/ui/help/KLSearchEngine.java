/*
 * Feeds the help search with external links into each installed platform's knowledge library
 * search. run reads a search URL template for each platform from the install registry and hands a
 * SearchResult to the collector. The query is URL-encoded and substituted into the template only
 * when getHref is called, through expandURL. Every result carries the same score and forces an
 * external window.
 */
package com.belretec.ui.help;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.core.installregistry.WindUtils;
import com.belretec.ui.nls.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngine;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;

/**
 * Implementation of the {@link ISearchEngine} interface to search the knowledge library.
 * One result is produced for each installed platform that defines a search URL.
 */
public class KLSearchEngine implements ISearchEngine {

	/**
	 * Unqualified variable name; run also uses it with a platform name or subtype prefix as a
	 * fallback key.
	 */
	private static final String WIND_SEARCH_URL = "WIND_SEARCH_URL"; //$NON-NLS-1$

	/**
	 * {@link ISearchEngineResult} implementation that provides a link to the
	 * platform's search engine.
	 *
	 */
	private static class SearchResult implements ISearchEngineResult {

		private final String fQuery;
		private final String fUrlTemplate;
		private String fLabel;

		public SearchResult(String query, String label, String urlTemplate) {
			fQuery = query;
			fLabel = label;
			fUrlTemplate = urlTemplate;
		}

		@Override
		public String getDescription() {
			return Messages.KLSearchEngine_linkDesc;
		}

		@Override
		public String getHref() {
			String equery;
			try {
				// Every Java runtime must support UTF-8, so the unencoded fallback below is not
				// expected to be reached.
				equery = URLEncoder.encode(fQuery, "UTF-8"); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				equery = fQuery;
			}
			return expandURL(equery, fUrlTemplate);
		}

		@Override
		public String getLabel() {
			return fLabel;
		}

		@Override
		public float getScore() {
			return 0.9f;
		}

		@Override
		public IHelpResource getCategory() {
			return null;
		}

		@Override
		public boolean getForceExternalWindow() {
			return true;
		}

		@Override
		public String toAbsoluteHref(String href, boolean full) {
			return "nw:" + href;  //$NON-NLS-1$
		}

	}

	@Override
	public void run(String query, ISearchScope scope, ISearchEngineResultCollector collector, IProgressMonitor monitor) throws CoreException {
		IWRInstallRegistry ir = WRInstallRegistryFactory.getInstance();
		IWRInstallRegistry.IWRPlatform[] platforms = ir.getPlatforms(null);
		for (IWRInstallRegistry.IWRPlatform platform : platforms) {
			Map<String, String> vars = ir.getWREnv().getExportedVars(platform);
			// The URL comes from the first non-null of three lookups: the exported WIND_SEARCH_URL
			// variable, then the key qualified by platform name, e.g. "vx.WIND_SEARCH_URL" for a
			// platform named "vx", then the key qualified by subtype.
			String href = vars.get(WIND_SEARCH_URL);
			if (href == null) {
				href = WindUtils.expandString(platform, platform.getName() + '.' + WIND_SEARCH_URL);
				if (href == null) {
					href = WindUtils.expandString(platform, platform.getSubType() + '.' + WIND_SEARCH_URL);
				}
			}
			if (href != null) {
				String label = platform.getLabel();
				// Without a label, the platform name is shown instead.
				if (label == null) {
					label = platform.getName();
				}
				collector.accept(new SearchResult(query, label, href));
			}
		}
	}


	static String expandURL(String query, String urlTemplate) {
		// Replaces each {name} placeholder with its value and leaves placeholders with no known
		// value unchanged; for query "a+b", "s?q={expression}&l={lang}" becomes
		// "s?q=a+b&l={lang}".
		Pattern p = Pattern.compile("\\{([^}]+)\\}"); //$NON-NLS-1$
		StringBuilder result = new StringBuilder();

		int i = 0;
		Matcher m = p.matcher(urlTemplate);
		while (m.find()) {
			String variable = m.group(1);
			String value = getVariable(variable, query);
			if (value != null) {
				// i advances only after a replacement, so an unknown placeholder stays inside the
				// span copied at the next replacement or in the tail.
				result.append(urlTemplate.substring(i, m.start()));
				result.append(value);
				i = m.end();
			}
		}

		result.append(urlTemplate.substring(i));
		return result.toString();
	}

	/**
	 * Only "expression" is known; any other key returns null, which leaves its placeholder
	 * untouched.
	 */
	private static String getVariable(String key, String query) {
		if (key.equals("expression")) { //$NON-NLS-1$
			return query;
		}
		return null;
	}

}
