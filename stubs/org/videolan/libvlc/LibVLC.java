// Stand-in for libVLC's LibVLC (the served AAR loads Android native libraries, which cannot run
// here): the engine handle that Media and MediaPlayer (stand-ins) are made from.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }
}
