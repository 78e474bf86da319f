/*
 * Plain holder for six raw attribute strings, any of which may be null when the tag leaves it out;
 * GoBikeTagHandler reads them when the tag closes.
 */
package com.renladex.bike.html;

/**
 * Marker span holding the attributes of an open gobikefont tag.
 */
public class GoBikeFont {
    public GoBikeFont(String color, String size, String face, String image, String imageShow, String imagelocation) {
        this.color = color;
        this.size = size;
        this.face = face;
        this.image = image;
        this.imageShow = imageShow;
        this.imagelocation = imagelocation;
    }

    public String color;
    public String size;
    public String face;
    public String image;
    public String imageShow;
    public String imagelocation;

}
