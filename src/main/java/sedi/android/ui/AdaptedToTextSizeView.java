/*
 * Draws its text itself, in black on a white background, at the largest font size that fits, and
 * does not call the TextView drawing. Starting from size 10, it grows the size by 1 until the
 * measured text reaches the width limit (width-only mode) or an estimated wrapped height reaches
 * the height limit. It then steps back one size, splits the text into lines by measured width, and
 * draws each line centred, with the lines spread evenly down the view. In width-only mode it
 * finally sets the view height from the measured text height.
 */
package sedi.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdaptedToTextSizeView extends TextView {
	
	private boolean adaptOnlyByWidth = false;
	
	
	public AdaptedToTextSizeView(Context context){
		super(context);
	}
	public AdaptedToTextSizeView(Context context, AttributeSet attrs) {			
		super(context, attrs);
	}
	
	public void setAdaptOnlyByWidth(boolean adapt){
		adaptOnlyByWidth = adapt;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			
			// The background is painted before the empty-text checks, so an empty view still shows
			// white.
			Rect r = new Rect(0, 0, viewWidth, viewHeight);			
			Paint backgrounPaint = new Paint();
			backgrounPaint.setColor(0xFFFFFFFF);
			canvas.drawRect(r, backgrounPaint);	        
	        
	        String text = this.getText().toString();
	        if(viewWidth <= 0 || viewHeight <= 0 || text == null || text.length() == 0){
	        	
	        	return;
	        }
	
	        //Transform text
			text = text.replace("\r\n"," ").replace("\n", " ");
			if(text.trim().length() == 0){
				return;
			}
	
	       
	        
	        Rect textBounds = new Rect();
	        
	        Paint textPaint = new Paint();
	
	        float curMaxResContextWidth = 0;
	        float curMaxResContextHeight = 0;
	        float curResContextTextSize = 10;
	
	        //define size of font, which set the text in config container
	         do
	         {
	             textPaint.getTextBounds(text, 0, text.length(), textBounds);
	             //text width
	             if (adaptOnlyByWidth)
	             {
	                 curMaxResContextWidth = textBounds.width() + 5;
	                 if (curMaxResContextWidth >= viewWidth - 15)
	                 {
	                     //text height
	                     curMaxResContextHeight = textBounds.height();
	                     // The size just measured overflowed, so the previous size is kept.
	                     curResContextTextSize = curResContextTextSize - 1;
	                     break;
	                 }
	             }
	             else
	             {
	                 float textWidth = (float)textBounds.width() ;
	                 float divider  = (float)(viewWidth - 20);
	                 // k estimates the number of wrapped lines. Example: text 400 px wide in a 220
	                 // px view gives k = 400/200 = 2, and with height 20 the estimate is 2*(20+12)
	                 // = 64, compared against viewHeight - 15.
	                 float k = textWidth/divider;
	                 float height =(float) textBounds.height();
	                 curMaxResContextHeight = k *(height+12);           
	                 if (curMaxResContextHeight >= viewHeight - 15)
	                 {
	                     curResContextTextSize = curResContextTextSize - 1;
	                     break;
	                 }
	             }
	             curResContextTextSize = curResContextTextSize + 1;
	             textPaint.setTextSize(curResContextTextSize);
	         }
	         while (curMaxResContextHeight <= viewHeight - 15 || curMaxResContextWidth <= viewWidth - 15);
	
	         textPaint.setTextSize(curResContextTextSize);                 
	
	         
	         
	
	         backgrounPaint.setTextSize(curResContextTextSize);
	         backgrounPaint.setAntiAlias(true);
	         backgrounPaint.setTextAlign(Paint.Align.LEFT);
	
	         List<String> lines = new ArrayList<String>();
	
	         int position = 0;
	         // Scans forward, measuring text from position to i. When that reaches viewWidth - 20,
	         // the text up to i-1 becomes a line and the next line restarts at i-1.
	         for (int i = 0; i < text.length(); i++)
	         {
	             String substr = text.substring(position, i);
	             float length = backgrounPaint.measureText(substr);
	             if (length >= viewWidth - 20)
	             {
	                 lines.add(text.substring(position, i-1));
	                 position = i - 1;
	             }			            			         
	
	         }
	         // Whatever is left after the last break becomes the final line.
	         if(position < text.length()){
	        	 lines.add(text.substring(position));
	         }
	
	         backgrounPaint.setColor(0xFF000000);		         
	         
	         float textHeightSum = lines.size() * backgrounPaint.getTextSize();
	         // Leftover height is split into lines+1 equal gaps; line i sits at textSize*(i+1) +
	         // i*heightDelta.
	         float heightDelta = (this.getHeight() - textHeightSum) / (lines.size() + 1);
	         for (int i = 0; i < lines.size(); i++)
	         {
	             String line = lines.get(i).trim();		   
	            
	             float ln = backgrounPaint.getTextSize();
	             // x centres the line within the width less a 10 px margin.
	             canvas.drawText(line, (this.getWidth() - 10 - backgrounPaint.measureText(line)) / 2, ln * (i + 1) + i * heightDelta, backgrounPaint);
	
	         }
	         if(adaptOnlyByWidth){
	        	 // In width-only mode curMaxResContextHeight holds the last measured text height,
	        	 // and the view is resized to it plus 50.
	        	 setHeight((int)curMaxResContextHeight + 50);
	         }
		}
		catch (Exception ex){
			// Drawing errors are reported with code 113 instead of propagating.
			ToastHelper.showError(113,ex);
		}
	}
	
}
