package simulation;

import java.util.Timer;

/**
 * Stand-in for the recorded-walk player: it holds the timer of a playback, and stopPlaying
 * cancels it; stopping when nothing plays does nothing.
 */
public class SimulationPlayer {

    private static SimulationPlayer instance;

    private Timer timer;

    public static synchronized SimulationPlayer getInstance() {
        if (instance == null) {
            instance = new SimulationPlayer();
        }
        return instance;
    }

    public synchronized void stopPlaying() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
