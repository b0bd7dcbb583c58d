/*
 * Holds the process-wide AdSdkManager whose session ID every reward report uses.
 */
package app.ads2;

public abstract class SdkHolder {
    public static final AdSdkManager manager = new AdSdkManager();
}
