/*
 * Pairs a form part name with its text value; both are set once by the constructor and can only be
 * read afterwards.
 */
package valritia.framework.handler;

/**
 * A text part of a WebServiceUpload.
 */
public class UploadStringParamHandler {

    private String name;
    private String value;

    public UploadStringParamHandler(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
