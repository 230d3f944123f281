package org.pelvatec.puckinstaller.model;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class compares Puck package names, such as puck-1.2.10 or Puck_2.1.5: letter case and the
 * separator do not count, the three numbers compare as numbers, then what follows them as text.
 */
public class NormalizedPuckPackageComparator implements Comparator<String> {
	private static final Pattern PACKAGE_NAME = Pattern.compile("puck[-_](\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(\\w{0,9})",
			Pattern.CASE_INSENSITIVE);

	@Override
	public int compare(final String alpha, final String bravo) {
		int result;

		Matcher alphaMatcher = PACKAGE_NAME.matcher(alpha);
		Matcher bravoMatcher = PACKAGE_NAME.matcher(bravo);
		alphaMatcher.matches();
		bravoMatcher.matches();

		result = 0;
		for (int group = 1; (group <= 3) && (result == 0); group++) {
			result = Integer.compare(Integer.parseInt(alphaMatcher.group(group)),
					Integer.parseInt(bravoMatcher.group(group)));
		}
		if (result == 0) {
			result = alphaMatcher.group(4).compareToIgnoreCase(bravoMatcher.group(4));
		}

		return result;
	}
}
