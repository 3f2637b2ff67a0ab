package com.norvadex.movex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface of the game layer; once its surface exists it hands itself to the running scene, which
 * starts or wakes the render thread.
 */
public class GameLayer extends SurfaceView implements SurfaceHolder.Callback {

	public GameLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this callback, surfaceCreated never runs and the scene never gets this view.
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Runs each time a surface is created, so the scene gets the view again after the surface
		// is rebuilt.
		Movex.getActivity().gameThread.getGameScene().setParentView(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
