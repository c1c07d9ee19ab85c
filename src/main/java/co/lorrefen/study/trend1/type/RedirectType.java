package co.lorrefen.study.trend1.type;

/**
 * The "redirectType" code of a dashboard banner.
 */
public enum RedirectType {
    REDIRECT_TO_COURSE(1),
    REDIRECT_TO_URL(2);

    private final int type;

    RedirectType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
