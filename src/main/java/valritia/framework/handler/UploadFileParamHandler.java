/*
 * Pairs a form part name with the path of the file to send under it; both are fixed by the
 * constructor and can only be read afterwards.
 */
package valritia.framework.handler;

/**
 * A file part of a WebServiceUpload.
 */
public class UploadFileParamHandler {

    private String name;
    private String filePath;

    public UploadFileParamHandler(String name, String filePath) {
        this.name = name;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }
}
