/*
 * Shrinks the text size until the current text fits the view's width and height inside its
 * padding. It starts from the size the view had just after construction and steps down one pixel
 * at a time towards a configured minimum. The constructors read that minimum from styled
 * attributes and record the starting size, and text changes and width changes both rerun the fit.
 * Measurements use a fresh TextPaint with default settings rather than the view's own paint.
 */
package com.zenvovia.customtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvovia.R;

/**
 * 随内容适配文字大小的textview
 */
public class AutoScaleTextView extends AppCompatTextView
{
	// 上下文
	private Context context;
	// 文字大小
	private int size_max;
	/**
	 * Minimum size in pixels; setSize_min overrides the attribute value but causes no refit by
	 * itself.
	 */
	private int size_min;

	public AutoScaleTextView(Context context) {
		super(context, null);
		this.context = context;
	}
	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.AutoScaleTextViewStyle);
		this.context = context;
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// 获取设置的最小文字大小
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		// minTextSize, in pixels, falling back to 10 px when unset.
		size_min=(int)attributeArray.getDimension(R.styleable.AutoScaleTextView_minTextSize,10);
		attributeArray.recycle();
		// The ceiling is captured once here, so the setTextSize calls made by refitText never
		// raise it, and text can grow back only up to this size.
		size_max=(int) this.getTextSize();
	}

	/**
	 * 设置最小文字大小
	 */
	public void setSize_min(int size_min) {
		this.size_min = size_min;
	}

	/**
	 * 通过循环比较优化文字大小
	 */
	private void refitText(String text, int textWidth, int textHeight)
	{
		// Before layout, getWidth and getHeight are 0, so calls from onTextChanged during
		// construction return here without changing anything.
		if (textWidth <= 0||textHeight<=0 || text == null || text.length() == 0) {
			return;
		}
		int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        int targetHeight = textHeight- this.getPaddingTop()-this.getPaddingBottom();
		int targetTextSize = size_max;

		// 最大文字大小可以完整显示时直接设置
		if (getFontWidth(targetTextSize, text) <= targetWidth&&getFontHeight(targetTextSize) <= targetHeight) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX,targetTextSize);
			return;
		}

		// 通过循环与最大宽度比较适配最合适文字大小
		for (targetTextSize=size_max;targetTextSize - size_min > 1;) {
			targetTextSize -= 1;
			if (getFontWidth(targetTextSize, text) < targetWidth&&getFontHeight(targetTextSize) < targetHeight) {
				break;
			}
		}

		this.setTextSize(TypedValue.COMPLEX_UNIT_PX,targetTextSize);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		refitText(text.toString(), this.getWidth(), this.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes trigger a refit; a height-only change keeps the current size.
		if (w != oldw) {
			refitText(this.getText().toString(), w, h);
		}
	}

	/**
	 * 通过字体大小获取高度值
	 */
	private float getFontHeight(int fontSize)
	{
		TextPaint textPaint=new TextPaint();
		textPaint.setTextSize(fontSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// bottom minus top spans the font's full extent, including space beyond the ascent and
		// descent, and is rounded up to whole pixels.
		return (float) Math.ceil(fm.bottom - fm.top);
	}

	/**
	 * 通过字体大小获取绘制宽度
	 */
	private float getFontWidth(int fontSize,String text)
	{
		TextPaint textPaint=new TextPaint();
		textPaint.setTextSize(fontSize);
		return textPaint.measureText(text);
	}

	/**
	 * 逻辑像素转换像素
	 */
	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
		// 10 dp at density 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}

}
