/*
 * An exception carrying a numeric error code, whose thousands part decides whether it is an error
 * or a prompt. getMessage puts the category label and the code in front of the detail message. An
 * optional HandlerMethod can be attached for callers that route the failure to PC or mobile
 * handling.
 */
package com.fr.stable;

/**
 * FR异常类
 *
 */
public class FRException extends Exception {

    /**
     * The category is errorCode / 1000. For example, 1005 gives 1 (ERROR_CODE) and 2003 gives 2
     * (PROMPT_CODE).
     */
    private static final int CODE_TYPE_BIT = 1000; //错误码除以该值得到类别
    private int errorCode;

    private HandlerMethod handlerMethod;

    /**
     * 错误类型
     */
    private ERROR_TYPE errorType;


    /**
     * This constructor leaves errorType null, so getMessage reports it as an undefined code.
     */
    public FRException() {
        super();

    }

    public FRException(int errorCode, String detailMsg) {
        super(detailMsg);
        this.errorCode = errorCode;
        // Any other quotient falls back to PROMPT_CODE in getType. For example, code 3001 is
        // treated as a prompt.
        this.errorType = ERROR_TYPE.getType(errorCode / CODE_TYPE_BIT);
    }

    public FRException(int errorCode, String detailMsg, Throwable cause) {
        super(detailMsg, cause);
        this.errorCode = errorCode;
        this.errorType = ERROR_TYPE.getType(errorCode / CODE_TYPE_BIT);
    }


    public FRException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.errorType = ERROR_TYPE.getType(errorCode / CODE_TYPE_BIT);
    }

    /**
     * This method takes the category number directly, not a full error code.
     */
    private void setErrorType(int errorType) {
        this.errorType = ERROR_TYPE.getType(errorType);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        String type = "UNDEFINE CODE";
        if (this.errorType != null) {
            switch (this.errorType) {
                case PROMPT_CODE:
                    type = "PROMPT CODE";
                    break;
                case ERROR_CODE:
                    type = "ERROR CODE";
                    break;
                default:
                    type = "UNDEFINE CODE";
            }
        }
        // An example result is "ERROR CODE:1005 file missing". With no detail message, "null" is
        // appended as text.
        return type + ":" + errorCode + " " + super.getMessage();
    }


    public enum ERROR_TYPE {
        ERROR_CODE(1),      //错误码
        PROMPT_CODE(2);     //提示码

        private int errorType;

        private ERROR_TYPE(int errorType) {
            this.errorType = errorType;
        }

        /**
         * The lookup is a linear scan over the two constants, and unknown numbers return
         * PROMPT_CODE rather than null.
         */
        public static ERROR_TYPE getType(int errorType) {
            for (ERROR_TYPE type : ERROR_TYPE.values()) {
                if (errorType == type.errorType) {
                    return type;
                }
            }
            return PROMPT_CODE;
        }

    }

    public synchronized HandlerMethod getHandler() {
        return handlerMethod;
    }

    public void setHandlerMethod(HandlerMethod handlerMethod) {
        this.handlerMethod = handlerMethod;
    }

}
