// Stand-in for the Nokia UI API's Sound (served by no registry): the phone's tone player is a
// device, so a tune is taken and play does nothing.
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }
}
