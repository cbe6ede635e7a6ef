package app.core.common.billing.iab;

/**
 * The outcome of a billing operation: the store's response code (0 is success; the helper's own
 * codes are negative) and a message.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0)
            this.message = BillingHelper.getResponseDesc(response);
        else
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
