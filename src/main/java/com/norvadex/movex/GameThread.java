/*
 * Runs the game logic loop on its own thread: while not paused, it updates the scene clock and
 * passes touch data to checkState. Pausing or resuming it does the same to the scene's render
 * thread.
 */
package com.norvadex.movex;

public class GameThread extends Thread {
	private GameScene gameScene = null;
	private boolean sleep;
	private DataLoader loader = new DataLoader();
	
	public void setGameScene(GameScene scene){
		gameScene = scene;
	}
	
	public GameScene getGameScene () {
		return gameScene;
	}
	
	public boolean isSleeping (){
		return sleep;
	}
	
	public void forcePause() {
		if (gameScene != null)
			gameScene.getRenderThread().forcePause();
		sleep = true;
	}
	
	public void forceResume() {
		sleep = false;
		synchronized (this) {
			notify();
		}
		if (gameScene != null)
			gameScene.getRenderThread().forceResume();
	}
	
	@Override
	public void run() {
		TouchListener l = Movex.getActivity().listener;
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
			// actualize clock
			gameScene.setTime();
			
			// Every state except IDLE is 0 or above, so animations and shuffling advance on each
			// pass without touch input; a scene must be set before the thread starts.
			if (l.updated || gameScene.getState() >= 0){
	           	gameScene.checkState(l);
	           	l.updated = false;
			}
			yield();
		}
	}

	public void setLoader(DataLoader loader) {
		this.loader = loader;
	}

	public DataLoader getLoader() {
		return loader;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		gameScene = null;
		
	}
	
	
}
