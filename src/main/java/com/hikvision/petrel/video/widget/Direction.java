package com.hikvision.petrel.video.widget;

/**
 * The eight PTZ directions, clockwise from UP. NavigationPtzControllerView uses the ordinal as the
 * sector index, so the order must not change.
 */
public enum Direction {
    UP,
    UP_RIGHT,
    RIGHT,
    RIGHT_DOWN,
    DOWN,
    DOWN_LEFT,
    LEFT,
    LEFT_UP
}
