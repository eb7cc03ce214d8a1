/*
 * Scales the current and neighbouring banner pages vertically while they are dragged, so that
 * their heights blend into each other. Both methods derive a scale from the two pages' heights and
 * a pixel offset measured against half a width. While the drag stays within that half, the current
 * page's scale changes; past it, the neighbouring page's scale changes. Scales are set with
 * setScaleY and nothing is stored between calls.
 */
package com.pelralin.app.banner;

import android.view.View;

public class ScaleTransform implements BannerView.BannerTransformer {
   
	@Override
	public void curPageTransform(View currentView, View nextView, View nextNextView,
			boolean isScrollFromLeft, int pageWidth, int maxWidth,int pageIndex, boolean isLast) {
		int w = pageWidth/2;
		int currentView_H = currentView.getHeight();
		int nextView_H = nextView.getHeight();
		
	    // The offset used here is the page index minus the max width, not a pixel position the
	    // caller passes in.
	    int pageOffsetPixels = pageIndex - maxWidth;
	    int  pageOffsetAbsValue = Math.abs(pageOffsetPixels%w);
		
		float heightDiff = currentView_H - nextView_H;
		// Example: pageWidth 1000 gives w 500. Current height 400, next height 300 and offset -250
		// give |(500-250)*100/500| = 50, so the scale is (300+50)/400 = 0.875.
		float H_value_Left = (nextView_H + Math.abs((w-pageOffsetAbsValue)*heightDiff/w))/currentView_H;
		// This case uses the full page width. With the same numbers, (1000-250)*100/1000 = 75, so
		// the scale is 375/400 = 0.9375.
		float H_value_Right = (nextView_H + Math.abs((pageWidth-Math.abs(pageOffsetPixels))*heightDiff/pageWidth))/currentView_H;
		if(isScrollFromLeft){
			currentView.setScaleY(H_value_Left);
		}else{
			currentView.setScaleY(H_value_Right);
			// Scrolling from the right resets one neighbour to full height. When isLast is set,
			// nextNextView is reset instead of nextView.
			if (isLast) {
				nextNextView.setScaleY(1);
			} else {
				nextView.setScaleY(1);
			}

		}
		
		
		
	}

	@Override
	public void onScroll(View currentView, View nextView, View nextNextView, int maxwidth, int pageMove) {
		  int w = maxwidth/2;
		 
		  float currentViewH = currentView.getHeight();
		  float nextViewH = nextView.getHeight();
		  float currentNextHRate = nextViewH/currentViewH;
		  float currentNextMarginH = currentViewH-nextViewH;
		  // Example: maxwidth 1000, heights 400 and 300, pageMove -250 give (400 -
		  // 250*100/500)/400 = 0.875.
		  float scaleRate = (currentViewH-Math.abs(pageMove*currentNextMarginH/w))/currentViewH;
		  
		  float ScaleRate = 0;
		  float ScaleRateNext = 0;
		  if(pageMove<0){
		   if(Math.abs(pageMove)<=w){
		    // The scale never goes below nextViewH/currentViewH (0.75 in the example), so the
		    // current page shrinks at most to the next page's height.
		    ScaleRate = scaleRate<currentNextHRate?currentNextHRate:scaleRate;
		    currentView.setScaleY(ScaleRate );
		   }else{
		    
		    int maxItemOffset = Math.abs(pageMove)-w;
		       // Beyond half the width, the next page grows from its own height. pageMove -750
		       // gives an offset of 250 and a scale of (300+50)/300, about 1.167.
		       ScaleRateNext = (nextViewH+Math.abs(maxItemOffset*currentNextMarginH/w))/nextViewH;
		    nextView.setScaleY(ScaleRateNext);
		   }
		  }
		  // A positive pageMove applies the same rules, but past half the width it scales
		  // nextNextView. A pageMove of 0 changes nothing.
		  if(pageMove>0){
		   if(Math.abs(pageMove)<=w){
		    ScaleRate = scaleRate<currentNextHRate?currentNextHRate:scaleRate;
		    currentView.setScaleY(ScaleRate);
		   }else{
		    int maxItemOffset = Math.abs(pageMove)-w;
		       ScaleRateNext = (nextViewH+Math.abs(maxItemOffset*currentNextMarginH/w))/nextViewH;
		    nextNextView.setScaleY(ScaleRateNext);
		   }
		  }
	}
	
}
