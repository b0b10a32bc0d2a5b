/*
 * Html.TagHandler that turns each custom quc element in parsed HTML into a clickable span with a
 * chosen color. The opening tag records where the element's text starts in the output. The closing
 * tag spans from there to the current end and numbers the span with a running counter: the first
 * quc element gets index 0, the second 1, and so on. That index is what a registered
 * SpanClickListener receives on click.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class QihooHtmlTagHandler implements Html.TagHandler{

	private static final String TAG_QUA_PROTOCOL = "quc";
	/**
	 * A single start offset is kept, so the handler tracks one open quc element at a time.
	 */
	private int mStartIndex;
	private int mEndIndex;
	/**
	 * Never reset, so reusing one handler for another parse continues numbering from where the
	 * last one stopped.
	 */
	private int mTagIndex = 0;
	private SpanClickListener mSpanClickListener;
	/**
	 * Opaque blue in ARGB. Call setColor before parsing, because the color is captured when each
	 * span is created.
	 */
	private int color = 0xff0000ff;

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// The tag name is matched ignoring case; other tags are not touched here.
		if(tag.equalsIgnoreCase(TAG_QUA_PROTOCOL)){
			if (opening) {
				//start
				mStartIndex = output.length();
			} else {
				//end
				endQucTag(tag, output, xmlReader);
			}
		}
	}
	
	private void endQucTag(String tag, Editable output, XMLReader xmlReader){
		mEndIndex = output.length();
		output.setSpan(new ProtocolSpan(mTagIndex++), mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		output.setSpan(new ForegroundColorSpan(color), mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void setSpanClickListener(SpanClickListener spanClickListener){
		mSpanClickListener = spanClickListener;
	}
	
	public static interface SpanClickListener{
		/**
		 * @param index protocol index.
		 */
		void onClick(View widget, int index);
	}
	private class ProtocolSpan extends ClickableSpan{
		
		private int index;

		public ProtocolSpan(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View widget) {
			// The listener is read at click time, so it may be set after parsing.
			if(mSpanClickListener != null)
				mSpanClickListener.onClick(widget, index);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws with the paint's link color and without underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);	
		}
		
	}

}
