// Stand-in for the Nokia UI API's FullCanvas (served by no registry): a Canvas that takes the
// whole screen. The subclasses read the soft keys themselves as key codes -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
