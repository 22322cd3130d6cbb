package com.jalvaria.butterfly;

/**
 * Placeholders for the AR scene's hidden XML and HTML texts, which are not part of this project.
 */
public class Mode {
	public static final String XML = "";
	public static final String HTML = "";
}
