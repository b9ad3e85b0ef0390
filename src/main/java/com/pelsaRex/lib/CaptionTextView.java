package com.pelsaRex.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Caption view that can colour the word spoken at the current playback position.
 */
public class CaptionTextView extends TextView {
	
	Scene scene;
	
	private boolean highlightEnabled = false;
	Spannable spannableCaption;
	ForegroundColorSpan highlightColor = new ForegroundColorSpan(Color.rgb(207, 18, 120));
	int currentWordLength = 0;
	int currentWordPositionInText = 0;
	String currentWord = "";
	String prevWord = "";
	
	int currentPosition;
	int currentScenePosition;
	EditText spannableText;
	
	public CaptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set the new scene information.  This should be called every time a new scene
	 * is started
	 * @param _scene
	 */
	public void setScene(Scene _scene) {
		scene = _scene;
		// Find the index of the word that we are on in the scene
		if(scene.words.length != 0) {
			for (int i=0; i<scene.words.length; i++) {
				if((currentPosition >= scene.wordStarts[i]) && (currentPosition < scene.wordEnds[i])) {
					// Determine the index of the word in the text
					currentWordPositionInText = 0;
					for(int j=0; j<i; j++) {
						// Words ending in an ellipsis, em dash or hyphen join the next word with
						// no space; others add one. For "well-", "known", "fact", "fact" starts at
						// 5 + 6 = 11.
						if(scene.words[j].endsWith("\u2026") ||
						   scene.words[j].endsWith("\u2014") ||
						   scene.words[j].endsWith("-")) {
							currentWordPositionInText += scene.words[j].length();
						} else {
							currentWordPositionInText += (scene.words[j].length()+1);
						}
					}
					// The first word has no predecessor, so prevWord keeps its old value.
					if(i > 0) {
						prevWord = scene.words[i-1];
					}
					currentWord = scene.words[i];
					currentWordLength = scene.words[i].length();
					updateHighlighingSpans(scene.text);
				}
			}
		}
	}
	
	public void setCurrentPosition(int _position) {
		if(scene == null) {
			currentScenePosition = 0;
			currentPosition = 0;
			setText("");
		} else {
			currentPosition = _position;
			// Position within the scene. For example, 12500 with videoPosition 10000 gives 2500.
			currentScenePosition = currentPosition-scene.videoPosition;
		}
	}
	
	public void setCaption(String _caption) {
		updateHighlighingSpans(_caption);
	}
	
	private void updateHighlighingSpans (String _caption) {
		// With highlighting off, the text is set as is, even when null or empty.
		if(!highlightEnabled) {
			super.setText(_caption);
			return;
		}
    	if(_caption == null) {
    		return;
    	}
    	if(_caption.length() <= 0) {
    		return;
    	}
    	
		// The match is exact, so a caption that differs only in case is built anew. There is a
		// single highlightColor instance, so removing it clears the old highlight before it moves.
		if((spannableCaption != null) && (spannableCaption.toString().equals(_caption))) {
			// Same caption: only the highlight span has to be moved
			spannableCaption.removeSpan(highlightColor);
		} else {
    		// New caption: build a fresh spannable
    		spannableCaption = new SpannableString(_caption);
		}
		// The word end must lie within the caption, or setSpan throws IndexOutOfBoundsException.
		spannableCaption.setSpan(highlightColor, currentWordPositionInText, currentWordPositionInText+currentWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		super.setText(spannableCaption);
	}
	
	public void setHighlightEnabled(boolean _enabled) {
		highlightEnabled = _enabled;
	}
	
	public boolean getHighlightEnabled() {
		return highlightEnabled;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Passing false keeps the debug overlay off.
		drawDebugInfo(canvas, false);
	}
	
	private void drawDebugInfo(Canvas canvas, boolean _isVisible) {
		if(!_isVisible) {
			return;
		}
		int i;
		String lines = "";
		int lineCount = getLineCount();
		for(i=0; i<lineCount; i++) {
			Rect line = new Rect();
			getLineBounds(i, line);
			lines += String.format(" [%d,%d,%d,%d]", line.left, line.top, line.right, line.bottom);
		}
		
		Paint paint = new Paint();
		paint.setStrokeWidth(0);
		paint.setAntiAlias(true);
		String text = String.format(" %d / %d / %d (%d:%s)", scene.videoPosition, currentPosition, currentScenePosition, lineCount, lines);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		paint.setARGB(255, 0, 0, 255);
		
		paint.setStyle(Paint.Style.FILL);
		
		// Moves the overlay down 12 px so its text box stays inside the view's top edge.
		bounds.top += 12;
		bounds.bottom += 12;
		
		canvas.drawRect(bounds, paint);
		
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawText(text, 0, bounds.height()+1, paint);
	}
}
