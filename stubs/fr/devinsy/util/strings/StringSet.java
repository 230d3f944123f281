/*
 * Stand-in for the fr.devinsy utility library, which no registry serves: only what this project calls.
 */
package fr.devinsy.util.strings;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A set of strings.
 */
public class StringSet extends HashSet<String> {
	private static final long serialVersionUID = 2151385542364939405L;

	public StringList toStringList() {
		return new StringList(new ArrayList<String>(this));
	}
}
