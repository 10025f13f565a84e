/* Stand-in for the UC game SDK: which SDK features the game turns on. */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
    public final boolean payHistory;
    public final boolean logoutEnabled;

    public FeatureSwitch(boolean payHistory, boolean logoutEnabled) {
        this.payHistory = payHistory;
        this.logoutEnabled = logoutEnabled;
    }
}
