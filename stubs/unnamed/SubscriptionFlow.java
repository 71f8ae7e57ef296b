package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

/**
 * Stand-in for the maker's SMS billing service, which cannot be had here. It shows nothing and
 * always answers unpaid, so no purchase ever goes through.
 */
public final class SubscriptionFlow {
    private static SubscriptionFlow instance = null;

    public static SubscriptionFlow getInstance() {
        if (instance == null) {
            instance = new SubscriptionFlow();
        }
        return instance;
    }

    public boolean showConfirm(ZhouYuMID midlet, GameCanvas canvas) {
        return false;
    }
}
