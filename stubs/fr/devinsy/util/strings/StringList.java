/*
 * Stand-in for the fr.devinsy utility library, which no registry serves: only what this project calls.
 */
package fr.devinsy.util.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings that builds texts and command lines.
 */
public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = -4937284725468421706L;

	public StringList() {
		super();
	}

	public StringList(final List<String> source) {
		super(source);
	}

	public StringList append(final char character) {
		return append(String.valueOf(character));
	}

	public StringList append(final int value) {
		return append(String.valueOf(value));
	}

	public StringList append(final String string) {
		add(string);
		return this;
	}

	public StringList appendln(final String string) {
		append(string);
		return append(System.lineSeparator());
	}

	@Override
	public String toString() {
		return String.join("", this);
	}

	public String[] toStringArray() {
		return toArray(new String[size()]);
	}

	public String toStringWithCommas() {
		return String.join(",", this);
	}
}
