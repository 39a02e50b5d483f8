package com.cyvevex.dp4mobile.common.models.sections.group;

/** The secondary options of a Section's content: the screen it opens with and its fields. */
public class ConfigRows {
    private int screenId;
    private boolean certificateField;
    private boolean signatureField;

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public boolean hasCertificateField() {
        return certificateField;
    }

    public void setCertificateField(boolean certificateField) {
        this.certificateField = certificateField;
    }

    public boolean hasSignatureField() {
        return signatureField;
    }

    public void setSignatureField(boolean signatureField) {
        this.signatureField = signatureField;
    }
}
