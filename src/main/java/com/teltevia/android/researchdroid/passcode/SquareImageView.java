/*
 * ImageView that keeps itself square: after the normal measure pass, it shrinks the larger side to
 * match the smaller one.
 */
package com.teltevia.android.researchdroid.passcode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{
       public SquareImageView(Context context) {
             super(context);
         }

       public SquareImageView(Context context, AttributeSet attrs) {
             super(context, attrs);
         }

       // setting the height and width of the image view same
       @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
             // The superclass measure must run first so the measured sizes read below are set.
             super.onMeasure(widthMeasureSpec, heightMeasureSpec);
             int width = getMeasuredWidth();
             int height = getMeasuredHeight();
             // Example: measured at 120 wide by 90 high, the view becomes 90 by 90; equal sides go
             // to the else branch and stay as they are.
             if(height>width) {
                     setMeasuredDimension(width,width);
                 }
               else {
                     setMeasuredDimension(height,height);
                 }
         }
    }
