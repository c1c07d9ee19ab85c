package co.lorrefen.study.trend1.type;

/**
 * The "promoType" code of a promo code: a fixed amount off, or a percentage off.
 */
public enum PromoType {
    FIXED(1),
    PERCENTAGE(2);

    private final int type;

    PromoType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
