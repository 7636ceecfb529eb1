package com.dormefen.android.apps.models;

/**
 * The legacy envelope every legacy body carries: {"stat":"ok"} on success, otherwise
 * {"stat":"fail","errors":{"action_error":..,"action_error_message":..}}.
 */
public class GenericResponse {

    private static final String STAT_OK = "ok";

    private String stat;
    private Errors errors;

    public boolean isStatOk() {
        return STAT_OK.equalsIgnoreCase(stat);
    }

    /**
     * The readable message when there is one, else the error code; null without errors.
     */
    public String getErrorMessage() {
        if (errors == null) {
            return null;
        }
        return errors.action_error_message != null ? errors.action_error_message : errors.action_error;
    }

    private static class Errors {
        private String action_error;
        private String action_error_message;
    }
}
