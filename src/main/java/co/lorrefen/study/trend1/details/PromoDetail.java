package co.lorrefen.study.trend1.details;

/**
 * The promo object of a validatePromo reply. promoType matches PromoType's codes: a FIXED promo
 * takes promoValue off the price, a PERCENTAGE promo takes promoPercentage percent.
 */
public class PromoDetail {
    private String id;
    private int promoType;
    private float promoValue;
    private float promoPercentage;

    public String getId() {
        return id;
    }

    public int getPromoType() {
        return promoType;
    }

    public float getPromoValue() {
        return promoValue;
    }

    public float getPromoPercentage() {
        return promoPercentage;
    }
}
