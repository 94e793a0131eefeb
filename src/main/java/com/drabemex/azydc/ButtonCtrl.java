/*
 * Draws a fixed-position rounded button face. The constructor scales the given box by a ratio,
 * turns the hex colour string into a fill colour, and sets the view's position, size and id.
 * onDraw then paints three nested rounded rectangles (a grey rim, a darker ring and the coloured
 * face) and centres the label text on the face.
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

public class ButtonCtrl extends View {
	float ratio=1.0f;
	boolean canclick=false;
	public int tsize=16;
	public Button btn=null;
	public String btn_txt="开机";
	public String color="";
	public int iColor=0xffffff;
	int width=0;
	int height=0;
	float ra=0.0f;
	RectF rc=null;
	int m_iLineWid1=2;
	int m_iLineWid2=5;
	Paint.FontMetricsInt fontMetrics=null;
	int baseline=0;
	int iFontSize=0;
	private int left;
	private int top;
	private int right;
	private int bottom;
	Paint mPaint;
	public ButtonCtrl(Context context,int id, int l, int t, int wid, int hei,boolean canclick,float r,String txt,int tsize,String clr) {
		super(context);

		// right and bottom are built from the already-scaled left and top, e.g. l=10, wid=100,
		// r=1.5 gives left 15 and right 165.
		this.left=(int) (l*r);
		this.top=(int) (t*r);
		this.right=left+(int) (wid*r);
		this.bottom=top+(int)(hei*r);
		ratio=r;
		this.canclick=canclick;
		color=clr.trim();
		this.tsize=tsize;
		btn_txt=txt;
		// Only the last six characters are read, as RRGGBB pairs counted from the end, so a
		// leading '#' is ignored. "#FF8000" gives r=255, g=128, b=0; fewer than six characters
		// makes substring throw.
		int len= color.length();
		int b=Integer.parseInt(color.substring(len-2,len),16);
		int g=Integer.parseInt(color.substring(len-4,len-2),16);
		int r1=Integer.parseInt(color.substring(len-6,len-4),16);
		iColor = Color.rgb(r1, g, b);
		setX(left);
		setY(top);
		width=right-left;
		height=bottom-top;

		// Half the shorter side, so the short ends are fully rounded; height 45 gives radius 22.
		ra=(width>height)?height/2:width/2;
		mPaint = new Paint();
		iFontSize=(int) (tsize*r);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		setId(id);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        rc=new RectF(0,0,width,height);
		mPaint.setColor(Color.rgb(0x6a, 0x71, 0x7f));
		canvas.drawRoundRect(rc, ra,ra, mPaint);
		mPaint.setColor(Color.rgb(0x3e, 0x42, 0x4d));
		// Each inner rectangle is inset by its line width and its radius is cut by the same
		// amount, so the corners stay concentric: a 2-pixel grey rim, then a 3-pixel dark ring.
		rc=new RectF(m_iLineWid1,m_iLineWid1,width-m_iLineWid1,height-m_iLineWid1);
		canvas.drawRoundRect(rc, ra-m_iLineWid1, ra-m_iLineWid1, mPaint);
		//卡片
		mPaint.setColor(iColor);
		rc=new RectF(m_iLineWid2,m_iLineWid2,width-m_iLineWid2,height-m_iLineWid2);
		canvas.drawRoundRect(rc, ra-m_iLineWid2, ra-m_iLineWid2, mPaint);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(iFontSize);
		fontMetrics = mPaint.getFontMetricsInt();
		// Centres the text's ascent-to-descent box in rc. For example, top 5, bottom 40 and
		// metrics top -20, bottom 5 give a baseline of 30, so the text spans 10..35 around the
		// centre 22.5.
		baseline = (int) (rc.top + (rc.bottom - rc.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(btn_txt, rc.centerX(), baseline, mPaint);
	}



}
