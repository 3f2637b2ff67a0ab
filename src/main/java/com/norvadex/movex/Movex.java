/*
 * Activity that owns the shared ViewManager, a SoundManager thread and a GameThread, and stores
 * itself in a static field so other classes reach it through getActivity. onCreate shows a loading
 * view, then LoaderTask builds both threads, loads the scenes off the UI thread and swaps the
 * loading view for the main menu. Menu clicks reach startGameThread, lifecycle callbacks pause and
 * resume both threads, and the options menu and the finish dialog change the current scene's
 * state. A picked gallery image is copied into the app's files directory and the scenes are
 * reloaded.
 */
package com.norvadex.movex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Movex extends Activity {
	
	ViewManager viewManager;
	
	private String selectedImagePath;
	
	static int screenHeight;
	static int screenWidth;
	
	public static volatile boolean sleep;
	
	/**
	 * Null until onCreate runs; getActivity returns this field.
	 */
	static Movex activity = null;
	TouchListener listener = new TouchListener();
	GameThread gameThread = null;
	
	SoundManager soundManager = null;
	
	/**
	 * Built as a field, so it binds to the UI thread's looper and handleMessage runs there.
	 * Message 1 opens dialog 1, built in onCreateDialog; other values are ignored.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			if(msg.what == 1)
				showDialog(1);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before LoaderTask is created, because that task's field initializers call
		// Movex.getActivity().
		Movex.activity = this;
		
		setContentView(R.layout.viewmanager);
		
		this.viewManager = (ViewManager) findViewById(R.id.ViewManager);
		this.viewManager.init();
		// Creates and activates the stack named "stack"; later show_view(layout, id) calls push
		// onto it.
		this.viewManager.show_view("stack", R.layout.loading, R.id.LoadingView);

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth(); 
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			    			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		// No other code in this class assigns soundManager or gameThread, so pause, resume and
		// menu code depend on this task having reached onPreExecute.
		new LoaderTask().execute();	
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * Both threads are created before the background load, because doInBackground uses
	 * gameThread's loader.
	 */
	private class LoaderTask extends AsyncTask<Void, Void, Void>  {

		final Resources resources = Movex.getActivity().getResources();
		final File filesDir = Movex.getActivity().getFilesDir();
		@Override
		protected void onPreExecute() {
	    	soundManager = new SoundManager(Movex.this);
	    	gameThread = new GameThread();
			super.onPreExecute();	
		}
		
		@Override
		protected Void doInBackground(Void... params) {
	    	gameThread.getLoader().loadGameScenes(resources, filesDir);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Replaces rather than pushes, so the loading view leaves the stack and the menu
			// becomes its only entry; Back on the menu then finds size 1.
			viewManager.replaceOnscreenView(R.layout.mainmenu, R.id.MenuView);
			// Starts the sound loop, which plays queued sounds from then on.
			soundManager.start();
		}
	}
	
	/**
	 * Pushes a game layer onto the active stack and wires the shared touch listener to it, then
	 * builds scene gameTag + 1, has the loader fill it, initialises it and hands it to the thread.
	 */
	public void startGameThread(int gameTag)
	{
		GameLayer layer = (GameLayer) viewManager.show_view(R.layout.gamelayer, R.id.gamelayer);
		layer.setOnTouchListener(listener);
		
		GameScene gameScene = new GameScene(gameTag + 1);
		gameThread.getLoader().setData(gameScene);
				
		gameScene.init();
		gameThread.setGameScene(gameScene);
		// A Java Thread can be started only once, so a second game resumes the existing thread
		// instead of calling start again.
		if(gameThread.isAlive())
			gameThread.forceResume();
		else
			gameThread.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Both threads only set a sleep flag here; their loops wait until forceResume.
		gameThread.forcePause();
		soundManager.forcePause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// A game left with Back stays at rest; only a game whose layer is on screen goes on.
		if(!gameThread.isAlive() || viewManager.getActiveComponent() instanceof GameLayer)
			gameThread.forceResume();
		soundManager.forceResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		soundManager.forcePause();
		soundManager = null;
		gameThread.forcePause();
		gameThread = null;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// With no game there is no menu. In states DONE and MIX the menu is left as it was.
		// SHOW_IMAGE gets game_menu2 and every other state gets game_menu1.
		if(gameThread.getGameScene() == null)
			return false;
		if(gameThread.getGameScene().getState() == GameScene.DONE || gameThread.getGameScene().getState() == GameScene.MIX)
			return true;
		if(gameThread.getGameScene().getState() == GameScene.SHOW_IMAGE)
		{
			menu.clear();
			inflater.inflate(R.menu.game_menu2, menu);
		}
		else
		{
			menu.clear();
			inflater.inflate(R.menu.game_menu1, menu);
		}
        return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.new_game:
	    	// The new game sets difficulty 20 and then state MIX.
	    	gameThread.getGameScene().setDifficultyLevel(20);
	    	gameThread.getGameScene().setState(GameScene.MIX);
	        return true;
	    // SHOW_IMAGE makes the next onPrepareOptionsMenu inflate game_menu2, and HIDE_IMAGE falls
	    // through to game_menu1.
	    case R.id.show:
	    	gameThread.getGameScene().setState(GameScene.SHOW_IMAGE);
	        return true;
	    case R.id.hide:
	    	gameThread.getGameScene().setState(GameScene.HIDE_IMAGE);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	  /**
	   * Back while the game runs pauses it and pops the game layer, returning to the menu.
	   * Otherwise Back pops a gallery or about view when the active stack holds more than one
	   * view. With only the menu left (size 1) the default handling runs.
	   */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)){
	    	
	    	if(gameThread.isAlive() && !gameThread.isSleeping())
	    	{
	    		gameThread.forcePause();
	    		Movex.getActivity().viewManager.popView();
	    		
	    		return true;
	    	}
	    	else if(getActivity().viewManager.getSize() > 1)
	    	{
	    		getActivity().viewManager.popView();
	    		return true;
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	  
	  public static Movex getActivity()
	  {
		  return activity;
	  }
	  
	  /**
	   * Runs only for request code 1 with RESULT_OK; the image URI is turned into a file path
	   * before the copy task starts.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) // вызывается при вызове startActivityForResult()
	  {
	        // при выборе изображения в галлерее
	        if (requestCode == 1 && resultCode == RESULT_OK) {
	                // вытаскиваем путь к выбранной картинке
	                Uri selectedImageUri = data.getData(); // getData() возвращает Uri выбранной картинки
	                selectedImagePath = getPath(selectedImageUri); // получаем путь из Uri
	        	
	        	new SavePhotoTask().execute();
	        }
	  }
	  
	  /**
	   * Shows a progress dialog, then on a worker thread deletes any old picture.png in the files
	   * directory, copies the chosen file into it and reloads the scenes. An IOException or
	   * FileNotFoundException is printed and also skips the reload.
	   */
	  class SavePhotoTask extends AsyncTask<Void, Void, Void> {
		  ProgressDialog mDialog; 
		  final Resources resources = Movex.getActivity().getResources();
		  final File filesDir = Movex.getActivity().getFilesDir();

	        protected void onPreExecute() { // выполняется до основной работы
	                super.onPreExecute();
	                mDialog = ProgressDialog.show(Movex.this, "", "Processing...", true);
	        }

	        @Override
	        protected Void doInBackground(Void... unused) {
	                // пытаемся создать тут файл на устройстве куда сохранять картинку	                
	                File file = new File(filesDir, "picture.png");
	                if (file.exists()) file.delete(); //если такой файл уже был удалить его
	                try {
	                        // окрываем потоки на чтение/запись
	                		File f = new File(selectedImagePath);
	                        FileInputStream fstrmIn=new FileInputStream(f);
	                        OutputStream fstrmOut= new FileOutputStream(file);
	                        // заливаем из потока в поток (читаем картинку побайтно из временой директории
	                        // и записываем в свою директроию)
	                        byte[] buffer=new byte[8192];
	                        int count;
	                        // read returns -1 at end of stream, and only count bytes are written,
	                        // so the last chunk is not padded: 20000 bytes go out as 8192, 8192
	                        // and 3616.
	                        while ((count = fstrmIn.read(buffer)) != -1) // считываем байты из fstrmIn(буфер)
	                        	fstrmOut.write(buffer, 0, count); // записываем байты в fstrmOut(в буфер)
	                        // закрываем потоки
	                        fstrmIn.close(); fstrmOut.close();
	                    	gameThread.getLoader().loadGameScenes(resources, filesDir);                          
	                } catch (FileNotFoundException fnfe1) { fnfe1.printStackTrace();}
	                catch (IOException ioe) { ioe.printStackTrace(); }
	                return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) { // выполняется после выполнения функции doInBackground()
	                super.onPostExecute(result);
	            // Runs whether the copy succeeded or not.
	            mDialog.dismiss(); // прячем ProgressDialog
	        }
	  }

	  /**
	   * Only id 1 builds a dialog. With no scene yet it returns null; the Ok button is the only
	   * way to close it, because it is not cancelable.
	   */
	  @Override
	  protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;

	    switch (id) {
	      case 1:
	    	  if(gameThread.getGameScene() == null)
	    		  return null;
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(Movex.getActivity());
	    	  builder.setTitle("You've done it!").setMessage(gameThread.getGameScene().getFinishMessage())
	    	         .setCancelable(false)
	    	         .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	             // DONE keeps onPrepareOptionsMenu from replacing the menu.
	    	             public void onClick(DialogInterface dialog, int id) {
	    	            	 // Pressing Ok moves the scene to state DONE, and that state leaves the
	    	            	 // options menu unchanged.
	    	            	 gameThread.getGameScene().setState(GameScene.DONE);
	    	                  dialog.dismiss();
	    	             }
	    	         });
	    	  dialog = builder.create();	    	
	    	break;
	    }
	    return dialog;
	  }

	  /**
	   * Queries the content URI for the DATA column through managedQuery, then moves to the first
	   * row and returns that column's file path.
	   */
	  public String getPath(Uri uri) {
              String[] projection = { MediaStore.Images.Media.DATA };

              Cursor cursor = managedQuery(uri, projection, null, null, null);
              int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
              cursor.moveToFirst();

              return cursor.getString(column_index); // возвращаем путь + имя файла
      }
	  
	  /**
	   * Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5
	   * px.
	   */
	  public static final int dip2px(int dipNumber)
	  {
		  return (int) (dipNumber * Movex.getActivity().getResources().getDisplayMetrics().density + 0.5f);
	  }
}
