package com.sky.and.mania.acts.board;

/** The camera ("AR") view of posts' places: like ActMapView, the places as names and coordinates. */
public class ActArView extends ActMapView {
}
