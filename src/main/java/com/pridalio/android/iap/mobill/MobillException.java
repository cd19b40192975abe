/*
 * Checked exception carrying a MobillResult. Its message joins code and message with a colon, so 3
 * and "x" give "3:x".
 */
package com.pridalio.android.iap.mobill;

public class MobillException extends Exception {

    private static final long serialVersionUID = 1L;

    private final MobillResult result;

    public MobillException(MobillResult result, Throwable cause) {
        super(result.getCode() + ":" + result.getMessage(), cause);
        this.result = result;
    }

    public MobillResult getResult() {
        return result;
    }
}
