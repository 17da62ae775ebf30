package valritia.framework.interfaces;

/**
 * Interface used for WebService callbacks.
 */

public class WebServiceInterface {
    /**
     * The main callback interface for WebService.
     */
    public interface onResponseListener {
        /**
         * Callback for receiving a web response.
         *
         * @param response The response sent from the server as a string
         */
        void onResponse(String response);
    }

    /**
     * Listener for receiving exceptions and some error messages.
     */
    public interface onExceptionListener {
        /**
         * Callback for receiving exceptions.
         *
         * @param e         The exception
         * @param tagAndMsg The message that contains the error and tag
         */
        void onException(Exception e, String tagAndMsg);
    }

    /**
     * Listener for receiving network exceptions.
     */
    public interface onNetworkExceptionListener {
        /**
         * Runs after a network exception occurs.
         */
        void onNetworkException();
    }

}
