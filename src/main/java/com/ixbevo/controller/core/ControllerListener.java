/*
 * Callbacks for pad input: key down, up and pressure by key code, each stick's x and y position,
 * and state events, each passed with its event object.
 */
package com.ixbevo.controller.core;

public interface ControllerListener {
    public void onKeyDown(int keyCode, PadKeyEvent keyEvent);

    public void onKeyUp(int keyCode, PadKeyEvent keyEvent);

    public void onKeyPressure(int keyCode, float pressure, PadKeyEvent keyEvent);


    public void onLeftStick(float x, float y, PadMotionEvent motionEvent);

    public void onRightStick(float x, float y, PadMotionEvent motionEvent);

    public void onStateEvent(PadStateEvent stateEvent);
}
