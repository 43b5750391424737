package com.nokia.mid.ui;

/**
 * A stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, only the type: no member is called.
 */
public interface DirectGraphics
{
}
