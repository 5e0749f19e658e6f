/*
 * Builds the clip list for one page. Page 0 gets fourteen clips, each pairing a title with its
 * drawable and raw sound in display order, and any other page number leaves the list empty.
 * ClipAdapter reads the list through getSize and get.
 */
package com.norvoto.cockatoo;

import java.util.ArrayList;
import java.util.List;

public class Soundboard {
	/**
	 * Insertion order is the grid order: position n in ClipAdapter is index n here.
	 */
	protected List<Clip> m_samples = new ArrayList<Clip>();
	
	public Soundboard(int page){
		switch(page){
			case 0:
				addClip(new Clip("Cockatoo_s1", R.drawable.pic1, R.raw.sound01));
				addClip(new Clip("Cockatoo_s2", R.drawable.pic2, R.raw.sound02));
				addClip(new Clip("Cockatoo_s3", R.drawable.pic3, R.raw.sound03));
				addClip(new Clip("Cockatoo_s4", R.drawable.pic4, R.raw.sound04));
				addClip(new Clip("Cockatoo_s5", R.drawable.pic5, R.raw.sound05));
				addClip(new Clip("Cockatoo_s6", R.drawable.pic6, R.raw.sound06));
				addClip(new Clip("Cockatoo_s7", R.drawable.pic7, R.raw.sound07));
				addClip(new Clip("Cockatoo_s8", R.drawable.pic8, R.raw.sound08));
				addClip(new Clip("Cockatoo_s9", R.drawable.pic9, R.raw.sound09));
				addClip(new Clip("Cockatoo_s10", R.drawable.pic10, R.raw.sound10));
				addClip(new Clip("Cockatoo_s11", R.drawable.pic11, R.raw.sound11));
				addClip(new Clip("Cockatoo_s12", R.drawable.pic12, R.raw.sound12));
				addClip(new Clip("Cockatoo_s13", R.drawable.pic13, R.raw.sound13));
				addClip(new Clip("Cockatoo_s14", R.drawable.pic14, R.raw.sound14));
			break;
		}
	}
	
	/**
	 * This returns the live list rather than a copy, so changes made through it show in the
	 * adapter.
	 */
	public List<Clip> getClips() {
		return m_samples;
	}
	
	public void addClip(Clip clip){
		m_samples.add(clip);
	}
	
	public int getSize(){
		return m_samples.size();
	}
	
	/**
	 * A position outside 0 to size-1 throws IndexOutOfBoundsException, which ClipAdapter.getView
	 * catches.
	 */
	public Clip get(int position){
		return m_samples.get(position);
	}
}
