/*
 * Stand-in for in.aabhasjindal.otptextview.OTPListener of the OtpTextView library
 * (com.github.aabhasr1:OtpView), which no registry reachable here serves.
 */
package in.aabhasjindal.otptextview;

public interface OTPListener {

    /**
     * Called on every change of the typed code
     */
    void onInteractionListener();

    /**
     * Called when all the boxes are filled
     * @param otp the complete code
     */
    void onOTPComplete(String otp);
}
