/*
 * Records the latest touch gesture in public fields for other code to read. Down sets both start
 * and current to the touch point; move, up and cancel update current. Each of these events
 * recomputes the delta from start and sets updated.
 */
package com.norvadex.movex;

import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener{
	
	public int[] startPosition = {-1, -1};
	public int[] currentPosition = {-1, -1};
	/**
	 * Current minus start on each axis; 0 right after a down.
	 */
	public int[] d = new int[2];
	/**
	 * Raw getAction value; -1 before any event.
	 */
	public int action = -1;
	/**
	 * Set true here on each handled event and never cleared in this class.
	 */
	public boolean updated = false;	
	
	public boolean onTouch(View v, MotionEvent event) {
		action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN)
		{
			startPosition[0] = currentPosition[0] = (int) event.getX();
			startPosition[1] = currentPosition[1] = (int) event.getY();
			d[0] = currentPosition[0] - startPosition[0];
			d[1] = currentPosition[1] - startPosition[1];
			updated = true;
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			currentPosition[0] = (int) event.getX();
			currentPosition[1] = (int) event.getY();
			d[0] = currentPosition[0] - startPosition[0];
			d[1] = currentPosition[1] - startPosition[1];
			updated = true;
		}
		else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			currentPosition[0] = (int) event.getX();
			currentPosition[1] = (int) event.getY();
			d[0] = currentPosition[0] - startPosition[0];
			d[1] = currentPosition[1] - startPosition[1];
			updated = true;
		}
		
		// Consuming every event keeps the move and up events of a gesture coming to this listener.
		return true;
	}
}
