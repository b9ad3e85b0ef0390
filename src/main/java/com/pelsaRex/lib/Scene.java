/*
 * Holds one scene's words, their start and end positions and a sub-scene flag, and joins the words
 * into a single display text when the scene is built.
 */
package com.pelsaRex.lib;

import java.io.Serializable;

public class Scene implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isSubScene;
	
	public int wordStarts[];
	public int wordEnds[];
	public String words[];
	public String text;
	public int videoPosition;
	
	public Scene(String[] _words, int[] _wordStarts, int[] _wordEnds, boolean _isSubScene) {

		isSubScene = _isSubScene;
		words = _words;
		wordStarts = _wordStarts;
		wordEnds = _wordEnds;
		
		text = "";
		
		// An empty word array leaves text as the empty string. For example, {"Oh…", "no"} joins to
		// "Oh…no".
		if (_words.length > 0) {
			text = _words[0];
			for (int i = 1; i < _words.length; i++) {
				// no space after an ellipsis, dash or hyphen
				if (_words[i - 1].endsWith("…") || _words[i - 1].endsWith("—") || _words[i - 1].endsWith("-")) {
					text = text + _words[i];
				} else {
					text = text + " " + _words[i];
				}
			}
		}
	}
	
}
