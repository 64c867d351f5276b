// Stands in for GiraffePlayer (an ijkplayer-based video player); it renders nothing and only keeps the url.
package tcking.github.com.giraffeplayer;

import android.app.Activity;
import android.content.res.Configuration;

public class GiraffePlayer {
    public String url;

    public GiraffePlayer(Activity activity) {
    }

    public void play(String url) {
        this.url = url;
    }

    public void setTitle(CharSequence title) {
    }

    public void setShowNavIcon(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /** Consumes no back press. */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
