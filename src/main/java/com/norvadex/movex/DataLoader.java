/*
 * Loads the puzzle artwork and hands pre-cut tiles to game scenes. loadGameScenes must run before
 * setData: it loads the top bar, slices the numbers strip into glyphs, then builds the 3x3, 3x4
 * and 4x5 boards. Each board lays its mask over the picture, scales the result to the screen
 * height less 32dp, and cuts it into tiles. setData passes the shared bar and glyphs, plus one
 * board's image and tiles, to a scene.
 */
package com.norvadex.movex;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.File;

public class DataLoader {

	private class GameSceneData {
		int sizeX, sizeY;
		Bitmap[] items;
		Bitmap image, mask;
		int w, h;
		public GameSceneData(int id, int sX, int sY, Resources res, File rootDir) {
			sizeX = sX;
			sizeY = sY;
			items = new Bitmap[sizeX * sizeY];

			SharedPreferences prefs = Movex.activity.getSharedPreferences("movex_prefs", 0);
			int pictureId = prefs.getInt("picture_id", R.drawable.picture);
			
			// A photo copied into rootDir takes the place of the chosen picture.
			File photo = new File(rootDir, "picture.png");
			Bitmap immutableBitmap = photo.exists() ? BitmapFactory.decodeFile(photo.getPath()) : BitmapFactory.decodeResource(res, pictureId);
			// The RGB_565 copy sets the config that overlay gives its result, so the masked bitmap
			// uses it too.
			image = immutableBitmap.copy(Bitmap.Config.RGB_565, true);
			
			immutableBitmap = null;
			mask = BitmapFactory.decodeResource(res, id);
			Bitmap tmp = overlay(image, mask);
			Matrix matrix = new Matrix();
			float scaleX = (float)Movex.screenWidth / tmp.getWidth();
			float scaleY = ((float)Movex.screenHeight - Movex.dip2px(32)) / tmp.getHeight();
			matrix.postScale(scaleX, scaleY);
			tmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
			// The unmasked picture is scaled with the same matrix, so it stays the same size as
			// the tiled version.
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
			
			// cut the scaled, masked picture into sizeX x sizeY tiles
			w = Movex.screenWidth / sizeX;
			// Integer division drops leftover pixels; a 721px-wide screen with 3 columns gives
			// 240px tiles and an unused column on the right.
			h = (Movex.screenHeight - Movex.dip2px(32)) / sizeY;
			for (int r = 0; r < sizeY; r++)
				for (int c = 0; c < sizeX; c++)
					items[r * sizeX + c] = Bitmap.createBitmap(tmp, w * c, h * r, w, h);
			tmp = null;
			mask = null;
			System.gc();
		}
		
		public void setData(GameScene scene) {
			scene.initWithData(topBar, image, sizeX, sizeY, items, numbersArr, w, h);
		}
		
        protected void finalize()   throws Throwable {
            super.finalize();
            if (items != null) {
            	for (int i = 0; i<items.length; i++) {
            		items[i] = null;
            	}
            	items = null;
            }
            image = null;
        }
		
	}

	GameSceneData data3x3, data3x4, data4x5;
	Bitmap[] numbersArr;
	Bitmap topBar;
	
	public DataLoader() {
		numbersArr = new Bitmap[12];
	}
	
	public void loadGameScenes(Resources res, File rootDir) {
		topBar = BitmapFactory.decodeResource(res, R.drawable.top_bar);
		Bitmap numbers = BitmapFactory.decodeResource(res, R.drawable.numbers);
		for (int i = 0; i < numbersArr.length; i++) {
			// Multiplying before dividing keeps offsets exact; a 600px strip gives 50px glyphs
			// starting at 0, 50, 100 and so on.
			numbersArr[i] = Bitmap.createBitmap(numbers, numbers.getWidth() * i / numbersArr.length, 
					0, numbers.getWidth() / numbersArr.length, numbers.getHeight());
		}
		// Dropping the old boards before gc lets a reload free their bitmaps before decoding new
		// ones.
		data3x3 = null;
		data3x4 = null;
		data4x5 = null;
		System.gc();
		data3x3 = new GameSceneData(R.drawable.mask3x3, 3, 3, res, rootDir);
		data3x4 = new GameSceneData(R.drawable.mask3x4, 3, 4, res, rootDir);
		data4x5 = new GameSceneData(R.drawable.mask4x5, 4, 5, res, rootDir);
	}

	/**
	 * The result has bmp1's size and config; bmp2 is drawn at the origin with no paint, over bmp1.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, new Matrix(), null);
	    return bmOverlay;
	}
	
	public void setData(GameScene scene) {
		// Tags 1-3 pick the 3x3, 3x4 and 4x5 boards; any other tag leaves the scene uninitialised.
		switch (scene.getTag()) {
		case 1:
			data3x3.setData(scene);
			break;
		case 2:
			data3x4.setData(scene);
			break;
		case 3:
			data4x5.setData(scene);
			break;
		}
	}
	
	
}
