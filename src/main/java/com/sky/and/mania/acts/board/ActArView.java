package com.sky.and.mania.acts.board;

/**
 * The camera view of the DATA extra's positions; without a camera overlay here it lists them like
 * ActMapView.
 */
public class ActArView extends ActMapView {
}
