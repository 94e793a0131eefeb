/*
 * Animates a diagonal two-colour stripe bar. A Timer thread posts UPDATE_POS every 33 ms after a
 * one-second delay; the Handler advances or rewinds pos by one and invalidates the view. onDraw
 * then draws one-pixel diagonal lines across the box, black or yellow by their distance from pos,
 * so the bands appear to slide. pos wraps within 0..w+h-1, the number of diagonals. The timer
 * stops when the view is detached.
 */
package com.drabemex.azydc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FlowBar extends View {
	/**
	 * Phase of the stripe pattern; changed only in handleMessage.
	 */
	int pos=0;
	float ratio=1.0f;
	boolean direction=true;
	private int left;
	private int top;
	private int right;
	private int bottom;
	// 更新位置
	protected static final int UPDATE_POS = 1;
	Paint mPaint;
	private Timer mTimer;
	private TimerTask mTimerTask;

	// 定义Handler对象
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_POS) {
				int w=right-left;
				int h=bottom-top;
				if(direction)
					pos++;
				else
					pos--;
				// Keeps pos in 0..w+h-1. Moving backwards from 0 jumps to w+h-1.
				if(pos>=w+h)
					pos=0;
				if(pos<0)
					pos=w+h-1;
				// 刷新View
				invalidate();
			}
		}
	};

	public FlowBar(Context context,int id, int l, int t, int wid, int hei,boolean dir,float r) {
		super(context);
		// The scaled box is only kept for drawing: onDraw offsets every line by left and top
		// instead of moving the view.
		this.left=(int) (l*r);
		this.top=(int) (t*r);
		this.right=left+(int) (wid*r);
		this.bottom=top+(int)(hei*r);
		ratio=r;
		direction=dir;
		setId(id);
		mPaint = new Paint();
		mTimer=new Timer();
		mTimerTask=new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = UPDATE_POS;
				handler.sendMessage(msg);
			}
		};
		// 延迟1000ms后执行，之后每33ms执行
		mTimer.schedule(mTimerTask, 1000, 33);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer cannot be scheduled again, so re-attaching this same view does not
		// restart the animation.
		mTimer.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width=right-left;
		int height=bottom-top;
		int i;
		int x1=0,y1=0,x2=0,y2=0;
		int md=0;
		i=pos+1;

		// Wide box: diagonal i runs from (i,0) on the top edge down-left to (i-height,height). It
		// is clamped to the left edge while i<height and to the right edge once i>width; with
		// width 100 and height 20, i=10 is (10,0)-(0,10).
		if(width>height)
		{
			for(i=0;i<pos;i++)
			{
				x1=i;
				y1=0;
				x2=i-height;
				y2=height;
				if(i<height)
				{
					x2=0;
					y2=i;
				}
				if(i>width)
				{
					x1=width;
					y1=i-width;
				}
				// Lines before pos go black when (pos-i)%height exceeds height/2, and the second
				// loop flips the test on (i-pos). With height 20, i=pos-5 is yellow and i=pos+5 is
				// black: bands of about half the height that move with pos.
				md=(pos-i)%height;
				if(md>height/2)
					mPaint.setColor(Color.BLACK);
				else
					mPaint.setColor(Color.YELLOW);
				x1+=left;
				x2+=left;
				y1+=top;
				y2+=top;
				canvas.drawLine(x1, y1,x2, y2, mPaint);
			}

			for(i=pos;i<height+width;i++)
			{
				x1=i;
				y1=0;
				x2=i-height;
				y2=height;
				if(i<height)
				{
					x2=0;
					y2=i;
				}
				if(i>width)
				{
					x1=width;
					y1=i-width;
				}
				md=(i-pos)%height;
				if(md<height/2)
					mPaint.setColor(Color.BLACK);
				else
					mPaint.setColor(Color.YELLOW);
				x1+=left;
				x2+=left;
				y1+=top;
				y2+=top;
				canvas.drawLine(x1, y1, x2, y2, mPaint);
			}
		}
		else
		{
			// Tall box mirrors the wide case: lines run from the right edge (width,i) up-left to
			// (0,i-width), clamped at the top while i<width and at the bottom once i>height. The
			// colour period is width instead of height.
			for(i=0;i<pos;i++)
			{
				x1=width;
				y1=i;
				x2=0;
				y2=i-width;

				if(i<width)
				{
					x2=width-i;
					y2=0;
				}
				if(i>height)
				{
					x1=width+height-i;
					y1=height;
				}
				md=(pos-i)%width;
				if(md>width/2)
					mPaint.setColor(Color.BLACK);
				else
					mPaint.setColor(Color.YELLOW);
				// Shift from box-relative coordinates to the box's place on the canvas.
				x1+=left;
				x2+=left;
				y1+=top;
				y2+=top;
				canvas.drawLine(x1, y1, x2, y2, mPaint);

			}

			for(i=pos;i<height+width;i++)
			{
				x1=width;
				y1=i;
				x2=0;
				y2=i-width;

				if(i<width)
				{
					x2=width-i;
					y2=0;
				}
				if(i>height)
				{
					x1=width+height-i;
					y1=height;
				}
				md=(i-pos)%width;
				if(md<width/2)
					mPaint.setColor(Color.BLACK);
				else
					mPaint.setColor(Color.YELLOW);
				x1+=left;
				x2+=left;
				y1+=top;
				y2+=top;
				canvas.drawLine(x1, y1, x2, y2, mPaint);
			}

		}

	}
}
