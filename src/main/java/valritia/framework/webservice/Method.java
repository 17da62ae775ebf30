package valritia.framework.webservice;

/**
 * The HTTP methods of a WebServiceRequest.
 */
public enum Method {
    GET, POST
}
