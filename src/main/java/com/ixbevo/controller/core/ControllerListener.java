package com.ixbevo.controller.core;

public interface ControllerListener {
    public void onKeyDown(int keyCode, PadKeyEvent keyEvent);

    public void onKeyUp(int keyCode, PadKeyEvent keyEvent);

    public void onKeyPressure(int keyCode, float pressure, PadKeyEvent keyEvent);


    public void onLeftStick(float stickR1, float stickR2, PadMotionEvent motionEvent);

    public void onRightStick(float stickL1, float stickL2, PadMotionEvent motionEvent);

    public void onStateEvent(PadStateEvent stateEvent);
}
