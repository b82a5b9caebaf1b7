/*
 * Checked exception for bitmap data that cannot be decoded; its message adds the given content to
 * a fixed prefix.
 */
package com.prirero.android.exception;

public class BitmapDecoderException extends Exception {

	private static final long serialVersionUID = -7057916622901142376L;

	public BitmapDecoderException(String content) {
		super("The Bitmap data could not be decoded from " + content);
	}

}
