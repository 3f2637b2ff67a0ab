/*
 * Runs a sliding-row puzzle: the picture is cut into a sizeX by sizeY grid of tiles, and dragging
 * a row sideways or a column vertically rotates its tiles with wrap-around until each slot holds
 * its own tile again. Two parallel arrays, indexed sizeX*row+col, hold the board: itemsNum says
 * which tile bitmap sits in each slot and itemsCoords gives that slot's pixel position. Touch data
 * reaches checkState, which steps through the state constants for dragging, snapping, shuffling
 * and fading the full image. Meanwhile the inner RenderThread copies those arrays each frame and
 * draws the tiles, clock and move count. initWithData must run before init and setParentView,
 * since both use the sizes and bitmaps it stores.
 */
package com.norvadex.movex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class GameScene {
	private Bitmap topBar, image;
	private int sizeX, sizeY, tileWidth, tileHeight;
	private Bitmap[] items;
	/**
	 * Top-left pixel of each slot; x starts at 0 and y at offsetY, and during a drag one row's or
	 * column's values drift off the grid until a rotation or snap realigns them.
	 */
	private int[][] itemsCoords;
	/**
	 * Tile id held by each slot; the board is solved when itemsNum[i] == i for every i.
	 */
	private int[] itemsNum;
	/**
	 * Height reserved above the grid for the top bar with the clock and move count.
	 */
	private final int offsetY = Movex.dip2px(32);
	private Paint imagePaint = new Paint();
	/**
	 * Position and tile id of the extra copy drawn in the gap a drag opens, so the row or column
	 * looks continuous as tiles wrap; tmpNum stays -1 until the first drag sets it.
	 */
	private int[] tmpCoords = new int []{0, 0}; 
	private int tmpNum = -1;
	private int selectedRow = -1;
	private int selectedCol = -1;
	/**
	 * Locked drag direction: 0 undecided, 1 left, 2 right, 3 up, 4 down.
	 */
	private int direction = 0;
	
	/**
	 * Pixels still to travel while a released row or column snaps into place; the sign gives the
	 * direction.
	 */
	private int counter;
	/**
	 * Index 0 holds the colon glyph and digit d sits at index d+2.
	 */
	private Bitmap [] numbersArr = new Bitmap[12];

	/**
	 * Cycles through 0..3 across mixItems calls, so consecutive shuffle moves use different
	 * directions.
	 */
	private int mixDirection;

	// scene states
	static final short IDLE = -1;
	static final short SCROLL = 0;
	static final short MIX = 3;
	static final short SHOW_IMAGE = 4;
	static final short HIDE_IMAGE = 5;
	static final short DONE = 6;
	
	/**
	 * Besides the constants below, the field also holds SCROLL+2 while a released drag snaps into
	 * place.
	 */
	private int state = IDLE;
	
	private long startTime;
	private short minutesTens, minutesOnes, secondsTens, secondsOnes;
	private int score;
	
	// tile mixing
	private int difficultyLevel = 20;
	
	private static Random random = new Random();
	
	// surface rendering
	private RenderThread renderThread = null;
	
	// view tag
	private int tag; 

	// get tag
	public int getTag(){
		return tag;
	}
	
	public String getFinishMessage(){
		// The digits come from setTime, so the message shows the clock as last updated.
		return String.format("Time: %d%d:%d%d, Moves: %d", minutesTens, minutesOnes, secondsTens, secondsOnes, score);
	}
	
	// set state
	public void setState(int s){
		state = s;
	}
	
	// set level
	public void setDifficultyLevel(int level){
		difficultyLevel = level;
	}
	
	public int getState(){
		return state;
	}
	
	public GameScene(int tag){
		this.tag = tag;
	}
	
	// initialize
	public void init(){
		// Lays out slots row by row; for example, with tileWidth 100 the slot at row 1, col 2
		// starts at x 200 and y tileHeight+offsetY.
		itemsCoords = new int[sizeX*sizeY][2];
		for (int i =0; i < sizeY; i++){
			for (int j=0; j < sizeX; j++){
				itemsCoords[sizeX*i+j][0] = tileWidth*j;
				itemsCoords[sizeX*i+j][1] = (tileHeight*i)+offsetY;
			}
		}
		itemsNum = new int [sizeX*sizeY];
		for (int i = 0; i < itemsNum.length; i++){
			itemsNum[i] = i;
		}
		// The shuffle uses only row and column rotations, each of which the player can undo, so
		// the board stays solvable.
		for (int i = 0; i < difficultyLevel; i++){
			mixItems();
		}
		// Starts the overlay image fully transparent for a later fade-in.
		imagePaint.setAlpha(0);
		startTime = System.currentTimeMillis();
		score = 0;
	}
	
	public void initWithData(Bitmap topBar, Bitmap image, int sizeX, int sizeY, Bitmap[] items, Bitmap[] numbers, int tileWidth, int tileHeight){
		this.topBar = topBar;
		this.image = image;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.items = items;
		this.numbersArr = numbers;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		// Created here, after the sizes are set, because RenderThread sizes its snapshot arrays
		// from sizeX and sizeY.
		renderThread = new RenderThread();
	}
	
	// mix items
	public void mixItems(){
		// The remainder can be negative, so abs maps it into 0..sizeY-1.
		int row = Math.abs(random.nextInt()%sizeY);
		int col = Math.abs(random.nextInt()%sizeX);
		int tmpNum;
		// 0 - move to right
		// 1 - move up
		// 2 - move to left
		// 3 - move down
		switch (mixDirection){
			case 0: {
				tmpNum = itemsNum[sizeX*row+sizeX-1];
				for (int j=sizeX-1; j>0;j--){
					itemsNum[sizeX*row+j] = itemsNum[sizeX*row+j-1];
				}
				itemsNum[sizeX*row] = tmpNum;
			} break;
			case 1: {
				tmpNum = itemsNum[col];
				for (int j = 1; j < sizeY; j++){
					itemsNum[sizeX*(j-1)+col] = itemsNum[sizeX*j+col];
				}
				itemsNum[sizeX*(sizeY-1)+col] = tmpNum;
			} break;
			case 2: {
				tmpNum = itemsNum[sizeX*row];
				for (int j = 1; j < sizeX; j++){
					itemsNum[sizeX*row+j-1] = itemsNum[sizeX*row+j];
				}
				itemsNum[sizeX*row+sizeX-1] = tmpNum;
			} break;
			case 3: {
				tmpNum = itemsNum[sizeX*(sizeY-1)+col];
				for (int j =sizeY-1; j>0;j--){
					itemsNum[sizeX*j+col]= itemsNum[sizeX*(j-1)+col];
				}
				itemsNum[col] = tmpNum;
			} break;
		}
		mixDirection++;
		if (mixDirection == 4)
			mixDirection = 0;
	}

	/**
	 * Rotates both the tile ids and the x positions of the row right by one slot, so slot order
	 * keeps matching screen order during a drag. The wrapped x is pulled back by the row width;
	 * for example, 4 tiles of 100 px turn 470 into 70. Each call counts as one move.
	 */
	public void moveRight(int row){
		int tmpPoint = itemsCoords[sizeX*row+sizeX-1][0];
		int tmpNum = itemsNum[sizeX*row+sizeX - 1];
		for (int j=sizeX-1; j>0;j--){
			itemsCoords[sizeX*row+j][0] = itemsCoords[sizeX*row+j-1][0];
			itemsNum[sizeX*row+j] = itemsNum[sizeX*row+j-1];
		}
		if (tmpPoint >= sizeX*tileWidth){
			tmpPoint = tmpPoint - sizeX*tileWidth;
		}
		itemsCoords[sizeX*row][0] = tmpPoint;
		itemsNum[sizeX*row] = tmpNum;
		score++;
	}
	
	/**
	 * Mirror of moveRight: the first slot wraps to the end, and a negative x gains the row width;
	 * for example, -100 becomes 300 with 4 tiles of 100 px.
	 */
	public void moveLeft(int row){
		int tmpPoint = itemsCoords[sizeX*row][0];
		int tmpNum = itemsNum[sizeX*row];
		for (int j=1; j < sizeX;j++){
			itemsCoords[sizeX*row+j-1][0] = itemsCoords[sizeX*row+j][0];
			itemsNum[sizeX*row+j-1] = itemsNum[sizeX*row+j];
		}
		if (tmpPoint < 0){
			tmpPoint = tmpPoint + sizeX*tileWidth;
		}
		itemsCoords[sizeX*row+sizeX-1][0] = tmpPoint;
		itemsNum[sizeX*row+sizeX-1] = tmpNum;
		score++;
	}
	
	/**
	 * Vertical counterpart of moveLeft: a y above offsetY wraps to the bottom by adding the column
	 * height.
	 */
	public void moveUp(int col){
		int tmpPoint = itemsCoords[col][1];
		int tmpNum = itemsNum[col];
		for (int j=1; j < sizeY;j++){
			itemsCoords[sizeX*(j-1)+col][1] = itemsCoords[sizeX*j+col][1];
			itemsNum[sizeX*(j-1)+col] = itemsNum[sizeX*j+col];
		}
		if (tmpPoint < offsetY){
			tmpPoint = tmpPoint + sizeY*tileHeight;
		}
		itemsCoords[sizeX*(sizeY-1)+col][1] = tmpPoint;
		itemsNum[sizeX*(sizeY-1)+col] = tmpNum;
		score++;
	}
	
	/**
	 * Vertical counterpart of moveRight; the wrap threshold includes offsetY because y is measured
	 * from the top of the screen.
	 */
	public void moveDown(int col){
		int tmpPoint = itemsCoords[sizeX*(sizeY-1)+col][1];
		int tmpNum = itemsNum[sizeX*(sizeY-1)+col];
		for (int j=sizeY-1; j > 0;j--){
			itemsCoords[sizeX*j+col][1] = itemsCoords[sizeX*(j-1)+col][1];
			itemsNum[sizeX*j+col] = itemsNum[sizeX*(j-1)+col];
		}
		if (tmpPoint >= sizeY*tileHeight+offsetY){
			tmpPoint = tmpPoint - sizeY*tileHeight;
		}
		itemsCoords[col][1] = tmpPoint;
		itemsNum[col] = tmpNum;
		score++;
	}
	
	/**
	 * Fades the overlay in by one alpha step per call and clamps at 255.
	 */
	public void showImage(){
		if (imagePaint.getAlpha()+1 < 255){
			imagePaint.setAlpha(imagePaint.getAlpha()+1);
		}
		else {
			imagePaint.setAlpha(255);
		}
	}
	
	/**
	 * Fades the overlay out one step per call and returns the scene to IDLE once it is fully
	 * transparent.
	 */
	public void hideImage(){
		if (imagePaint.getAlpha()-1 > 0){
			imagePaint.setAlpha(imagePaint.getAlpha()-1);
		}
		else {
			imagePaint.setAlpha(0);
			state = IDLE;
		}
	}
	
	// check for end 
	public Boolean checkForEnd(){
		// Stays true only while every slot holds its own id; an empty board counts as solved.
		Boolean result = true;
		for (int i = 0; i < itemsNum.length;i++){
			if (result){
				if (itemsNum[i] != i){
					result = false;
				}
			}
		}
		return result;
	}
	
	// get selection 
	public void getSelection(int x, int y){
		// Leaves selectedRow and selectedCol unchanged when no tile contains the point, so they
		// must be -1 beforehand for a miss to show.
		for (int i = 0; i < sizeY;i++) {
			for (int j=0; j < sizeX; j++) {
				Rect r = new Rect(itemsCoords[sizeX*i+j][0], itemsCoords[sizeX*i+j][1],
					itemsCoords[sizeX*i+j][0]+tileWidth, itemsCoords[sizeX*i+j][1]+tileHeight);
				if (r.contains(x, y)){
					selectedRow = i;
					selectedCol = j;
					break;
				}
			}
		}
	}
	
	/**
	 * Shifts a whole row by d pixels without changing slot order; scroll rotates the data once a
	 * tile leaves the grid.
	 */
	public void addX (int row, int d) { 
		for (int j=0;j<sizeX;j++){
			itemsCoords[sizeX*row+j][0] += d;
		}
	}

	public void addY (int col, int d) {
		for (int j=0;j<sizeY;j++){
			itemsCoords[sizeX*j+col][1] += d;
		}
	}
	
	/**
	 * Moves the selected row by dx or the selected column by dy, following the locked direction,
	 * and rotates the slot data once a tile passes a full tile beyond the grid. It then places the
	 * wrap-around copy: if the row has moved right, the last tile is drawn one tile left of the
	 * first; otherwise the first tile is drawn after the last.
	 */
	public final void scroll (int dx, int dy) {
		if (direction == 1 || direction == 2){
			addX(selectedRow, dx);
			// For example, with 4 tiles of 100 px, the row rotates once the last tile starts
			// beyond x 400.
			if (itemsCoords[selectedRow*sizeX+sizeX-1][0] > sizeX*tileWidth){
				moveRight(selectedRow);
				Movex.getActivity().soundManager.playSound(0);
			}
			if (itemsCoords[selectedRow*sizeX][0] < -tileWidth){
				moveLeft(selectedRow);
				Movex.getActivity().soundManager.playSound(0);
			}
			if (itemsCoords[selectedRow*sizeX][0] > 0){
				tmpCoords[0] = itemsCoords[selectedRow*sizeX][0] - tileWidth;
				tmpCoords[1] = itemsCoords[selectedRow*sizeX][1];
				if (tmpNum != itemsNum[selectedRow*sizeX+sizeX-1])
					tmpNum = itemsNum[selectedRow*sizeX+sizeX-1];
			}
			else {
				tmpCoords[0] = itemsCoords[selectedRow*sizeX+sizeX-1][0] + tileWidth;
				tmpCoords[1] = itemsCoords[selectedRow*sizeX][1];
				if (tmpNum != itemsNum[selectedRow*sizeX])
					tmpNum = itemsNum[selectedRow*sizeX];
			}
		}
		else if (direction == 3||direction == 4){
			addY(selectedCol, dy);
			
			// The vertical bounds use offsetY as the grid's top edge.
			if (itemsCoords[selectedCol][1] < offsetY-tileHeight){
				moveUp(selectedCol);
				Movex.getActivity().soundManager.playSound(0);
			}
			if (itemsCoords[selectedCol+sizeX*(sizeY-1)][1] > sizeY * tileHeight + offsetY){
				moveDown(selectedCol);
				Movex.getActivity().soundManager.playSound(0);
			}
			if (itemsCoords[selectedCol][1] < offsetY){
				tmpCoords[0] = itemsCoords[selectedCol+sizeX*(sizeY-1)][0];
				tmpCoords[1] = itemsCoords[selectedCol+sizeX*(sizeY-1)][1] + tileHeight;
				if (tmpNum != itemsNum[selectedCol])
					tmpNum = itemsNum[selectedCol];
			} 
			else {
				tmpCoords[0] = itemsCoords[selectedCol][0];
				tmpCoords[1] = itemsCoords[selectedCol][1] - tileHeight;
				if (tmpNum != itemsNum[selectedCol+sizeX*(sizeY-1)])
					tmpNum = itemsNum[selectedCol+sizeX*(sizeY-1)];
			}
		}
	}
	
	/**
	 * Drives a drag from the touch listener. The first update selects the tile under the finger.
	 * Move events lock a direction once motion exceeds 10 px and then scroll by l.d. Any other
	 * action sets counter to the distance to the nearest tile boundary and hands off to the snap
	 * state.
	 */
	private void scroll(TouchListener l) {
		// start scrolling from region
		if (state == IDLE) {
			state = SCROLL;
			getSelection( l.currentPosition[0], l.currentPosition[1]);
			// A touch that starts on no tile selects nothing, so the scene stays idle.
			if (selectedRow == -1)
				state = IDLE;
			direction = 0;
		}
		// scrolling in region
		else if (state == SCROLL) {
			// continue scrolling
			if (l.action == MotionEvent.ACTION_MOVE) {
				// determine scrolling direction
				// horizontal
				if (direction < 3){
					// Only checked while undecided or already horizontal, so a drag keeps its axis
					// once chosen, though it may reverse along it.
					if (l.d[0] > 10)
						direction = 2;
					else if (l.d[0] < -10)
						direction = 1;
				}
				// vertical
				if (direction >= 3 || direction == 0){
					// Skipped once a horizontal direction is set, including earlier in this same
					// call.
					if (l.d[1] > 10)
						direction = 4;
					else if (l.d[1] < -10)
						direction = 3;
				}
				scroll(l.d[0], l.d[1]);
				l.startPosition[0] = l.currentPosition[0];
				l.startPosition[1] = l.currentPosition[1];
			}
			// ended
			else {
				if (direction == 1){
					addX(selectedRow, l.d[0]);
					// determine where to add tile
					if (itemsCoords[selectedRow*sizeX][0]%tileWidth > -tileWidth/2){
						counter = tileWidth*(itemsCoords[selectedRow*sizeX][0]/tileWidth) - itemsCoords[selectedRow*sizeX][0];
		        	}
					else {
						counter = tileWidth*(itemsCoords[selectedRow*sizeX][0]/tileWidth - 1) - itemsCoords[selectedRow*sizeX][0];
					}
				}
				else if (direction == 2){
					addX(selectedRow, l.d[0]);
					// determine where to add tile
					if (itemsCoords[selectedRow*sizeX][0]%tileWidth > tileWidth/2){
						counter = tileWidth*(itemsCoords[selectedRow*sizeX][0]/tileWidth + 1) - itemsCoords[selectedRow*sizeX][0];
		        	}
					else {
						counter = tileWidth*(itemsCoords[selectedRow*sizeX][0]/tileWidth) - itemsCoords[selectedRow*sizeX][0];
					}
				}
				else if (direction == 4){
					addY(selectedCol, l.d[1]);
					// determine where to add tile
					if ((itemsCoords[selectedCol][1]-offsetY)%tileHeight > tileHeight/2){
						counter = tileHeight*((itemsCoords[selectedCol][1]-offsetY)/tileHeight + 1) - (itemsCoords[selectedCol][1]-offsetY);
		        	}
					else {
						counter = tileHeight*((itemsCoords[selectedCol][1]-offsetY)/tileHeight) - (itemsCoords[selectedCol][1]-offsetY);
					}
				}
				else if (direction == 3){
					addY(selectedCol, l.d[1]);
					// determine where to add tile
					if ((itemsCoords[selectedCol][1]-offsetY)%tileHeight > -tileHeight/2){
						counter = tileHeight*((itemsCoords[selectedCol][1]-offsetY)/tileHeight) - (itemsCoords[selectedCol][1]-offsetY);
		        	}
					else {
						counter = tileHeight*((itemsCoords[selectedCol][1]-offsetY)/tileHeight - 1) - (itemsCoords[selectedCol][1]-offsetY);
					}
				}
				// SCROLL+2 is the snapping state; checkState passes it to finishScroll on each
				// pass.
				state = SCROLL+2;
				l.startPosition[0] = 0;
				l.startPosition[1] = 0;
			}
		}
	}
	
	// animate the released row or column to the nearest tile position
	public void finishScroll () {
		// Steps 2 px per call toward the target and shortens the last step so counter lands
		// exactly on 0; for example, counter 3 moves 2 px, then 1.
		int d = 0;
		if (counter > 0){
			d = 2;
			counter -= d; 
			if (counter < 0){
				d = d + counter;
				counter = 0;
			}
		}
		else if (counter < 0){
			d = -2;
			counter -= d;
			if (counter > 0){
				d = d + counter;
				counter = 0;
			}
		}
		// Passing d for both axes works because scroll applies only the axis of the locked
		// direction.
		scroll(d, d);
		if (counter == 0){
			// The axis not dragged stays on the grid, so only the dragged one can yield a nonzero
			// quotient; a remaining whole-tile offset is settled by one more rotation in the drag
			// direction.
			int kx = Math.abs(itemsCoords[selectedRow*sizeX][0]/tileWidth);
			int ky = Math.abs((itemsCoords[selectedCol][1]-offsetY)/tileHeight);
			if (kx > 0){
				if (direction == 1){
					moveLeft(selectedRow);
				}
				else if (direction == 2){
					moveRight(selectedRow);
				}
			}
			else if (ky > 0){
				if (direction == 4){
					moveDown(selectedCol);
				}
				else if (direction == 3){
					moveUp(selectedCol);
				}
			}
			Movex.getActivity().soundManager.playSound(0);
			// Reports a solved board to the activity's handler as message 1.
			if (checkForEnd()){
				Movex.getActivity().handler.sendEmptyMessage(1);
			}
			// Clearing the selection lets the next touch start a fresh drag.
			state = IDLE;
			selectedRow = -1;
			selectedCol = -1;
		}
	}

	/**
	 * Splits elapsed time into digit fields for the top bar; for example, 754000 ms gives 12:34.
	 * Minutes past 99 wrap because only two digits are kept. The update is skipped while DONE or
	 * MIX, so the shown time freezes.
	 */
	public void setTime() {
		// actualize clock
		if (state != DONE && state != MIX) {
	    	
	    	long currTime = System.currentTimeMillis();
	    	long d = currTime - startTime;
	    	
	    	long m = d/60000;
	    	minutesTens = (short) ((m/10)%10);
	    	minutesOnes = (short) (m%10);
	    	d = d /1000 % 60;
	    	secondsTens = (short) ((d/10)%10);
	    	secondsOnes = (short)(d%10);
		}
	}
	
	/**
	 * Called on each logic pass: IDLE and SCROLL act only on fresh touch data, while the other
	 * states advance one animation step per call.
	 */
	public void checkState(TouchListener l) {
		switch (state){
        	case IDLE:
        	case SCROLL: {
        		if (l.updated)
        			scroll(l);
        	} break;
        	case SCROLL+2: {
        		finishScroll();
        	} break;
        	case SHOW_IMAGE: {
        		showImage();
        	} break;
        	case HIDE_IMAGE: {
        		hideImage();
        	} break;
        	case DONE: {
        		showImage();
        	} break;
        	// Shuffles one move per call with a 100 ms pause, counting difficultyLevel down to 0.
        	// When it runs out, the timer and move count restart, and difficultyLevel stays 0 for
        	// later calls.
        	case MIX: {
        		if (difficultyLevel > 0){
        			mixItems();
        			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			difficultyLevel--;
        		}
        		else {
        			startTime = System.currentTimeMillis();
        			score = 0;
        			state = IDLE;
        		}
        	}
        }
	}
	
	/**
	 * Binds rendering to the view's surface; the first call starts the thread and later calls wake
	 * it.
	 */
	public void setParentView(GameLayer parent){
		renderThread.setParentView(parent);
		if (renderThread.isAlive()){
			renderThread.forceResume();
		}
		else{
			renderThread.start();
		}
	}

	public int getScore() {
		return score;
	}

	public RenderThread getRenderThread() {
		return renderThread;
	}
	
	/**
	 * 
	 * Surface rendering thread
	 *
	 */
	public class RenderThread extends Thread {
		/**
		 * Snapshot copied from the scene at the start of each frame and used by draw.
		 */
		private int[][] itemsCoords;
		private int[] itemsNum;
		private boolean sleep;
		private SurfaceHolder holder;
		private int[] tmpCoords = new int [] {0, 0};
		private int tmpNum = -1;
		
		public RenderThread () {
			// Sized from the enclosing scene, so sizeX and sizeY must already be set.
			itemsCoords = new int[sizeX*sizeY][2];
			itemsNum = new int [sizeX*sizeY];
		}
	
		public void setParentView (GameLayer view) {
			holder = view.getHolder();
		}
		
		final public void draw(){
			// lockCanvas returns null when the surface is unavailable, and the frame is then
			// skipped.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null){
				canvas.drawColor(Color.BLACK);
				// define clipping rectangle
				canvas.clipRect(0, 0, Movex.screenWidth, Movex.screenHeight);
				for (int i=0;i<sizeY;i++) {
					for (int j=0; j<sizeX; j++){
						canvas.drawBitmap (items[itemsNum[sizeX*i+j]],itemsCoords[sizeX*i+j][0], itemsCoords[sizeX*i+j][1],null);
					}
				}
				if (tmpNum != -1)
					canvas.drawBitmap (items[tmpNum],tmpCoords[0], tmpCoords[1],null);
				if (state == SHOW_IMAGE||state == HIDE_IMAGE||state == DONE){
					canvas.drawBitmap(image, 0, offsetY, imagePaint);
				}
				canvas.drawBitmap(topBar, 0, 0, null);
				// Centres the digit bitmaps vertically in the top bar; digits are spaced width
				// plus 2 px apart.
				int digit = (topBar.getHeight()-numbersArr[0].getHeight()) / 2;
				int width = numbersArr[0].getWidth();
				// minutes
				canvas.drawBitmap(numbersArr[minutesTens+2], 10, digit, null);
				canvas.drawBitmap(numbersArr[minutesOnes+2], 10 + width + 2, digit, null);
				// :
				canvas.drawBitmap(numbersArr[0], 10 + 2*(width + 2), digit, null);
				// seconds
				canvas.drawBitmap(numbersArr[secondsTens+2], 10 + 3*(width + 2), digit, null);
				canvas.drawBitmap(numbersArr[secondsOnes+2], 10 + 4*(width + 2), digit, null);
				// score
				int x = Movex.screenWidth - 20 - width;
				canvas.drawBitmap(numbersArr[score%10+2], x, digit, null);
				int i = 10;
				while (score/i > 0){
					x -= width + 2;
					canvas.drawBitmap(numbersArr[score/i%10+2], x, digit, null);
					i *= 10;
				}
				
				holder.unlockCanvasAndPost(canvas);
			}
		}
		
		public void forcePause(){
			sleep = true;
		}
		
		/**
		 * The flag is cleared before notifying, so the woken run loop does not wait again.
		 */
		public void forceResume(){
			sleep = false;
			synchronized (this){
				notify();
			}
		}
		
		@Override
		public void run() {
			// Loops forever: it blocks while paused, and otherwise copies the scene state, draws a
			// frame and yields.
			while (true){
				synchronized (this){
					while (sleep){
						try {
							wait();
						}
						catch (Exception e){
							
						}
					}
				}
				// copy current values
				tmpNum = GameScene.this.tmpNum;
				tmpCoords[0] = GameScene.this.tmpCoords[0];
				tmpCoords[1] = GameScene.this.tmpCoords[1];
				for (int i=0;i<sizeX*sizeY;i++){
					itemsNum[i] = GameScene.this.itemsNum[i];
					itemsCoords[i][0] = GameScene.this.itemsCoords[i][0];
					itemsCoords[i][1] = GameScene.this.itemsCoords[i][1];
				}
				draw();
				yield();
			}
		}
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Pauses the render thread and drops the bitmap references when the scene is collected.
		super.finalize();
		if (renderThread != null){
			renderThread.forcePause();
		}
		renderThread = null;
		image = null;
		topBar = null;
		if (items != null ){
			for (int i = 0; i < items.length; i++){
				items[i] = null;
			}
		}
		items = null;
		if (numbersArr != null ){
			for (int i = 0; i < numbersArr.length; i++){
				numbersArr[i] = null;
			}
		}
		numbersArr = null;
	}
	
}
