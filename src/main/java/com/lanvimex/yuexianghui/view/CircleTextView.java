/*
 * Draws a hollow circle of radius 20 px, stroked in textcolor_mine_red, at the view's center, and
 * writes the stored text with the same paint. setText only stores the string, which appears at the
 * next onDraw.
 */
package com.lanvimex.yuexianghui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvinor.yuexh.R;

@SuppressLint("DrawAllocation")
public class CircleTextView extends View {

	private String text = "2";
	
	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setText(String text){
		this.text = text;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Text size 20 and the fixed -6 and +8 offsets put a short text near the circle's center.
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setColor(getResources().getColor(R.color.textcolor_mine_red)); // 圆圈颜色
		paint.setStrokeWidth(1); // 设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setTextSize(20); // 设置字体大小
		
		//画圈
		canvas.drawCircle(getMeasuredWidth() / 2.0F, getMeasuredHeight() / 2.0F, 20, paint);
        //画字
		canvas.drawText(text, getMeasuredWidth() / 2 - 6, getMeasuredHeight() / 2+8, paint);// 画出字
	}
}
