/*
 * Fills the gallery grid with sixteen cells: fifteen sample images, then one cell drawn from
 * btn_chngpic. A click on a sample stores that sample's picture resource id under picture_id in
 * movex_prefs, deletes any copied picture.png, has the loader rebuild the game scenes and pops the
 * gallery off the view stack. A click on the last cell asks for a picture with ACTION_PICK
 * instead.
 */
package com.norvadex.movex;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Root of the gallery layout: the samples sample_1 to sample_15, then a cell that opens the
 * device's picture picker, whose result Movex.onActivityResult takes (request code 1).
 */
public class GalleryScene extends LinearLayout {

	public GalleryScene(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Runs after inflation, once the grid child exists; looking it up earlier would find
		// nothing.
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(cellAdapter);
		gridview.setOnItemClickListener(cellClickListener);
	}
	
	private BaseAdapter cellAdapter = new BaseAdapter()
	{
		public int getCount()
		{
			// Fifteen samples plus the picker cell; getView and the click listener both treat
			// position 15 as that last cell.
			return 16;
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView cell = new ImageView(getContext());
			// Position 0 shows sample_1 and position 14 shows sample_15.
			cell.setImageResource(position < 15 ? drawable("sample_", position) : R.drawable.btn_chngpic);
			return cell;
		}
	};
	
	private OnItemClickListener cellClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Movex movex = Movex.getActivity();
			if(position == 15)
			{
				// Returns at once, so the picker cell changes no preference or file here.
				movex.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				return;
			}
			// Sample N makes picture_N the picture of all boards; a copied photo would hide it.
			movex.getSharedPreferences("movex_prefs", 0).edit().putInt("picture_id", drawable("picture_", position)).commit();
			new File(movex.getFilesDir(), "picture.png").delete();
			movex.gameThread.getLoader().loadGameScenes(movex.getResources(), movex.getFilesDir());
			movex.viewManager.popView();
		}
	};
	
	private int drawable(String prefix, int position)
	{
		// Names are counted from 1, so position 6 looks up picture_7; getIdentifier gives 0 when
		// no drawable has that name.
		return getResources().getIdentifier(prefix + (position + 1), "drawable", getContext().getPackageName());
	}
}
