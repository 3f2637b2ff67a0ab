/*
 * Builds the main menu screen once its layout is inflated: five buttons share one click listener.
 * The listener queues sound 1, reads the clicked button's tag as an integer and routes on it
 * through the activity: tags 0 to 2 start a game, tag 3 shows the gallery layout and tag 4 shows
 * the about layout.
 */
package com.norvadex.movex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class MainMenu extends FrameLayout {

	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// The views are only reachable after inflation, which is why the lookup happens in
		// onFinishInflate rather than the constructor.
		Button btn_3x3 = (Button) findViewById(R.id.btn_3x3);
		Button btn_3x4 = (Button) findViewById(R.id.btn_3x4); 
		Button btn_4x5 = (Button) findViewById(R.id.btn_4x5); 
		Button btn_about = (Button) findViewById(R.id.btn_about); 
		Button btn_chngpic = (Button) findViewById(R.id.btn_chngpic); 
		
		btn_3x3.setOnClickListener(btnClickListener);
		btn_3x4.setOnClickListener(btnClickListener);
		btn_4x5.setOnClickListener(btnClickListener);
		btn_about.setOnClickListener(btnClickListener);
		btn_chngpic.setOnClickListener(btnClickListener);
	}
	
	private OnClickListener btnClickListener = new OnClickListener()
	{
		public void onClick(View target)
		{
			Movex.getActivity().soundManager.playSound(1);
			String tagStr = (String)target.getTag();
			// A missing or non-numeric tag makes parseInt throw NumberFormatException; numeric
			// tags outside 0 to 4 only play the sound.
			int tag = Integer.parseInt(tagStr);
			switch(tag)
			{
				case 0:
				case 1:
				case 2:
					// The tag goes through as is, and startGameThread adds one, so tag 0 opens
					// scene 1.
					Movex.getActivity().startGameThread(tag);
					break;
				case 3:
					Movex.getActivity().viewManager.show_view(R.layout.gallery, R.id.galleryview);
					break;
				case 4:
					Movex.getActivity().viewManager.show_view(R.layout.about, R.id.AboutView);
					break;
			}
		}
	};
}
