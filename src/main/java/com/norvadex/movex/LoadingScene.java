/*
 * A RelativeLayout with no added behaviour, built only through the constructor used for XML
 * inflation.
 */
package com.norvadex.movex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LoadingScene extends RelativeLayout{

	public LoadingScene(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
