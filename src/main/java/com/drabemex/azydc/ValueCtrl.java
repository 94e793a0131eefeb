/*
 * Custom view that draws a fixed-position value display: a two-tone rounded frame, the value text
 * centred in the left three fifths, and a label on a coloured block at the right. The constructor
 * scales position and size by r, places the view with setX/setY and fixed layout params, and
 * precomputes every rectangle so onDraw only paints.
 */
package com.drabemex.azydc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ValueCtrl extends View {
	float ratio = 1;

	boolean canclick = false;

	public  int tsize = 16;
	public   Button btn = null;
	public  String btn_txt="设定";
	public  String strValue = "88.88";
	public  String color = "";

	public  int iColor = 0xffffff;
	
	int width = 0;
	int height = 0;
	float ra = 0;

	RectF rc = null;
	RectF rc2 = null;
	RectF rcLeft = null;

	RectF rcRight = null;


	Paint.FontMetricsInt fontMetrics = null;
	int baseline = 0;
	int iFontSize = 0;
	int iR = 4;

	private int left;
	private int top;
	private int right;
	private int bottom;

	
	public  ValueCtrl(Context context, int id, int l, int t, int wid, int hei,boolean canclick, float r, String txt, int tsize,String clr) {
		super(context);

		left = (int)(l * r);
		top = (int)(t * r);
		right = left +(int)(wid * r);
		bottom = top +(int)(hei * r);
		
		ratio = r;

		this.canclick = canclick;

		this.color = clr.trim();
		this.tsize = tsize;
		this.btn_txt = txt;

		int len = color.length();
		// Takes the last six characters as RRGGBB, so "#FF8800" gives rr 0xFF, gg 0x88 and bb
		// 0x00; a string shorter than six characters makes substring throw.
		int bb = Integer.parseInt(color.substring(len - 2, len), 16);
		int gg = Integer.parseInt(color.substring(len - 4, len - 2), 16);
		int rr = Integer.parseInt(color.substring(len - 6, len - 4), 16);

		this.iColor =  Color.rgb(rr,gg,bb);


		setX(left);
		setY(top);

		width = right - left;
		height = bottom - top;

		setLayoutParams(new ViewGroup.LayoutParams(width,height));

		ra = width > height ?  height / 2 : width / 2;

		rc = new  RectF(0,0 , width, height);
		rc2 = new RectF(iR,iR, width-iR, height-iR);

		// Integer maths: with width 150, rcLeft ends at 146*3/5 = 87 and rcRight starts at 90,
		// leaving a small gap between them.
		rcLeft = new RectF(iR,iR, (width-iR)* 3/5, height-iR);
		rcRight = new RectF(width * 3/5, iR,width-iR, height-iR);

		mPaint = new Paint();

		iFontSize = (int)(tsize * r);
	}
	
	Paint mPaint;


	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		
		canvas.setDrawFilter(new   PaintFlagsDrawFilter(0,   Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		mPaint.setColor(Color.rgb(106, 113, 127));
		canvas.drawRoundRect(rc, iR, iR, mPaint);


		mPaint.setColor(Color.rgb(62, 66, 77));
		canvas.drawRoundRect(rc2, iR, iR, mPaint);

		mPaint.setColor(iColor);
		canvas.drawRoundRect(rcRight, iR, iR, mPaint);

		mPaint.setTextSize(iFontSize );
		mPaint.setColor(Color.rgb(45, 182, 255));
		fontMetrics = mPaint.getFontMetricsInt();
		// Centres the text box vertically: with a 40-unit rect starting at 4 and metrics top -20,
		// bottom 5, this gives 4 + (40 - 25)/2 + 20 = 31.5, truncated to 31.
		baseline = (int)(rcLeft.top + (rcLeft.bottom - rcLeft.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top);
		// 水平居中
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(strValue,rcLeft.centerX() ,baseline ,mPaint);


		mPaint.setColor(Color.BLACK);
		fontMetrics = mPaint.getFontMetricsInt();
		baseline = (int)(rcRight.top + (rcRight.bottom - rcRight.top - fontMetrics.bottom + fontMetrics.top) / 2
				- fontMetrics.top);
		// 水平居中
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(btn_txt, rcRight.centerX(), baseline, mPaint);
	}
	
	

}
