/*
 * Stand-in for the Razorpay checkout, the payment gateway RazorPayActivity charges through. A
 * billing service is not rebuilt here: this one charges nothing and answers every payment unpaid.
 * Only test code may replace Checkout.gateway with one that answers paid.
 */
package com.razorpay;

public class Checkout {

    public interface PaymentResultListener {
        void onPaymentSuccess(String paymentId);

        void onPaymentError(String description);
    }

    /**
     * Answers every charge. The default answers unpaid.
     */
    public static Checkout gateway = new Checkout();

    /**
     * Asks the user to pay amount (rupees) for the backend's order and answers through listener.
     */
    public void open(String orderId, int amount, PaymentResultListener listener) {
        listener.onPaymentError("Payment not completed: no payment gateway in this build.");
    }
}
