/*
 * Holds one clip for the grid: a title, a drawable id for its picture and a raw resource id for
 * its sound, with no setters.
 */
package com.norvoto.cockatoo;

public class Clip {
    private String m_title;
    private int m_resourceId;
    private int m_image;

    public Clip(String title, int image, int resourceId){
        m_title = title;
        m_image = image;
        m_resourceId = resourceId;
    }

    public int getResourceId(){
        return m_resourceId ;
    }

    public String getTitle(){
        return m_title;
    }

    public int getImage() { return m_image; }
}
