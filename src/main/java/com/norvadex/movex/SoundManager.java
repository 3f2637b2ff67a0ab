package com.norvadex.movex;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thread that plays queued sound indices from the pool. Index 0 is the game sound and index 1 is
 * the menu sound.
 */
public class SoundManager extends Thread{
	private SoundPool mSoundPool; 
	private HashMap<Integer, Integer> mSoundPoolMap; 
	private AudioManager mAudioManager; 
	private Context mContext; 
	private volatile boolean sleep;
	
    private ArrayList<Integer> playList = new ArrayList<Integer>(); 
	
    public SoundManager(Context context)  { 
	
        mContext = context; 
        // At most 4 sounds can play at the same time.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); 
        mSoundPoolMap = new HashMap<Integer, Integer>(); 
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
        
        mSoundPoolMap.put(0, mSoundPool.load(mContext, R.raw.game, 1));
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.menu, 1));
    } 
    
    public void addSound(int index, int SoundID)
    { 
            mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1)); 
    } 
    
    /* Queue a sound; the thread loop plays it */
    public void playSound(int index)
    {
    	// Only adds the index to the queue; playback happens on this thread's loop.
    	synchronized (playList)
    	{
    		playList.add(index);
    	}
    }
    
    public void forcePause()
    {
    	this.sleep = true;
    }
    
    public void forceResume()
    {
    	// The flag is cleared before notify so that the woken loop does not wait again.
    	this.sleep = false;
    	synchronized (this)
    	{	
    		this.notify();
    	}
    }
    
    public void run()
    {
    	while (true)
    	{
    		// The flag is checked once per pass. A pause set while the loop is waiting takes
    		// effect on the next pass.
    		if(sleep)
    			synchronized (this)
    			{
    				try
    				{
    					// Checked again under the lock, so a resume that came after the first check
    					// is not missed.
    					while (sleep)
    						this.wait();
    				} 
    				catch (InterruptedException e)
    				{
    					e.printStackTrace();
    				}
    			}
    		synchronized (playList)
    		{
    			if (playList.size() > 0)
    			{		
    		    	// Volume follows the ring stream level, as a share of its maximum, even though the
    		    	// pool plays on the music stream.
    		    	float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING)
    		    			/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING); 
    				// The newest queued index is played first, so the queue works last in, first out.
    				mSoundPool.play(mSoundPoolMap.get(playList.get(playList.size() - 1)), streamVolume, streamVolume, 1, 0, 1.0f);
    				playList.remove(playList.size() - 1);
    			}	
    		}
    		yield();
    	}
    }
}
