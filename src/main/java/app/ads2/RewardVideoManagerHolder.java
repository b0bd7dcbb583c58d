/*
 * Holds the one RewardVideoManager instance, created when the class initialises.
 */
package app.ads2;

public abstract class RewardVideoManagerHolder {
    public static final RewardVideoManager instance = new RewardVideoManager();
}
