package uk.ac.shef.wit.simmetrics.similaritymetrics;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

import java.text.Normalizer;

/**
 * Stand-in for SimMetrics' Soundex metric: the Soundex codes of the two words (commons-codec)
 * compared by Jaro-Winkler (commons-text), 0 (unlike) to 1 (sound the same).
 */
public class Soundex {

	private final org.apache.commons.codec.language.Soundex soundex = new org.apache.commons.codec.language.Soundex();

	public float getSimilarity(String a, String b) {
		return new JaroWinklerSimilarity().apply(code(a), code(b)).floatValue();
	}

	/** Accents are dropped first: the code is defined over A-Z only. */
	private String code(String s) {
		return soundex.encode(Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^A-Za-z]", ""));
	}
}
