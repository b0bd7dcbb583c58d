package app.ads2;

/** Holds the process-wide InterstitialAdHolder. */
public abstract class InterstitialHolder {
    public static final InterstitialAdHolder instance = new InterstitialAdHolder();
}
