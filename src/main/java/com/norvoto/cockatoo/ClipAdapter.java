/*
 * Feeds a Soundboard's clips to a GridView. Each position gets a new ImageView that shows the
 * clip's picture, carries the Clip as its tag and is registered for GridActivity's context menu. A
 * tap plays the clip's sound through GridActivity.play, and a long press lets GridActivity read
 * the tagged Clip.
 */
package com.norvoto.cockatoo;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ClipAdapter extends BaseAdapter {
	private GridActivity m_context;
	private Soundboard m_soundboard;

	public ClipAdapter(GridActivity context, Soundboard soundboard) {
        m_context = context;
		m_soundboard = soundboard;
	}

	/**
	 * The grid size equals the Soundboard's clip count, for example 14 for page 0.
	 */
	public int getCount() {
		return m_soundboard.getSize();
	}

	public Object getItem(int position) {
		return m_soundboard.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

    /**
     * A fresh ImageView is built on every call; convertView is never used.
     */
    public View getView(int position, View convertView, ViewGroup parent){
		try {
			final Clip clip = m_soundboard.get(position);
			if (clip != null) {
				ImageView imageview = new ImageView(m_context);
				imageview.setAdjustViewBounds(true); 
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setPadding(5, 5, 5, 5);
				imageview.setImageResource(clip.getImage());
				// Each cell is a fixed 350 by 265 pixels; FIT_XY stretches the picture to fill it,
				// inside 5 px of padding on each side.
				imageview.setLayoutParams(new AbsListView.LayoutParams(350,265));
				
				// регистрируем для контекстного меню
				m_context.registerForContextMenu(imageview); 
				// GridActivity.onContextItemSelected casts this tag back to Clip to know which
				// sound to install.
				imageview.setTag(clip);
				
				imageview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
                        m_context.play(clip.getResourceId());
					}
			    }); 
				
				return imageview;
			}
		}
		catch (IndexOutOfBoundsException ex){
            Log.e(getClass().getCanonicalName(), "No audio at position " + position);
		}
		return null;
	}
}
